/*
 * Lists queue items with title and artist, and highlights the row whose id matches the player's
 * current media.
 */
package com.galrorel.app.videodownloader.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.model.PlayerItem
import com.galrorel.app.videodownloader.player.TubePlayer

class QueueAdapter(val tubePlayer: TubePlayer) :
    BaseQuickAdapter<PlayerItem, BaseViewHolder>(R.layout.item_queue) {

    override fun convert(holder: BaseViewHolder, item: PlayerItem) {
        holder.setText(R.id.tv_title, item.videoAndLink.video.title)
            .setText(R.id.tv_artist, item.videoAndLink.video.artist)
        // The match is by id and is set only when a row binds, so the highlight moves only after
        // the adapter rebinds.
        holder.itemView.setBackgroundResource(
            if (item.id == tubePlayer.media.id) R.color.queue_current else android.R.color.transparent)
    }
}
