/*
 * Gives chat services a common base that posts notifications for new orders, system messages and
 * chat messages, each only while a login is recorded. onCreate looks up the notification manager
 * and builds a partial wake lock. Each notify method acquires that lock with a ten-minute cap and
 * releases it once the notification is posted, so these methods depend on onCreate having run.
 * Chat notifications are keyed by a caller-chosen string that maps to a numeric id. A later
 * message under the same key therefore replaces the earlier notification, and clearNotification
 * can cancel it.
 */
package cn.sytalor.south.module.chat.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import cn.sytalor.internet.hospital.enums.IhOrderStateEnum;
import cn.sytalor.south.module.chat.R;
import cn.sytalor.south.module.chat.feature.ChatActivity;
import cn.sytalor.south.module.chat.utils.DealNewMessage;
import cn.sytalor.south.wind.lib.basic.BasicLibApp;
import cn.sytalor.south.wind.lib.basic.bean.ChatParams;
import cn.sytalor.south.wind.lib.basic.util.NewOrderNotifier;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;
import cn.sytalor.system.resource.bean.NotificationInfo;
import cn.sytalor.system.resource.enums.NotificationEnum;
import cn.sytalor.system.resource.function.SrNotificationManager;

import com.sytalor.common.utils.CommStringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Service基类
 *
 */
public abstract class BaseService extends Service {

    /**
     * 10 × 60 × 1000 = 600,000 ms, ten minutes: the upper bound on each acquire, so the lock
     * lapses on its own if the matching release is never reached.
     */
    private static final long WAKELOCK_ACQUIRE_TIMEOUT = 10 * 60 * 1000L;
    /**
     * Looked up in onCreate and looked up again lazily in showNotification if it is still null.
     */
    private NotificationManager mNotificationManager;
    /**
     * Partial wake lock tagged with the application package name; it stays null if the power
     * service could not be obtained.
     */
    protected PowerManager.WakeLock mWakeLock;

