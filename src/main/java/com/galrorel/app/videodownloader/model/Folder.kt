/*
 * Serializable folder summary: name, item count, optional thumbnail and path.
 */
package com.galrorel.app.videodownloader.model

import java.io.Serializable

data class Folder(val name: String, val counter: Int, val thumb: String?, val path: String) : Serializable
