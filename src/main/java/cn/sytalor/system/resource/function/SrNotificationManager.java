/*
 * Builds and posts system notifications through one process-wide instance that holds the app's
 * NotificationManager. The notify and notifyUseIntent methods build a Notification through the
 * matching create method, then post it under NotificationInfo.notifyId and print any exception
 * instead of throwing. Each create method can vibrate the device straight away, sets title, text
 * and icons, and on Android O and later registers a notification channel built from
 * NotificationInfo before returning. The two builders differ only in how the tap action is
 * supplied: a ready PendingIntent, or an Intent wrapped in a new activity PendingIntent. Static
 * helpers open the app's system settings page and report whether notifications are enabled.
 */
package cn.sytalor.system.resource.function;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import cn.sytalor.system.resource.AppSrKit;
import cn.sytalor.system.resource.bean.NotificationInfo;

/**
 * 通知栏消息管理
 */
public class SrNotificationManager {

    /**
     * volatile together with the double check in obtainInstance ensures that only one instance is
     * created and that other threads see it fully constructed.
     */
    private static volatile SrNotificationManager sInstance;
    private NotificationManager mNotificationManager;

    public static SrNotificationManager obtainInstance() {
        if (sInstance == null) {
            synchronized (SrNotificationManager.class) {
                if (sInstance == null) {
                    sInstance = new SrNotificationManager();
                }
            }
        }
        return sInstance;
    }

