/*
 * Plays the bundled new-order sound through one lazily created MediaPlayer; the first caller's
 * context creates it, and later calls reuse it.
 */
package cn.sytalor.south.wind.lib.basic.util

import android.content.Context
import android.media.MediaPlayer

import cn.sytalor.res.common.R

import kotlin.jvm.JvmStatic

object NewOrderNotifier {


    private var mMediaPlayer: MediaPlayer? = null

    private fun initMediaPlayer(context: Context) {
        if (mMediaPlayer == null) {
            // MediaPlayer.create returns null on failure, so the next call tries again.
            mMediaPlayer = MediaPlayer.create(context, R.raw.new_order)
            mMediaPlayer?.setVolume(1f, 1f)
            mMediaPlayer?.setLooping(false)
        }
    }

    @JvmStatic
    fun playNewOrderHint(context: Context) {
        initMediaPlayer(context)
        mMediaPlayer?.let {
            // A call that arrives while the sound is playing is ignored rather than restarting it.
            if (!it.isPlaying) {
                it.start()
            }
        }
    }

}
