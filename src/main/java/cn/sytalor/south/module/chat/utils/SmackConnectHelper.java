/*
 * Holds the ping, pong-timeout and connect timings plus the alarm action names, and schedules the
 * matching wake-up alarms on a given AlarmManager. The action names are built from the
 * application's package name when the class loads, so BasicLibApp must already hold the
 * application by then. The reconnect delay is static state: each setReconnectAlarm call uses the
 * current delay and then grows it, until resetReconnectTime sets it back.
 */
package cn.sytalor.south.module.chat.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

import cn.sytalor.south.wind.lib.basic.BasicLibApp;

/**
 * @description Smack 连接辅助类
 */
public class SmackConnectHelper {

    //向服务器发送心跳的时间间隔
    public static final int PING_INTERVAL = 30000;// time in milliseconds
    //发送心跳以后，服务器没有返回 pong 的超时时间
    public static final int PACKET_TIMEOUT = 15000;// time in milliseconds
    //发送 Connect 以后允许服务器进行返回的超时
    public static final int XMPP_CONNECT_TIMEOUT = 30000; //time in milliseconds


    //发送心跳的频度
    public static final String PING_ALARM = BasicLibApp.INSTANCE.getMApplication()
            .getPackageName() + ".xmpp.PING_ALARM";
    //发送心跳以后准备检查服务器是否返回pong包的时间
    public static final String PONG_TIMEOUT_ALARM =
            BasicLibApp.INSTANCE.getMApplication().getPackageName() +
                    ".xmpp.PONG_TIMEOUT_ALARM";
    //重连时间间隔
    public static final String RECONNECT_ALARM =
            BasicLibApp.INSTANCE.getMApplication().getPackageName() +
                    ".xmpp.RECONNECT_ALARM";
    /**
     * Starting reconnect delay; RECONNECT_MAXIMUM caps its growth at 30000 ms.
     */
    private static final int RECONNECT_AFTER = 10000;
    private static final int RECONNECT_MAXIMUM = 30 * 1000;

    /**
     * Shared by every caller, since it is static; it holds the delay the next reconnect alarm will
     * use.
     */
    private static int mReconnectTimeout = RECONNECT_AFTER;

    /**
     * From KitKat on, setWindow schedules one alarm that fires within a 30 s window opening 30 s
     * from now; it does not repeat, so it must be set again after each ping. Earlier versions use
     * an inexact alarm repeating every 30 s.
     */
    public static void setPingAlarm(AlarmManager alarmManager,
                                    PendingIntent mPingAlarmPendIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +
                            SmackConnectHelper.PING_INTERVAL, SmackConnectHelper.PING_INTERVAL,
                    mPingAlarmPendIntent);
        } else {
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System
                    .currentTimeMillis() +
                    SmackConnectHelper.PING_INTERVAL, SmackConnectHelper.PING_INTERVAL,
                    mPingAlarmPendIntent);
        }
    }

    public static void setPongTimeOutAlarm(AlarmManager alarmManager, PendingIntent
            mPongTimeoutAlarmPendIntent) {
        // One-shot alarm 15 s from now, for checking whether a pong arrived.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System
                .currentTimeMillis() + SmackConnectHelper.PACKET_TIMEOUT,
                mPongTimeoutAlarmPendIntent);
    }

    public static void setReconnectAlarm(AlarmManager alarmManager,
                                         PendingIntent mPingAlarmPendIntent) {
        // Delays run 10000, 12000, 14000 ms and so on; the tenth call raises the delay to 30000,
        // and the eleventh and every later call use 30000.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mReconnectTimeout,
                mPingAlarmPendIntent);
        mReconnectTimeout += 2000;
        if (mReconnectTimeout > RECONNECT_MAXIMUM) {
            mReconnectTimeout = RECONNECT_MAXIMUM;
        }

    }

    /**
     * Restores the 10000 ms starting delay.
     */
    public static void resetReconnectTime() {
        mReconnectTimeout = RECONNECT_AFTER;
    }

}
