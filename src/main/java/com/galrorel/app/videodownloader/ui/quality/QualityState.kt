/*
 * The quality screen's states: loading, content holding a VideoAndLink, and an error message. The
 * class is sealed, so a when over it is exhaustive.
 */
package com.galrorel.app.videodownloader.ui.quality

import com.galrorel.app.videodownloader.model.VideoAndLink

sealed class QualityState

object LoadingState : QualityState()

class ContentState(val videoAndLink: VideoAndLink) : QualityState()

class ErrorState(val message: String) : QualityState()