    private SrNotificationManager() {
        // Uses the application context from AppSrKit, so AppSrKit must be set up before the first
        // obtainInstance call.
        mNotificationManager =
                (NotificationManager) AppSrKit.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * @param vibrate          vibrate
     * @param smallIcon        图标
     * @param title            标题
     * @param content          内容
     * @param pendingIntent    pendingIntent
     * @param notificationInfo NotificationInfo
     */
    public synchronized void notify(boolean vibrate, @DrawableRes int smallIcon, String title, String content, @NonNull PendingIntent pendingIntent, @NonNull NotificationInfo notificationInfo) {
        if (mNotificationManager != null) {
            try {
                // The notification is built and posted under the same lock, so concurrent posts
                // run one at a time; reusing a notifyId replaces the notification already shown
                // with that id.
                mNotificationManager.notify(notificationInfo.notifyId, createNotification(vibrate, smallIcon, title, content, pendingIntent, notificationInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param smallIcon        图标
     * @param title            标题
     * @param content          内容
     * @param pendingIntent    pendingIntent
     * @param notificationInfo NotificationInfo
     */
    public synchronized void notify(@DrawableRes int smallIcon, String title, String content, @NonNull PendingIntent pendingIntent, @NonNull NotificationInfo notificationInfo) {
        // Convenience overload that always vibrates.
        notify(true, smallIcon, title, content, pendingIntent, notificationInfo);
    }

    /**
     * @param vibrate          vibrate
     * @param smallIcon        图标
     * @param title            标题
     * @param content          内容
     * @param intent          Intent
     * @param notificationInfo NotificationInfo
     */
    public synchronized void notifyUseIntent(boolean vibrate, @DrawableRes int smallIcon, String title, String content, @NonNull Intent intent, @NonNull NotificationInfo notificationInfo) {
        if (mNotificationManager != null) {
            try {
                mNotificationManager.notify(notificationInfo.notifyId, createNotificationUseIntent(vibrate, smallIcon, title, content, intent, notificationInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param smallIcon        图标
     * @param title            标题
     * @param content          内容
     * @param intent          Intent
     * @param notificationInfo NotificationInfo
     */
    public synchronized void notifyUseIntent(@DrawableRes int smallIcon, String title, String content, @NonNull Intent intent, @NonNull NotificationInfo notificationInfo) {
        notifyUseIntent(true, smallIcon, title, content, intent, notificationInfo);
    }

    /**
     * @param vibrate          是否震动
     * @param smallIcon        图标
     * @param title            标题
     * @param content          内容
     * @param pendingIntent    pendingIntent
     * @param notificationInfo NotificationInfo
     */
    public Notification createNotification(boolean vibrate, @DrawableRes int smallIcon, String title, String content, @Nullable PendingIntent pendingIntent, @NonNull NotificationInfo notificationInfo) {
        if (vibrate) {
            // The 100 ms vibration fires while the notification is being built, before anything is
            // posted, and it fires even if the caller never posts it.
            SrVibrateManager.obtainInstance().vibrate(100L);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppSrKit.getInstance().getApplication())
                .setAutoCancel(true)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(AppSrKit.getInstance().getApplication().getResources(), smallIcon))
                //设置标题
                .setContentTitle(title)
                //内容
                .setContentText(content)
                .setTicker(content);

        if (vibrate) {
            // With vibration the notification takes every system default; without it, vibration,
            // lights and sound are cleared on the builder.
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            builder.setVibrate(new long[]{0})
                    .setLights(0, 0, 0)
                    .setSound(null)
                    .setDefaults(8);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later every notification from this class uses the same group key, so the
            // system may bundle them together.
            builder.setGroupSummary(false)
                    .setGroup("group");
        }
        //内部跳转
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        Notification n;
        // From O on, the channel's settings decide sound, vibration and importance, and the
        // builder values above are ignored there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
//            O给新建Notification Channel，进行注册
            if (vibrate) {
                // Importance is chosen by the vibrate flag: high with vibration, minimum and fully
                // silent without it.
                channel = new NotificationChannel(notificationInfo.channelId, notificationInfo.channelName, NotificationManager.IMPORTANCE_HIGH);
            } else {
                channel = new NotificationChannel(notificationInfo.channelId, notificationInfo.channelName, NotificationManager.IMPORTANCE_MIN);
                channel.enableLights(false);
                channel.setVibrationPattern(null);
                channel.setSound(null, null);
                channel.enableVibration(false);
            }
            n = builder.setChannelId(notificationInfo.channelId).build();
            //注册信道
            mNotificationManager.createNotificationChannel(channel);
        } else {
            n = builder.build();
        }
        return n;
    }

    /**
     * @param smallIcon        图标
     * @param title            标题
     * @param content          内容
     * @param pendingIntent    pendingIntent
     * @param notificationInfo NotificationInfo
     */
    public Notification createNotification(@DrawableRes int smallIcon, String title, String content, @Nullable PendingIntent pendingIntent, @NonNull NotificationInfo notificationInfo) {
        return createNotification(true, smallIcon, title, content, pendingIntent, notificationInfo);
    }

    /**
     * @param vibrate          是否震动
     * @param smallIcon        图标
     * @param title            标题
     * @param content          内容
     * @param intent          Intent
     * @param notificationInfo NotificationInfo
     */
    public Notification createNotificationUseIntent(boolean vibrate, @DrawableRes int smallIcon, String title, String content, @Nullable Intent intent, @NonNull NotificationInfo notificationInfo) {
        if (vibrate) {
            SrVibrateManager.obtainInstance().vibrate(100L);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppSrKit.getInstance().getApplication())
                .setAutoCancel(true)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(AppSrKit.getInstance().getApplication().getResources(), smallIcon))
                //设置标题
                .setContentTitle(title)
                //内容
                .setContentText(content)
                .setTicker(content);

        if (vibrate) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            builder.setVibrate(new long[]{0})
                    .setLights(0, 0, 0)
                    .setSound(null)
                    .setDefaults(8);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setGroupSummary(false)
                    .setGroup("group");
        }

        // The current time in milliseconds cut to an int gives each PendingIntent its own request
        // code, so FLAG_UPDATE_CURRENT does not overwrite the extras of notifications posted
        // earlier; two calls within the same millisecond share a code.
        int requestCode = (int) System.currentTimeMillis();//多次发不被冲掉
        //内部跳转
        if (intent != null) {
            // A null intent leaves the notification with no tap action, though it still cancels
            // itself when tapped.
            PendingIntent pendingIntent = PendingIntent.getActivity(AppSrKit.getInstance().getApplication(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }
        Notification n;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
//            O给新建Notification Channel，进行注册
            if (vibrate) {
                channel = new NotificationChannel(notificationInfo.channelId, notificationInfo.channelName, NotificationManager.IMPORTANCE_HIGH);
            } else {
                channel = new NotificationChannel(notificationInfo.channelId, notificationInfo.channelName, NotificationManager.IMPORTANCE_MIN);
                channel.enableLights(false);
                channel.setVibrationPattern(null);
                channel.setSound(null, null);
                channel.enableVibration(false);
            }
            n = builder.setChannelId(notificationInfo.channelId).build();
            //注册信道
            mNotificationManager.createNotificationChannel(channel);
        } else {
            n = builder.build();
        }
        return n;
    }

    /**
     * @param smallIcon        图标
     * @param title            标题
     * @param content          内容
     * @param intent          Intent
     * @param notificationInfo NotificationInfo
     */
    public Notification createNotificationUseIntent(@DrawableRes int smallIcon, String title, String content, @Nullable Intent intent, @NonNull NotificationInfo notificationInfo) {
        return createNotificationUseIntent(true, smallIcon, title, content, intent, notificationInfo);
    }


    /**
     * Both cancel methods do nothing if the system service was not obtained.
     */
    public void cancelAll() {
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }

    /**
     * The id is the notifyId that was used to post the notification.
     */
    public void cancel(int id) {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(id);
        }
    }


    /**
     * Opens the system app-details page for this package, where the user can change notification
     * settings; the given activity only starts it.
     */
    public static void jumpOpenNotificationSetting(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", AppSrKit.getInstance().getApplication().getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }


    public static boolean isNotificationEnabled() {
        boolean result = true;
        // Below KitKat the system is not queried and notifications are reported as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            NotificationManagerCompat notification = NotificationManagerCompat.from(AppSrKit.getInstance().getApplication());
            result = notification.areNotificationsEnabled();
        }
        return result;
    }
}
