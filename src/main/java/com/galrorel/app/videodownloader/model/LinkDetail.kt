/*
 * One playable URL with its quality label and an optional size text.
 */
package com.galrorel.app.videodownloader.model

data class LinkDetail(val link: String, val quality: String?, val size: String?)
