// Stand-in for the NewPipe extractor's exceptions (not served).
package org.schabi.newpipe.extractor.exceptions

open class ExtractionException(message: String?, cause: Throwable? = null) : Exception(message, cause)

class ContentNotAvailableException(message: String?, cause: Throwable?) : ExtractionException(message, cause)
