/*
 * Binds library rows. A Folder gets view type 0, and every other item gets view type 1 and is
 * bound as a Video. The download options button on rows reports child clicks.
 */
package com.galrorel.app.videodownloader.adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ext.inflateFolder
import com.galrorel.app.videodownloader.ext.inflateVideo
import com.galrorel.app.videodownloader.model.Folder
import com.galrorel.app.videodownloader.model.Video

/**
 * Rows are either Folder (item_folder) or Video (item_video).
 */
class LibraryAdapter : BaseQuickAdapter<Any, BaseViewHolder>(0) {

    init {
        addChildClickViewIds(R.id.btn_download_options)
    }

    /**
     * Any non-Folder item is treated as a Video, and convert casts it to one.
     */
    override fun getDefItemViewType(position: Int): Int = if (data[position] is Folder) 0 else 1

    /**
     * Both types name their layout here, so the 0 given to the base class is never used for
     * inflating.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        createBaseViewHolder(parent, if (viewType == 0) R.layout.item_folder else R.layout.item_video)

    override fun convert(holder: BaseViewHolder, item: Any) {
        if (item is Folder) holder.inflateFolder(item) else holder.inflateVideo(item as Video)
    }
}
