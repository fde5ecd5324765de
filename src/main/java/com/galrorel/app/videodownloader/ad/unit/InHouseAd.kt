package com.galrorel.app.videodownloader.ad.unit

import com.blankj.utilcode.util.GsonUtils
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.galrorel.app.videodownloader.model.InHouseAdItem

/**
 * Remote config "in_house_ad" holds the ad as JSON with InHouseAdItem's fields; unset gives no ad.
 */
class InHouseAd {
    fun item(): InHouseAdItem? = Firebase.remoteConfig.getString("in_house_ad").takeIf { it.isNotEmpty() }
        ?.let { GsonUtils.fromJson(it, InHouseAdItem::class.java) }
}
