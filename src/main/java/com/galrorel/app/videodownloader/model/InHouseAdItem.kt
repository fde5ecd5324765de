/*
 * Plain data for one in-house ad row: title, description, icon, link.
 */
package com.galrorel.app.videodownloader.model

data class InHouseAdItem(val title: String, val desc: String, val icon: String, val link: String)
