package cn.sytalor.system.resource.function;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import cn.sytalor.system.resource.AppSrKit;

/**
 * Vibrates the device (needs the VIBRATE permission).
 */
public class SrVibrateManager {

    private static volatile SrVibrateManager sInstance;
    private Vibrator mVibrator;

    public static SrVibrateManager obtainInstance() {
        if (sInstance == null) {
            synchronized (SrVibrateManager.class) {
                if (sInstance == null) {
                    sInstance = new SrVibrateManager();
                }
            }
        }
        return sInstance;
    }

    private SrVibrateManager() {
        mVibrator = (Vibrator) AppSrKit.getInstance().getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * One vibration of the given length in milliseconds; nothing on a device without a vibrator.
     */
    public void vibrate(long milliseconds) {
        if (mVibrator == null || !mVibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mVibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            mVibrator.vibrate(milliseconds);
        }
    }
}
