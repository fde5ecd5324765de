/*
 * Shows one card per LinkDetail and keeps a single selection: a tap stores its position and
 * redraws every row, and the card at that position is checked. Sizes show only when
 * qualityActionType is "download".
 */
package com.galrorel.app.videodownloader.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.card.MaterialCardView
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.model.LinkDetail

class QualityAdapter : BaseQuickAdapter<LinkDetail, BaseViewHolder>(R.layout.item_quality) {

    /**
     * -1 means no quality is chosen, so no card is checked.
     */
    var selectedIndex = -1
    var qualityActionType = ""

    init {
        setOnItemClickListener { _, _, position ->
            selectedIndex = position
            notifyDataSetChanged()
        }
    }

    override fun convert(holder: BaseViewHolder, item: LinkDetail) {
        // A missing size shows the loading text.
        holder.setText(R.id.tv_quality, item.quality)
            .setText(R.id.tv_size, item.size ?: context.getString(R.string.size_loading))
            .setGone(R.id.tv_size, qualityActionType != "download")
        (holder.itemView as MaterialCardView).isChecked = holder.layoutPosition == selectedIndex
    }
}
