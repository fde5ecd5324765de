/*
 * Binds a mixed list. An InHouseAdItem gets view type 1 and the ad layout. A DownloadAndVideo gets
 * the download row with title, quality, percent, state text and progress bar. The view type chosen
 * from the item's class decides the layout, and convert picks the binding by the same class.
 */
package com.galrorel.app.videodownloader.adapter

import android.view.ViewGroup
import android.widget.ProgressBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ext.inflateInHouseAd
import com.galrorel.app.videodownloader.model.DownloadAndVideo
import com.galrorel.app.videodownloader.model.InHouseAdItem

/**
 * Download rows, and the in-house ad row when there is one.
 */
class DownloadAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_download) {

    /**
     * 1 is the ad row; every other item uses the default item_download layout.
     */
    override fun getDefItemViewType(position: Int) = if (data[position] is InHouseAdItem) 1 else 0

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        if (viewType == 1) createBaseViewHolder(parent, R.layout.item_in_house_ad)
        else super.onCreateDefViewHolder(parent, viewType)

    override fun convert(holder: BaseViewHolder, item: Any) {
        when (item) {
            is InHouseAdItem -> holder.inflateInHouseAd(item)
            is DownloadAndVideo -> {
                val download = item.download
                // Integer percent of max: progress 250 of max 1000 gives 25. A max of 0 shows 0
                // and avoids dividing by zero.
                val percent = if (download.max > 0) (download.progress * 100 / download.max).toInt() else 0
                holder.setText(R.id.tv_title, item.title)
                    .setText(R.id.tv_quality, download.quality)
                    .setText(R.id.tv_percent, context.getString(R.string.download_percent, percent))
                    .setText(R.id.tv_state, context.resources.getStringArray(R.array.download_states)[download.status - 1])
                holder.getView<ProgressBar>(R.id.progress).progress = percent
            }
        }
    }
}
