/*
 * Binds search results as video rows, pages through LoadMoreModule, and reports clicks on each
 * row's download options button.
 */
package com.galrorel.app.videodownloader.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ext.inflateVideo
import com.galrorel.app.videodownloader.model.Video

class SearchAdapter : BaseQuickAdapter<Video, BaseViewHolder>(R.layout.item_video), LoadMoreModule {

    init {
        addChildClickViewIds(R.id.btn_download_options)
    }

    override fun convert(holder: BaseViewHolder, item: Video) = holder.inflateVideo(item)
}
