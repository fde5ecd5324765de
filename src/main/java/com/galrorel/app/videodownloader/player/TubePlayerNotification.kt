/*
 * Posts the system media notification for the shared player. Tapping it reopens the given
 * activity. The notification is tied to the media session token, and its title and text come from
 * the player's current media metadata.
 */
package com.galrorel.app.videodownloader.player

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.MediaSessionCompat

import com.google.android.exoplayer2.ui.DefaultMediaDescriptionAdapter
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.umix.app.musicplayer.R

class TubePlayerNotification(
    appContext: Context,
    activity: Activity,
    tubePlayer: TubePlayer,
    mediaSession: MediaSessionCompat
) {

    /**
     * SINGLE_TOP reuses the activity when it is already on top; UPDATE_CURRENT refreshes an
     * existing intent with request code 0.
     */
    private val contentIntent = PendingIntent.getActivity(appContext, 0,
        Intent(appContext, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

    init {
        // Notification id 1 on channel "player"; the channel's name comes from a string resource.
        PlayerNotificationManager.Builder(appContext, 1, "player")
            .setChannelNameResourceId(R.string.player_channel)
            .setMediaDescriptionAdapter(DefaultMediaDescriptionAdapter(contentIntent))
            .build().apply {
                setMediaSessionToken(mediaSession.sessionToken)
                setPlayer(tubePlayer.exoPlayer)
            }
    }
}