    /**
     * Maps a caller's conversation key to the notification id given to it in notifyMessage;
     * nothing here removes entries, so a key keeps its id for the life of the service.
     */
    private Map<String, Integer> mNotifyIdMap = new HashMap<>(10);
    /**
     * Last id handed out: the first new key gets 101, the next 102, and so on.
     */
    private int mLastNotifyId = 100;

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Returns null, so clients that bind receive no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initNotificationManager();

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The wake lock is created only when the power service is available.
        if (pm != null) {
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    BasicLibApp.INSTANCE.getMApplication().getPackageName());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /**
         *  Service在被系统销毁后会重启，但是不会把原先的Intent重新传入
         */
        return START_STICKY;
    }

    /**
     * 显示Notification
     *
     * @param notification 通知
     * @param id           id
     */
    private void showNotification(Notification notification, int id) {
        // Repeats the lookup in case it failed in onCreate; if the manager is still null, the
        // notification is dropped without error.
        if (mNotificationManager == null) {
            initNotificationManager();
        }

        if (mNotificationManager != null) {
            mNotificationManager.notify(id, notification);
        }
    }

    private void initNotificationManager() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Plays the new-order sound through NewOrderNotifier; newOrderMsg also calls it after posting
     * its notification.
     */
    public void playNewOrderMsg() {
        NewOrderNotifier.playNewOrderHint(this);
    }

    /**
     * 来新问诊的时候给医生一个声音提醒。
     */
    public void newOrderMsg(String title, String content, Intent intent) {
        // 如果已经退出登录，直接返回
        if (!SharedPreferenceUtil.isLogin()) {
            return;
        }
        // Keeps the CPU awake while the notification is built and the sound is started; the lock
        // is released at the end of the method.
        mWakeLock.acquire(WAKELOCK_ACQUIRE_TIMEOUT);
        // The same id serves as the PendingIntent request code and as the notification id, which
        // pairs each order notification with its own intent.
        int id = DealNewMessage.getPushNotifyId();
        // FLAG_ONE_SHOT lets the pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_ONE_SHOT);


        // Show notification.
        Notification notification = SrNotificationManager.obtainInstance()
                .createNotification(R.drawable.ic_launcher, title, content, pendingIntent,
                        new NotificationInfo(NotificationEnum.TYPE_CHAT.getChannelId(),
                                NotificationEnum.TYPE_CHAT.getChannelName(), id));
        // Posted through the local NotificationManager, unlike the other notify methods, which go
        // through SrNotificationManager.notify.
        showNotification(notification, id);

        // 声音提醒顾问接单
        playNewOrderMsg();

        mWakeLock.release();
    }

    /**
     * 通知新的系统消息
     *
     * @param title   标题
     * @param content 内容
     * @param intent  页面跳转Intent，PendingIntent
     */
    protected void notifySystemMessage(String title, String content, Intent intent) {
        // 如果已经退出登录，直接返回
        if (!SharedPreferenceUtil.isLogin()) {
            return;
        }

        mWakeLock.acquire(WAKELOCK_ACQUIRE_TIMEOUT);

        // All system messages share request code 1, so FLAG_UPDATE_CURRENT writes this intent's
        // extras over those of an earlier matching PendingIntent. They also share the fixed
        // TYPE_CHAT notification id, so each new system message replaces the previous one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Show notification.
        SrNotificationManager.obtainInstance().notify(R.drawable.ic_launcher, title, content, pendingIntent,
                new NotificationInfo(NotificationEnum.TYPE_CHAT.getChannelId(),
                        NotificationEnum.TYPE_CHAT.getChannelName(),
                        NotificationEnum.TYPE_CHAT.getNotificationId()));

        mWakeLock.release();
    }

    /**
     * 通知新消息
     *
     * @param key     key
     * @param contact 联系人名称
     * @param content 内容
     * @param orderId 订单ID
     * @param time    时间
     * @param show    是否显示
     */
    protected void notifyMessage(String key, String contact, String content, String orderId, String time,
                                 boolean show) {
        // 如果已经退出登录，直接返回
        if (!SharedPreferenceUtil.isLogin() || !show) {
            return;
        }

        mWakeLock.acquire(WAKELOCK_ACQUIRE_TIMEOUT);

        // Falls back to the app name as the title when no contact name is given.
        String title = TextUtils.isEmpty(contact) ? CommStringUtil.getString(R.string.app_name) : contact;
        ChatParams param = new ChatParams(contact, "", orderId, time, IhOrderStateEnum.IN_SERVER.stateName);
        Intent intent = new Intent(this, ChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The order id is carried to ChatActivity as the keyOrderId extra.
        intent.putExtra("keyOrderId", orderId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Example: the first message for key A gets id 101, which is stored; a second message for
        // A reuses 101 and replaces that notification, while a new key B gets 102.
        int nId = 0;
        if (mNotifyIdMap.containsKey(key)) {
            nId = mNotifyIdMap.get(key);
        } else {
            mLastNotifyId++;
            nId = mLastNotifyId;
            mNotifyIdMap.put(key, nId);
        }
        // Request code nId: with one code for all, the extras of the newest chat went into every
        // chat notification's intent, so each opened that chat.
        SrNotificationManager.obtainInstance().notify(R.drawable.ic_launcher, title, content,
                PendingIntent.getActivity(this, nId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT),
                new NotificationInfo(NotificationEnum.TYPE_CHAT.getChannelId(),
                        NotificationEnum.TYPE_CHAT.getChannelName(), nId));

        mWakeLock.release();
    }

    /**
     * Cancels the notification last posted for the key, and does nothing for an unknown key. The
     * key keeps its id, so a later message for it reuses that id.
     */
    public void clearNotification(String key) {
        if (mNotifyIdMap.containsKey(key)) {
            SrNotificationManager.obtainInstance().cancel(mNotifyIdMap.get(key));
        }
    }
}
