package cn.sytalor.south.module.chat.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Shows the loudness of a running recording on the microphone image while a voice message is
 * recorded.
 */
public class MicroPhoneUtil {

    /**
     * How often the level is read, in ms.
     */
    private static final int UPDATE_INTERVAL = 100;
    private static final double MAX_DB = 90;

    /**
     * Sets the image level, in the drawable range 0 to 10000, from the loudest sound since the
     * last call: decibels = 20 * log10(amplitude), and 0 dB gives level 0 while MAX_DB and louder
     * give 10000 (45 dB gives 5000). It then posts next, which calls this again, after
     * UPDATE_INTERVAL ms. A null recorder, as after the recording has stopped, ends the updates.
     */
    public static void updateStatus(MediaRecorder recorder, ImageView imageView, Handler handler,
                                    Runnable next) {
        if (recorder == null) {
            return;
        }
        int amplitude = recorder.getMaxAmplitude();
        int level = 0;
        if (amplitude > 1) {
            double db = 20 * Math.log10(amplitude);
            level = (int) Math.min(10000, db * 10000 / MAX_DB);
        }
        imageView.setImageLevel(level);
        handler.postDelayed(next, UPDATE_INTERVAL);
    }
}
