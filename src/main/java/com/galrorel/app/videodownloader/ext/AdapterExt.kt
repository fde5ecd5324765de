/*
 * Binds recycler view holders for three row kinds: in-house ads, folders and videos. Each binder
 * writes text into fixed view ids and loads images through the ImageView.load extension with a
 * placeholder for its kind.
 */
package com.galrorel.app.videodownloader.ext

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.model.Folder
import com.galrorel.app.videodownloader.model.InHouseAdItem
import com.galrorel.app.videodownloader.model.Video

fun BaseViewHolder.inflateInHouseAd(inHouseAdItem: InHouseAdItem) {
    setText(R.id.ad_headline, inHouseAdItem.title)
    setText(R.id.ad_body, inHouseAdItem.desc)
    getView<ImageView>(R.id.ad_app_icon).load(inHouseAdItem.icon)
    // The button and the whole row open the same link, so a tap anywhere on the ad card launches
    // it.
    getView<View>(R.id.ad_call_to_action).setOnClickListener {
        it.context.activity().launchWebUrl(inHouseAdItem.link)
    }
    itemView.setOnClickListener {
        it.context.activity().launchWebUrl(inHouseAdItem.link)
    }
}

fun BaseViewHolder.inflateFolder(folder: Folder) {
    setText(R.id.tv_folder_name, folder.name)
    // The plural lookup is wrapped, so a failure is only logged and the counter text is left as it
    // was.
    runWithTryCatch {
        val text = itemView.context.resources
                .getQuantityString(R.plurals.plural_videos,folder.counter, folder.counter)
        setText(R.id.tv_folder_counter, text)
    }
    getView<ImageView>(R.id.img_folder_thumb).load(folder.thumb, R.drawable.ic_default_folder)
}

fun BaseViewHolder.inflateVideo(video: Video) {
    setText(R.id.tv_title, video.title)
    setText(R.id.tv_artist, video.artist)
    getView<TextView>(R.id.tv_info).apply {
        text = millisToText(itemView.context, video.duration)
        isSelected = true
    }
    getView<ImageView>(R.id.img_thumb).load(video.thumb, R.drawable.ic_default_video_thumb)
    // Videos whose URL starts with "http" get a download icon; any other URL gets a delete icon.
    setImageResource(R.id.btn_download_options,
            if (video.url.isHttp()) R.drawable.ic_btn_download else R.drawable.ic_btn_delete)
}
