/*
 * Runs the chat connection as a sticky foreground Android service that owns one Smack session,
 * logs in on a background thread and reports connecting, connected and failed states to one
 * registered listener on the main thread. Failed or dropped connections schedule a reconnect alarm
 * whose receiver calls Login again with the account and password kept in shared preferences, and
 * network-change callbacks do the same. Outgoing voice, video and picture messages are first
 * written to the chat database and uploaded. The upload listeners then send the message with the
 * uploaded path, or mark it failed. Incoming messages are filtered by the per-chat reminder
 * setting, published on EventBus and turned into notifications.
 */
package cn.sytalor.south.module.chat.services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import cn.sytalor.core.util.CoreGsonUtil;
import cn.sytalor.core.util.CoreLogUtil;
import cn.sytalor.core.util.CoreToastUtil;
import cn.sytalor.south.module.chat.R;
import cn.sytalor.south.module.chat.Smack;
import cn.sytalor.south.module.chat.bean.FilesUploadResult;
import cn.sytalor.south.module.chat.bean.ImagesUploadResult;
import cn.sytalor.south.module.chat.db.ChatDBUpdate;
import cn.sytalor.south.module.chat.db.ChatProvider;
import cn.sytalor.south.module.chat.db.ChatRoomProvider;
import cn.sytalor.south.module.chat.db.ContactProvider;
import cn.sytalor.south.module.chat.db.entitys.Contact;
import cn.sytalor.south.module.chat.feature.ChatActivity;
import cn.sytalor.south.module.chat.listeners.ScreenListener;
import cn.sytalor.south.module.chat.listeners.XMPPConnectionStatusListener;
import cn.sytalor.south.module.chat.receiver.XMPPReceiver;
import cn.sytalor.south.module.chat.utils.AvatarHelper;
import cn.sytalor.south.module.chat.utils.ChatMessageHelper;
import cn.sytalor.south.module.chat.utils.NetWorkUtils;
import cn.sytalor.south.module.chat.utils.ServerReceiptHelper;
import cn.sytalor.south.module.chat.utils.SmackConnectHelper;
import cn.sytalor.south.module.chat.utils.UploadUtil2;
import cn.sytalor.south.module.chat.utils.XmppAccountHelper;
import cn.sytalor.south.module.chat.utils.XmppUtil;
import cn.sytalor.south.module.chat.widget.MsgFloatingWindowManager;
import cn.sytalor.south.wind.lib.basic.events.NewMsgEvent;
import cn.sytalor.south.wind.lib.basic.http.resp.SimpleUserInfoData;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;
import cn.sytalor.system.resource.bean.NotificationInfo;
import cn.sytalor.system.resource.function.SrNotificationManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class XMPPService extends BaseService implements XMPPReceiver.NetChangeChangeListener {

    public static final String TAG = XMPPService.class.getSimpleName();

    /**
     * Reason strings passed to connectionFailed and on to the status listener; LOGOUT is the one
     * reason that cancels the reconnect alarm without calling the listener.
     */
    public static final String DISCONNECTED_WITHOUT_WARNING = "disconnected without warning";
    public static final String PONG_TIMEOUT = "pong timeout";
    public static final String NETWORK_ERROR = "network error";
    public static final String LOGOUT = "logout";
    public static final String LOGIN_FAILED = "login failed";

    /**
     * Message.what codes for mHandler, each mapped to a toast; they are posted from upload
     * callbacks and from Login when there is no network.
     */
    private static final int UPLOAD_VIDEO_FAILD_CODE = 0x90000;
    private static final int UPLOAD_VOICE_FAILD_CODE = 0x90001;
    private static final int UPLOAD_PICTURE_FAILD_CODE = 0x90002;
    private static final int NETWORK_ERROR_CODE = 0x90003;

    /**
     * Shared by startForeground and by cancelForegroundService, so the cancel removes the same
     * notification the service posted.
     */
    private static final int NOTIFY_ID = 0x10A5;

    public Smack getSmack() {
        return mSmack;
    }

    public void setSmack(Smack mSmack) {
        this.mSmack = mSmack;
    }

    /**
     * Replaced by a new Smack on every login attempt and set to null by disconnect; most send
     * methods dereference it directly, so they need a live session except where noted.
     */
    private Smack mSmack;
    /**
     * Non-null while a login thread runs; Login refuses to start a second attempt until the thread
     * clears it in its finally block or disconnect clears it.
     */
    private Thread mConnectingThread;
    private MsgFloatingWindowManager mMsgFloatingWindowManager;
    /**
     * Created once per service instance, on the first onStartCommand, and never stopped.
     */
    private NewMessageStatusDealThread mNewMessageStatusDealThread;

    public void newChatDBUpdate() {
        chatDBUpdate = new ChatDBUpdate(this);
    }

    /**
     * Creates the ChatDBUpdate on first use, so the msgtype 1 send paths below can store messages
     * even when no Smack session exists.
     */
    public ChatDBUpdate getChatDBUpdate() {
        if (chatDBUpdate == null) newChatDBUpdate();
        return chatDBUpdate;
    }

    public void setChatDBUpdate(ChatDBUpdate chatDBUpdate) {
        this.chatDBUpdate = chatDBUpdate;
    }

    /**
     * Service-wide values that the upload listeners attach to the message they send after an
     * upload, so they must be set before an upload finishes.
     */
    private String service_id;
    private String service_type;

    public void setServiceId(String service_id) {
        this.service_id = service_id;
    }

    public void setServiceType(String service_type) {
        this.service_type = service_type;
    }

    /**
     * Only one listener is held; registering a second one replaces the first.
     */
    private XMPPConnectionStatusListener mConnectionStatusCallback;
    public ChatDBUpdate chatDBUpdate;

    public void registerConnectionStatusCallback(XMPPConnectionStatusListener callback) {
        mConnectionStatusCallback = callback;
    }

    public void unRegisterConnectionStatusCallback() {
        mConnectionStatusCallback = null;
    }

    private IBinder mBinder = new XMPPBinder();
    private Handler mMainHandler = new Handler();

    private ScreenListener mScreenListener;
    /**
     * Starts DISCONNECTED; the reconnect alarm receiver only tries to log in while the state is
     * still DISCONNECTED.
     */
    private int mConnectedState = XMPPConnectionStatusListener.DISCONNECTED;

    private Vibrator mVibrator;
    private Intent reconnectAlarmIntent = new Intent(SmackConnectHelper.RECONNECT_ALARM);
    /**
     * The same PendingIntent is used to set and to cancel the alarm, which is what lets
     * AlarmManager.cancel match the alarm set by SmackConnectHelper.setReconnectAlarm.
     */
    private PendingIntent reconnectAlarmPadingIntent;
    private BroadcastReceiver reconnectAlarmReceiver = new ReconnectAlarmReceiver();
    private ActivityManager mActivityManager;

    /**
     * Removes any pending copy of itself, then logs whether the app's task is on top; in the
     * background case it returns early, and in both cases it does not repost itself.
     */
    Runnable monitorStatus = new Runnable() {
        @Override
        public void run() {
            try {
                Log.i(TAG, "monitorStatus is running... " + getPackageName());
                mMainHandler.removeCallbacks(monitorStatus);
                if (!isAppOnForeground()) {
                    Log.i(TAG, "app run in background...");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return mBinder;
    }

    /**
     * Registers this service with XMPPReceiver for network-change callbacks and builds the
     * reconnect PendingIntent before the receivers that use it are registered. onDestroy undoes
     * each registration.
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        mMsgFloatingWindowManager = new MsgFloatingWindowManager();
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        XMPPReceiver.mListeners.add(this);
        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        reconnectAlarmPadingIntent = PendingIntent.getBroadcast(this, 0, reconnectAlarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The action strings here must match the broadcasts other parts of the app send to shut
        // down the connection or push avatar and group changes.
        registerAppReceiver(reconnectAlarmReceiver, new IntentFilter(SmackConnectHelper.RECONNECT_ALARM));
        registerAppReceiver(exitBroadcastReceiver, new IntentFilter("cn.sytalor.ep.action.SHUTDOWN_XMPP"));
        registerAppReceiver(updateAvatarBroadcastReceiver, new IntentFilter("cn.sytalor.ep.action.UPDATE_AVATAR"));
        registerAppReceiver(updateGroupBroadcastReceiver, new IntentFilter("cn.sytalor.ep.action.UPDATE_GROUP"));
        // Each upload helper gets its own listener, so a completion is routed by media type and
        // its key is parsed in the matching format.
        voicesUploadUtil.setOnUploadProcessListener(new VoiceUploadListener());
        videosUploadUtil.setOnUploadProcessListener(new VideoUploadListener());
        imagesUploadUtil.setOnUploadProcessListener(new ImagesUploadListener());
        // Starts the looping zero-volume player and acquires mWakeLock; stopPlayMusic in onDestroy
        // releases both.
        playMusic();
    }

    /**
     * From Android 13 (TIRAMISU) on, the receivers are registered with RECEIVER_NOT_EXPORTED, so
     * only broadcasts from this app reach them; older versions use the plain overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CoreLogUtil.e(TAG, "onStartCommand");
        //start前台service
        showForegroundService();
        // START_STICKY lets the system restart the service with a null intent, hence the null
        // checks; only the boot-up action triggers an automatic login.
        if (intent != null && intent.getAction() != null && TextUtils.equals(intent.getAction(), "cn.sytalor.ep.action.BOOTUP_XMPP")) {
            // 自动登录
            String account = SharedPreferenceUtil.getString("XMPP_ACCOUNT", "");
            String password = SharedPreferenceUtil.getString("XMPP_PASSWORD", "");
            boolean isRegister = SharedPreferenceUtil.getBoolean("XMPP_IS_REGISTER", false);
            CoreLogUtil.e(TAG, "onStartCommand account = " + account + " isRegister = " + isRegister);
            CoreLogUtil.e(TAG, "isRegister = " + isRegister);
            // Login runs only if a previous registration flag is stored, both credentials are
            // non-empty and there is no authenticated session, so a repeated start command does
            // not reconnect a live session.
            if (isRegister && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) && !isAuthenticated()) {
                Login(account, password);
            }
        }
        // Removing before posting keeps at most one monitorStatus run queued, however many start
        // commands arrive.
        mMainHandler.removeCallbacks(monitorStatus);
        mMainHandler.postDelayed(monitorStatus, 1000);
        if (mNewMessageStatusDealThread == null) {
            mNewMessageStatusDealThread = new NewMessageStatusDealThread();
            mNewMessageStatusDealThread.start();
        }
        // Asks the system to recreate the service after it is killed; the recreated service goes
        // through this method again with a null intent.
        return START_STICKY;
    }

    /**
     * Posts the persistent notification and promotes the service to foreground on every start
     * command; any exception is logged and the service keeps running in the background.
     */
    private void showForegroundService() {
        try {
            CoreLogUtil.i(TAG, "showForegroundService");
            NotificationInfo notificationInfo = new NotificationInfo();
            notificationInfo.notifyId = NOTIFY_ID;
            notificationInfo.channelId = "XmppService";
            notificationInfo.channelName = "XmppService";
            Notification notification = SrNotificationManager.obtainInstance().createNotification(false, R.drawable.ic_launcher, getResources().getString(R.string.app_name), "正在服务中", PendingIntent.getActivity(this, 1, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT), notificationInfo);
            startForeground(NOTIFY_ID, notification);
        } catch (Exception e) {
            e.printStackTrace();
            CoreLogUtil.e(TAG, "启动前台服务失败");
        }
    }

    /**
     * stopForeground(true) removes the notification, and the explicit cancel on NOTIFY_ID clears
     * it from the notification manager as well.
     */
    private void cancelForegroundService() {
        CoreLogUtil.i(TAG, "cancelForegroundService");
        stopForeground(true);
        SrNotificationManager.obtainInstance().cancel(NOTIFY_ID);
    }

    /**
     * Stops the player and wake lock first, then removes listeners, the alarm and all four
     * receivers, and finally logs out; logout's connectionFailed(LOGOUT) cancels the alarm again,
     * which does no harm.
     */
    @Override
    public void onDestroy() {
        stopPlayMusic();
        cancelForegroundService();
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        XMPPReceiver.mListeners.remove(this);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(reconnectAlarmPadingIntent);
        unregisterReceiver(reconnectAlarmReceiver);
        unregisterReceiver(exitBroadcastReceiver);
        unregisterReceiver(updateAvatarBroadcastReceiver);
        unregisterReceiver(updateGroupBroadcastReceiver);
        logout();
        mConnectingThread = null;
    }


    /**
     * Returns at once and does the network work on a new thread. The result arrives through the
     * posted connecting, connected or failed callbacks, not through a return value.
     */
    public void Login(final String account, final String password) {
        CoreLogUtil.i(TAG, "account = " + account);
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            CoreLogUtil.i(TAG, "帐号或密码为空，跳过登录！");
            return;
        }
        // With no network, it shows the network toast and reports NETWORK_ERROR; connectionFailed
        // then cancels the reconnect alarm, because there is nothing to reconnect over.
        if (NetWorkUtils.getNetworkState(this) == 0) {
            mHandler.sendEmptyMessage(NETWORK_ERROR_CODE);
            connectionFailed(NETWORK_ERROR);
            return;
        }
        // A second call while a thread is running is ignored, even with other credentials, so a
        // caller that switches accounts must call disconnect first.
        if (mConnectingThread != null) {
            CoreLogUtil.i(TAG, "已经有一个连接正在处理了");
            return;
        } else {
            CoreLogUtil.i(TAG, "登录帐号:" + account + ",");
            // 开启线程进行连接
            mConnectingThread = new Thread() {

                @Override
                public void run() {
                    try {
                        // Status changes are posted to the main handler, so the listener and
                        // mConnectedState are touched on the main thread even though login runs
                        // here.
                        postConnecting();
                        // A fresh Smack is built per attempt and stored before login, so
                        // isAuthenticated and disconnect see the session while it is still logging
                        // in.
                        mSmack = new Smack(XMPPService.this);
                        if (mSmack.login(account, password)) {
                            CoreLogUtil.i(TAG, "登陆成功");
                            postConnectionScuessed();
                        } else {
                            CoreLogUtil.i(TAG, "登陆失败");
                            postConnectionFailed(LOGIN_FAILED);
                        }
                    } catch (Exception e) {
                        // Builds the reason from the exception's message plus its cause's message
                        // on a new line, for example "connect failed\nconnection refused", and
                        // reports it like a failed login, which may schedule a reconnect.
                        String error = e.getLocalizedMessage();
                        if (e.getCause() != null) {
                            error += "\n" + e.getCause().getLocalizedMessage();
                        }
                        postConnectionFailed(error);
                        CoreLogUtil.i(TAG, "XMPPException in doConnect():");
                        e.printStackTrace();
                    } finally {
                        // Clearing the field lets the next Login start a new thread; disconnect
                        // may have cleared it already, or a new Login set its own thread there.
                        synchronized (this) {
                            if (mConnectingThread == this) {
                                mConnectingThread = null;
                            }
                        }
                    }
                }
            };
            // The thread is started only after being stored in mConnectingThread, so the finally
            // block's identity check can match it.
            mConnectingThread.start();
            return;
        }
    }

    /**
     * Returns disconnect's result; connectionFailed(LOGOUT) then marks the state DISCONNECTED and
     * cancels the reconnect alarm without notifying the listener.
     */
    public boolean logout() {
        Log.i(TAG, "-->logout");
        mMsgFloatingWindowManager.dismiss();
        boolean success = disconnect();
        // Runs even when disconnect returned false, so the state is reset and the alarm cancelled
        // whether or not a session existed.
        connectionFailed(LOGOUT);
        return success;
    }

    /**
     * Returns the Smack logout result, or false when there was no session to close.
     */
    public boolean disconnect() {
        Log.i(TAG, "主动从服务器上断开连接");
        // Reads the field once into a local, so the lock, interrupt and join all act on the same
        // thread even if the login thread clears the field at the same time.
        Thread connectingThread = mConnectingThread;
        if (connectingThread != null) {
            synchronized (connectingThread) {
                try {
                    connectingThread.interrupt();
                    // Waits at most 50 ms for the login thread to end; the thread may still be
                    // running afterwards, but the field is cleared so a new Login is allowed.
                    connectingThread.join(50);
                } catch (InterruptedException e) {
                    Log.e(TAG, "doDisconnect: failed catching connecting thread");
                } finally {
                    // The login thread's finally block locks on itself, which is the same monitor,
                    // so it cannot clear the field while this block runs, and its identity check
                    // then finds the field already cleared.
                    mConnectingThread = null;
                }
            }
        }
        // Setting mSmack to null makes isAuthenticated return false and lets rosterChanged stop
        // early until the next login.
        if (mSmack != null) {
            boolean result = mSmack.logout();
            mSmack = null;
            return result;
        }
        return false;
    }

    /**
     * msgtype 1 only records the message locally and returns its packet id; every other msgtype is
     * handed to Smack's sender and returns an empty string.
     */
    public String sendTextMessage(String to, String msg, String name, String service_id, int msgtype, String filepath, String chatType, String Service_type) {
        if (msgtype != 1) {
            mSmack.getSendMessage().sendTextMessage(to, msg, name, service_id, msgtype, filepath, chatType, Service_type);
            return "";
        } else {//加入到数据库中
            // A new Smack Message is built only to obtain a fresh packet id for the local record;
            // it is never sent.
            String packetId = new org.jivesoftware.smack.packet.Message().getPacketID();
            int type = 0;
            int sendType = 1;
            int delivery_status = 3;
            long timestamp = System.currentTimeMillis();
            getChatDBUpdate().addChatMessageToDB(type, sendType, to, msg, delivery_status, timestamp, packetId, name, service_id, chatType, Service_type);
            // Returns the id that ChatDBUpdate reports after the insert, which callers use to
            // track the stored message.
            return getChatDBUpdate().getPacket_id();
        }
    }

    /**
     * Builds two ';'-joined strings from the duration. For path /a/v.amr, time 12 and id x1, the
     * stored body is "/a/v.amr;12" and the upload key is "x1;12", which VoiceUploadListener splits
     * back into id and duration.
     */
    public String sendVoiceMessage(String to, File voicePath, Long time, String name, String service_id, int msgtype, String filepath, String chatType, String Service_type) {
        String packetId = new org.jivesoftware.smack.packet.Message().getPacketID();
        int type = 1;
        int sendType = 1;
        long timestamp = System.currentTimeMillis();
        String time_filePaht = voicePath.getAbsolutePath() + ";" + time.toString();
        String packetId_mark = packetId + ";" + time.toString();
        // msgtype 0 stores the message with status 0 through the session's ChatDBUpdate and starts
        // the upload right away; this path needs a live mSmack.
        if (msgtype == 0) {// 升级到会话
            mSmack.getChatDBUpdate().addChatMessageToDB(type, sendType, to, time_filePaht, 0, timestamp, packetId, name, service_id, chatType, Service_type);
            voicesUploadUtil.uploadFile(voicePath, packetId_mark, XmppUtil.getFilesUploadUrl(), null);
            return "";
        } else if (msgtype == 1) {// 普通升级
            type = 1;
            sendType = 1;
            timestamp = System.currentTimeMillis();
            int delivery_status = 3;
            getChatDBUpdate().addChatMessageToDB(type, sendType, to, time_filePaht, delivery_status, timestamp, packetId, name, service_id, chatType, Service_type);
            return getChatDBUpdate().getPacket_id();
        } else {
            // For any other msgtype, the message is stored and uploaded only while authenticated;
            // otherwise nothing is stored and an empty string is returned.
            if (isAuthenticated()) {
                mSmack.getSendMessage().updateTypeMessage(filepath);
                mSmack.getChatDBUpdate().addChatMessageToDB(type, sendType, to, time_filePaht, 0, timestamp, packetId, name, service_id, chatType, Service_type);
                voicesUploadUtil.uploadFile(voicePath, packetId_mark, XmppUtil.getFilesUploadUrl(), null);
            }
            return "";
        }
    }

    /**
     * Same flow as sendVoiceMessage with type 7, and the upload goes through videosUploadUtil so
     * VideoUploadListener handles the result.
     */
    public String sendVideoMessage(String to, File videoPath, Long time, String name, String service_id, int msgtype, String filepath, String chatType, String Service_type) {
        String packetId = new org.jivesoftware.smack.packet.Message().getPacketID();
        int type = 7;
        int sendType = 1;
        long timestamp = System.currentTimeMillis();
        // The key carries the duration after ';', for example "x1;30", so the video listener can
        // rebuild "uploadedPath;30" for the sent message.
        String packetId_mark = packetId + ";" + time.toString();
        String time_filePaht = videoPath.getAbsolutePath() + ";" + time.toString();
        if (msgtype == 0) {// 升级到会话
            mSmack.getChatDBUpdate().addChatMessageToDB(type, sendType, to, time_filePaht, 0, timestamp, packetId, name, service_id, chatType, Service_type);
            videosUploadUtil.uploadFile(videoPath, packetId_mark, XmppUtil.getFilesUploadUrl(), null);
            return "";
        } else if (msgtype == 1) {// 普通升级
            type = 7;
            sendType = 1;
            timestamp = System.currentTimeMillis();
            int delivery_status = 3;
            getChatDBUpdate().addChatMessageToDB(type, sendType, to, time_filePaht, delivery_status, timestamp, packetId, name, service_id, chatType, Service_type);
            return getChatDBUpdate().getPacket_id();
        } else {
            if (isAuthenticated()) {
                mSmack.getSendMessage().updateTypeMessage(filepath);
                mSmack.getChatDBUpdate().addChatMessageToDB(type, sendType, to, time_filePaht, 0, timestamp, packetId, name, service_id, chatType, Service_type);
                videosUploadUtil.uploadFile(videoPath, packetId_mark, XmppUtil.getFilesUploadUrl(), null);
            }
            return "";
        }
    }

    /**
     * Three separate upload helpers, so each upload's result is delivered to the listener of its
     * media type.
     */
    UploadUtil2 voicesUploadUtil = new UploadUtil2();
    UploadUtil2 videosUploadUtil = new UploadUtil2();
    UploadUtil2 imagesUploadUtil = new UploadUtil2();

    /**
     * Created with the no-argument Handler constructor during service construction, so it is bound
     * to the main looper and the toasts run on the main thread from whichever thread posts the
     * codes.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_VIDEO_FAILD_CODE:
                    CoreToastUtil.showLong("上传视频段失败！");
                    break;
                case UPLOAD_VOICE_FAILD_CODE:
                    CoreToastUtil.showLong("上传语音失败！");
                    break;
                case UPLOAD_PICTURE_FAILD_CODE:
                    CoreToastUtil.showLong("上传图片失败！");
                    break;
                case NETWORK_ERROR_CODE:
                    CoreToastUtil.showShort(getResources().getString(R.string.net_error_tip));
                    break;
            }
        }

    };

    /**
     * 发送图片消息
     */
    public String sendPictureMessage(String to, final File photo, String name, String service_id, int msgtype, String filepath, String chatType, String service_type) {
        // Same three-way msgtype split as the voice and video methods, but the upload key is the
        // bare packet id with no ';' suffix, which is what ImagesUploadListener passes back to
        // Smack.
        String packetId = new org.jivesoftware.smack.packet.Message().getPacketID();
        int type = 2;
        int sendType = 1;
        int delivery_status = 0;
        long timestamp = System.currentTimeMillis();
        if (msgtype == 0) {// 升级到会话
            mSmack.getChatDBUpdate().addChatMessageToDB(type, sendType, to, photo.getAbsolutePath(), delivery_status, timestamp, packetId, name, service_id, chatType, service_type);
            // Uploads to the image upload URL instead of the file upload URL; the result comes
            // back to ImagesUploadListener.onUploadDone.
            imagesUploadUtil.uploadFile(photo, packetId, XmppUtil.getImagesUplodUrl(), null, true);
            return "";
        } else if (msgtype == 1) {// 普通升级
            type = 2;
            sendType = 1;
            delivery_status = 3;
            timestamp = System.currentTimeMillis();
            getChatDBUpdate().addChatMessageToDB(type, sendType, to, photo.getAbsolutePath(), delivery_status, timestamp, packetId, name, service_id, chatType, service_type);
            return getChatDBUpdate().getPacket_id();
        }
        {
            // Reached for any msgtype other than 0 and 1, because both of those branches return
            // first.
            if (isAuthenticated()) {
                mSmack.getSendMessage().updateTypeMessage(filepath);
                mSmack.getChatDBUpdate().addChatMessageToDB(type, sendType, to, photo.getAbsolutePath(), delivery_status, timestamp, packetId, name, service_id, chatType, service_type);
                imagesUploadUtil.uploadFile(photo, packetId, XmppUtil.getImagesUplodUrl(), null, true);
            }
            return "";
        }
    }


    /**
     * msgtype 1 stores the case id as the body of a local type 0 record with status 3; every other
     * msgtype is sent through Smack and returns an empty string.
     */
    public String sendCaseMessage(String to, String caseID, String name, String service_id, int msgtype, String filepath, String chatType, String Service_type) {
        if (msgtype != 1) {
            mSmack.getSendMessage().sendCaseMessage(to, caseID, name, service_id, msgtype, filepath, chatType, Service_type);
            return "";
        } else {//加入到数据库中
            String packetId = new org.jivesoftware.smack.packet.Message().getPacketID();
            int type = 0;
            int sendType = 1;
            int delivery_status = 3;
            long timestamp = System.currentTimeMillis();
            getChatDBUpdate().addChatMessageToDB(type, sendType, to, caseID, delivery_status, timestamp, packetId, name, service_id, chatType, Service_type);
            return getChatDBUpdate().getPacket_id();
        }
    }

    /**
     * Like sendTextMessage, except the caller chooses the stored message type instead of type 0.
     */
    public String sendSpecialMsg(int type, String to, String text, String name, String service_id, int msgtype, String filepath, String chatType, String Service_type) {
        if (msgtype != 1) {
            mSmack.getSendMessage().sendSpecialMsg(type, to, text, name, service_id, msgtype, filepath, chatType, Service_type);
            return "";
        } else {//加入到数据库中
            String packetId = new org.jivesoftware.smack.packet.Message().getPacketID();
            int sendType = 1;
            int delivery_status = 3;
            long timestamp = System.currentTimeMillis();
            getChatDBUpdate().addChatMessageToDB(type, sendType, to, text, delivery_status, timestamp, packetId, name, service_id, chatType, Service_type);
            return getChatDBUpdate().getPacket_id();
        }
    }

    /**
     * 发送地址消息
     */
    public void sendLocationMessage(String to, double latitude, double longitude, String name, String service_id) {
    }

    /**
     * False whenever no session object exists, so callers need not check mSmack for null first.
     */
    public boolean isAuthenticated() {
        if (mSmack != null) {
            return mSmack.isAuthenticated();
        }
        return false;
    }

    /**
     * Lets the login thread report a failure; the handling, which may schedule a reconnect, runs
     * on the main thread.
     */
    public void postConnectionFailed(final String reason) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                connectionFailed(reason);
            }
        });
    }

    public void postOtherLogin() {
        // Logs out on the caller's thread first; because logout reports LOGOUT, which skips the
        // listener, the posted OTHER_LOGIN is the only status the listener receives for this
        // event.
        logout();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnectionStatusCallback != null) {
                    mConnectionStatusCallback.onConnectionStatusChanged(XMPPConnectionStatusListener.OTHER_LOGIN, "");
                }
            }
        });
    }

    /**
     * 设置自己状态为从配置文件
     */
    public void setStatusFromConfig() {
        // Requires an existing Smack session, because mSmack is used without a null check.
        mSmack.setStatusFromConfig();
    }

    /**
     * 从数据库调取聊天记录
     */
    public void GetChatLogs(ArrayList<HashMap<String, Object>> conversations, String from, String before, String serviceId, String serviceType) {
        // Any exception, including one from a missing session, is caught and logged, leaving the
        // caller's list as it was.
        try {
            mSmack.GetChatLogs(conversations, from, before, serviceId, serviceType);
        } catch (Exception e) {
            Log.e(TAG, "exception in getChatLogs(): " + e.getMessage());
        }
        return;
    }

    /**
     * 获取服务器的名称
     */
    public String getServiceName() {
        // Requires a live session with a connection; it returns the domain in unescaped form.
        return mSmack.getXMPPConnection().getXMPPServiceDomain().asUnescapedString();
    }

    /**
     * Central failure handler. It marks the state DISCONNECTED, marks the user offline, then
     * chooses between no reconnect (logout, no network, no stored credentials) and the reconnect
     * alarm, which depends on the auto_reconnect preference.
     */
    private void connectionFailed(String reason) {
        Log.i(TAG, "connectionFailed: " + reason);
        // Set before anything else, so the alarm receiver's DISCONNECTED check passes when the
        // alarm fires.
        mConnectedState = XMPPConnectionStatusListener.DISCONNECTED;
        if (mSmack != null) {
            mSmack.setStatusOffline();// 更改用户状态为离线
        }
        // A voluntary logout cancels any pending reconnect and returns before the listener is
        // called.
        if (TextUtils.equals(reason, LOGOUT)) {// 说明是自己退出
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(reconnectAlarmPadingIntent);

            return;
        }
        // 回调
        if (mConnectionStatusCallback != null) {
            // The listener gets DISCONNECTED and the reason, for example PONG_TIMEOUT or the
            // exception text built by the login thread.
            mConnectionStatusCallback.onConnectionStatusChanged(mConnectedState, reason);
        }
        // 判断网络问题
        if (NetWorkUtils.getNetworkState(this) == 0) {
            // With no network the alarm is cancelled; the next network change reaches onNetChange,
            // which calls Login again.
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(reconnectAlarmPadingIntent);
            return;
        }
        // Without stored credentials no alarm is set, because the alarm receiver would skip the
        // login anyway.
        String account = SharedPreferenceUtil.getString("XMPP_ACCOUNT", "");
        String password = SharedPreferenceUtil.getString("XMPP_PASSWORD", "");
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Log.i(TAG, "account = null || password = null");
            return;
        }
        // auto_reconnect defaults to true, so a missing preference means reconnecting;
        // SmackConnectHelper schedules the alarm, and connectionScuessed resets its reconnect
        // time.
        if (SharedPreferenceUtil.getBoolean("auto_reconnect", true)) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            SmackConnectHelper.setReconnectAlarm(alarmManager, reconnectAlarmPadingIntent);
        } else {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(reconnectAlarmPadingIntent);
        }
    }

    private void postConnectionScuessed() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                connectionScuessed();
            }
        });
    }

    /**
     * Runs on the main thread after a successful login; resetting the reconnect time in
     * SmackConnectHelper lets the next failure start from its initial reconnect delay.
     */
    private void connectionScuessed() {
    	mConnectedState = XMPPConnectionStatusListener.CONNECTED;
        SmackConnectHelper.resetReconnectTime();
        if (mConnectionStatusCallback != null) {
            mConnectionStatusCallback.onConnectionStatusChanged(mConnectedState, "");
        }
    }

    private void postConnecting() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                connecting();
            }
        });
    }

    /**
     * Sets CONNECTING, which makes the reconnect alarm receiver skip its login while this attempt
     * runs.
     */
    private void connecting() {
    	mConnectedState = XMPPConnectionStatusListener.CONNECTING;
        if (mConnectionStatusCallback != null) {
            mConnectionStatusCallback.onConnectionStatusChanged(mConnectedState, "");
        }
    }

    /**
     * Every 4 seconds calls ServerReceiptHelper to mark messages that have waited too long as
     * failed; an interrupt only skips one sleep, because the loop has no exit.
     */
    class NewMessageStatusDealThread extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ServerReceiptHelper.SetMessageStatusToFailedIfOutOfTime();
            }
        }
    }

    /**
     * 新消息（群组及个人）
     */
    public void newMessage(final String room_jid, String _name, final String from_user, final String body, final int message_type, final String service_id, final String service_type) {
        // The reminder setting is looked up by room jid for group messages and by sender jid
        // otherwise; a muted chat gets no event and no notification.
        boolean openMessage = true;
        if (!TextUtils.isEmpty(room_jid)) {
            openMessage = XmppUtil.isOpenNewMessage(room_jid);
        } else {
            openMessage = XmppUtil.isOpenNewMessage(from_user);
        }
        if (!openMessage) {
            Log.d(TAG, room_jid + from_user + " 设置新消息不提醒");
            return;
        }
        // Null or empty strings are replaced by "" before building NewMsgEvent, so subscribers
        // always receive non-null fields.
        EventBus.getDefault().post(new NewMsgEvent(!TextUtils.isEmpty(body) ? body : "", !TextUtils.isEmpty(service_id) ? service_id : "", !TextUtils.isEmpty(service_type) ? service_type : "", !TextUtils.isEmpty(from_user) ? from_user : "", message_type));
        final String name = _name;
        // The notification is built on the main thread because it reads ChatActivity's chat state
        // and queries the contact database.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no room jid the message is one-to-one; a missing name is looked up from the
                // contact table by service id or jid.
                if (TextUtils.isEmpty(room_jid)) {
                    String message_name = name;
                    if (TextUtils.isEmpty(name)) {
                        message_name = getNameByJidOrServiceId(from_user, service_id, null);
                    }
                    // Message type 6 gets the fixed text "健康数据" with no service id or type,
                    // instead of the message body.
                    if (message_type == 6) {
                        notifyMessage(from_user, message_name, "健康数据", null, null, !(ChatActivity.isChatting(service_id, from_user) && isAppOnForeground()));
                    } else {
                        Log.i("dev_user", "发送方姓名:" + message_name);
                        // The last argument is false only when ChatActivity reports this service
                        // id and sender as the open chat and the app is in the foreground.
                        notifyMessage(from_user, message_name, body, service_id, service_type, !(ChatActivity.isChatting(service_id, from_user) && isAppOnForeground()));
                        if (ChatActivity.isChatting(service_id, from_user) && isAppOnForeground() || !SharedPreferenceUtil.isLogin() || message_type != 100) {
                        }
                    }
                } else {
                    // For a group, the title comes from getNameByJidOrServiceId with the room jid
                    // set, and the text is prefixed with that name and ": ".
                    final String message_name = getNameByJidOrServiceId(from_user, null, room_jid);
                    if (message_type == 6) {
                        notifyMessage(room_jid, message_name, message_name + ": 健康数据", null, null, !(ChatActivity.isChatting(service_id, from_user) && isAppOnForeground()));
                    } else {
                        notifyMessage(room_jid, message_name, message_name + ": " + body, service_id, service_type, !(ChatActivity.isChatting(service_id, from_user) && isAppOnForeground()));
                    }

                }
            }
        });
    }

    /**
     * 新消息（个人调用）
     */
    public void newMessage(final String user_jid, final String message, final int message_type, final String service_id, final String service_type) {
        // Picks the display name before calling the full newMessage: the contact's alias when
        // there is one, a fetched profile name for user accounts, or "系统消息" for other senders.
        Contact contact = ChatMessageHelper.queryContactByJidServiceId(this, user_jid, service_id);
        // No contact for this jid and service id: user accounts get a profile fetch, other senders
        // are labelled as system messages.
        if (contact == null) {// 姓名为空，或者不存在
            if (XmppAccountHelper.isUserAccount(user_jid)) {
                updateUserInfo(user_jid, message, message_type, service_id, service_type);
            } else {
                newMessage(null, "系统消息", user_jid, message, message_type, service_id, service_type);
            }
        } else if (!XmppAccountHelper.isUserAccount(contact.getJid())) {
            if (XmppAccountHelper.isUserAccount(user_jid)) {
                updateUserInfo(user_jid, message, message_type, service_id, service_type);
            } else {
                newMessage(null, "系统消息", user_jid, message, message_type, service_id, service_type);
            }
        } else {
            // A user contact with an empty alias triggers a profile fetch; otherwise its alias is
            // used directly.
            if (TextUtils.isEmpty(contact.getAlias())) {// 名称为空
                updateUserInfo(user_jid, message, message_type, service_id, service_type);
            } else {
                newMessage(null, contact.getAlias(), user_jid, message, message_type, service_id, service_type);
            }
        }
    }

    /**
     * The notification is raised from AvatarHelper's callback, so it appears only after the
     * profile lookup finishes.
     */
    private void updateUserInfo(final String user_jid, final String message, final int message_type, final String service_id, final String service_type) {
        try {
            AvatarHelper.refresh(this, service_id, user_jid, new AvatarHelper.Callback() {

                @Override
                public void callback(boolean success, SimpleUserInfoData userInfo) {
                    String name = "";
                    // The nickname wins when it is not empty, otherwise the user name is used; a
                    // null userInfo falls back to "咨询用户", whatever the success flag says.
                    if (userInfo != null) {
                        name = TextUtils.isEmpty(userInfo.getUserNickname()) ? userInfo.getUserName() : userInfo.getUserNickname();
                    } else {
                        name = "咨询用户";
                    }
                    newMessage(null, name, user_jid, message, message_type, service_id, service_type);
                }
            });
        } catch (Exception e) {
            // If refresh itself throws, the message is still shown under the fallback name.
            newMessage(null, "咨询用户", user_jid, message, message_type, service_id, service_type);
        }
    }

    /**
     * 通过用户jid或服务ID查询联系人名称，聊天室jid时查询聊天室名称
     **/
    private String getNameByJidOrServiceId(String user_jid, String service_id, String room_jid) {
        // With no room jid, a sender equal to ACCOUNT_SUFFIX, or to ACCOUNT_SUFFIX without its
        // first character, is named "系统消息" without any database query.
        if (TextUtils.isEmpty(room_jid)) {
            if (XmppAccountHelper.ACCOUNT_SUFFIX.equals(user_jid) || XmppAccountHelper.ACCOUNT_SUFFIX.substring(1).equals(user_jid)) {
                return "系统消息";
            }
        }
        // The jid passed in chooses the table: one containing "@conference." is looked up in
        // ChatRoomProvider, any other in ContactProvider. The name stays "" when no row matches.
        int conferenceIndex = user_jid.indexOf("@conference.");
        String name = "";
        Cursor cursor = null;
        if (conferenceIndex == -1) {// 个人
            // An empty service id or "0" falls back to a jid lookup; any other service id is
            // looked up by the service_id column, and the first matching row's alias is used.
            if (TextUtils.isEmpty(service_id) || "0".equals(service_id)) {
                cursor = getContentResolver().query(ContactProvider.CONTENT_URI, null, "jid=?", new String[]{user_jid}, null);
            } else {
                cursor = getContentResolver().query(ContactProvider.CONTENT_URI, null, "service_id=?", new String[]{service_id}, null);
            }
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndexOrThrow("alias"));
            }
            cursor.close();
        } else {// 聊天室
            // Rooms are matched by jid, and the name comes from the natural_name column of the
            // first row.
            cursor = getContentResolver().query(ChatRoomProvider.CONTENT_URI, null, "jid=?", new String[]{user_jid}, null);
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndexOrThrow("natural_name"));
            }
            cursor.close();
        }
        return name;
    }

    /**
     * Posts the system notification to the main thread, so it can be called from any thread.
     */
    public void newSystemMessage(final String title, final String message, final Intent intent) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifySystemMessage(title, message, intent);
            }
        });
    }

    /**
     * A roster change on a session that is no longer authenticated is treated as a silent
     * disconnect, which can schedule a reconnect.
     */
    public void rosterChanged() {
        if (mSmack == null) return;
        if (mSmack != null && !mSmack.isAuthenticated()) {
            Log.i(TAG, "rosterChanged(): " + DISCONNECTED_WITHOUT_WARNING);
            connectionFailed(DISCONNECTED_WITHOUT_WARNING);
        }
    }

    @Override
    public void onNetChange() {
        // 网络改变，如果没有连接尝试重连
        if (NetWorkUtils.getNetworkState(this) == 0) {
            // Reports NETWORK_ERROR, which notifies the listener and cancels the alarm because
            // there is no network.
            connectionFailed(NETWORK_ERROR);
            return;
        }
        // A live session needs nothing; otherwise it logs in straight away with stored credentials
        // instead of waiting for the alarm.
        if (isAuthenticated()) {// 连接正常
            return;
        }
        String account = SharedPreferenceUtil.getString("XMPP_ACCOUNT", "");
        String password = SharedPreferenceUtil.getString("XMPP_PASSWORD", "");
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }
        // Same preference and default as connectionFailed; Login itself ignores the call if an
        // attempt is already running.
        if (SharedPreferenceUtil.getBoolean("auto_reconnect", true)) {
            Login(account, password);
        }
    }

    /**
     * True only when the top activity of the most recent task belongs to this package; an empty
     * task list counts as background.
     */
    public boolean isAppOnForeground() {
        List<ActivityManager.RunningTaskInfo> runningTasks = mActivityManager.getRunningTasks(1);
        return runningTasks.size() > 0 && TextUtils.equals(this.getPackageName(), runningTasks.get(0).topActivity.getPackageName());
    }

    /**
     * Fired by the reconnect alarm; it checks mConnectedState so that an alarm arriving during
     * CONNECTING or CONNECTED does not start a duplicate login.
     */
    private class ReconnectAlarmReceiver extends android.content.BroadcastReceiver {
        static final String TAG = "ReconnectAlarmReceiver";

        public void onReceive(Context ctx, Intent i) {
            Log.i(TAG, "重连检查开始");
            // Only DISCONNECTED proceeds, which connectionFailed sets before scheduling the alarm.
            if (mConnectedState != XMPPConnectionStatusListener.DISCONNECTED) {
                Log.i(TAG, "已经连接上，跳过重连");
                return;
            }
            String account = SharedPreferenceUtil.getString("XMPP_ACCOUNT", "");
            String password = SharedPreferenceUtil.getString("XMPP_PASSWORD", "");
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                Log.i(TAG, "帐号或密码为空，跳过重新登录");
                return;
            }
            Login(account, password);
        }
    }

    /**
     * The shutdown broadcast only logs out; the service keeps running, and logout cancels the
     * reconnect alarm.
     */
    private BroadcastReceiver exitBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "收到退出广播：" + intent.getAction());
            logout();
        }
    };

    private BroadcastReceiver updateAvatarBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "收到更新头像广播：" + intent.getAction());
            // The avatar URL from the "url" extra is sent in a presence update only while
            // authenticated; otherwise the broadcast is dropped.
            if (isAuthenticated()) {
                String url = intent.getStringExtra("url");
                getSmack().sendAvatarUpdatePresence(url);
            }
        }
    };

    private BroadcastReceiver updateGroupBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "收到更新群资料广播：" + intent.getAction());
            if (isAuthenticated()) {
                String jid = intent.getStringExtra("jid");
            }
        }
    };

    /**
     * Returned from onBind, so bound clients get this service instance and can register the status
     * listener or call the send methods.
     */
    public class XMPPBinder extends Binder {
        public XMPPService getService() {
            return XMPPService.this;
        }
    }

    /**
     * Created by playMusic and cleared by stopPlayMusic; the descriptor stays open while the
     * player uses it.
     */
    MediaPlayer mediaPlayer;
    AssetFileDescriptor fileDescriptor;

    /**
     * 播放背景音乐
     */
    private void playMusic() {
        // mWakeLock is acquired on every call, before the player is checked.
        mWakeLock.acquire();
        // The first call prepares the raw resource synchronously; later calls only restart the
        // existing player if it is not playing.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                // The resource is read through its file descriptor, start offset and length, so
                // the player reads only that resource's bytes within the package file.
                fileDescriptor = getResources().openRawResourceFd(R.raw.new_order);
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                // Volume 0 on both channels, so the looping track plays without any audible sound.
                mediaPlayer.setVolume(0, 0);
                mediaPlayer.start();// 播放
            } catch (IOException e) {
                Log.i(TAG, "初始化音樂資源失敗。" + e.getMessage());
                e.printStackTrace();
            }

        } else {
            // An existing player is reused; it is restarted with looping only when it is not
            // currently playing.
            Log.i(TAG, "mediaPlayer不为null,直接用");
            if (!mediaPlayer.isPlaying()) {
                CoreLogUtil.i(TAG, "开始播放音乐");
                mediaPlayer.setLooping(true);// 循环播放
                mediaPlayer.start();// 播放
            }
        }

    }

    /**
     * 停止播放
     */
    private void stopPlayMusic() {
        // The player is stopped and released only while it is playing, and the field is cleared in
        // every case, so the next playMusic builds a new player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = null;
        }
        // The descriptor stays non-null if close throws, so a later call would try to close it
        // again.
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
                fileDescriptor = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The isHeld check keeps release from being called on a lock that is not held.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Handles voice upload results. Its key has the form packetId;duration, as built by
     * sendVoiceMessage.
     */
    public class VoiceUploadListener implements UploadUtil2.OnUploadProcessListener {

        @Override
        public void initUpload(String filename, int sourceId) {

        }

        @Override
        public void onUploadProcess(String key, String resultJson, int uploaded, int total) {
        }


        @Override
        public void onUploadDone(String key, int responseCode, String resultJson) {
            Log.d(TAG, responseCode + " ---- " + resultJson);
            try {
                // Response code 1 means the upload succeeded; any other code marks the message
                // failed and shows a toast.
                if (responseCode == 1) {
                    FilesUploadResult filesUploadResult = CoreGsonUtil.json2bean(resultJson, FilesUploadResult.class);
                    String packid = "";
                    String time = "0";
                    // Splits at the first ';'. For key "x1;12" the id is "x1" and the time is
                    // "12"; a key without ';' is the whole id, and the time stays "0".
                    if (key.contains(";")) {
                        packid = key.substring(0, key.indexOf(";"));
                        time = key.substring(key.indexOf(";") + 1);
                    } else {
                        packid = key;
                    }
                    // The first uploaded file's server path is sent with the duration attached,
                    // for example "path;12", using the service-wide service_id and service_type.
                    mSmack.getSendMessage().SendVoiceMessage(packid, filesUploadResult.getList().get(0).getPath() + ";" + time, 1, service_id, service_type);
                } else {
                    Log.e(TAG, key + "上传语音失败！！" + resultJson);
                    // Only the part before ';' is the packet id under which the message was
                    // stored, so that part is marked DS_Fail.
                    String packid = key.contains(";") ? key.substring(0, key.indexOf(";")) : key;
                    mSmack.getChatDBUpdate().changeMessageDeliveryStatus(packid, ChatProvider.ChatConstants.DS_Fail);
                    mHandler.sendEmptyMessage(UPLOAD_VOICE_FAILD_CODE);
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Same key format and flow as VoiceUploadListener, but it sends a video message and shows the
     * video failure toast.
     */
    public class VideoUploadListener implements UploadUtil2.OnUploadProcessListener {

        @Override
        public void initUpload(String filename, int sourceId) {

        }

        @Override
        public void onUploadProcess(String key, String resultJson, int uploaded, int total) {
        }


        @Override
        public void onUploadDone(String key, int responseCode, String resultJson) {
            Log.d(TAG, responseCode + " ---- " + resultJson);
            try {
                // Response code 1 means the upload succeeded.
                if (responseCode == 1) {
                    FilesUploadResult filesUploadResult = CoreGsonUtil.json2bean(resultJson, FilesUploadResult.class);
                    String packid = "";
                    String time = "0";
                    if (key.indexOf(";") != -1) {
                        packid = key.substring(0, key.indexOf(";"));
                        time = key.substring(key.indexOf(";") + 1);
                    } else {
                        packid = key;
                    }
                    // A null parse result sends nothing and leaves the stored message as it was.
                    if (filesUploadResult != null)
                        mSmack.getSendMessage().SendVideoMessage(packid, filesUploadResult.getList().get(0).getPath() + ";" + time, 1, service_id, service_type);
                } else {
                    Log.e(TAG, key + "上传视频段失败！！" + resultJson);
                    //上传失败改变标志位为3
                    String packid = key.indexOf(";") != -1 ? key.substring(0, key.indexOf(";")) : key;
                    // Marks the stored message, found by the id before ';', as DS_Fail and posts
                    // the video failure toast.
                    mSmack.getChatDBUpdate().changeMessageDeliveryStatus(packid, ChatProvider.ChatConstants.DS_Fail);
                    mHandler.sendEmptyMessage(UPLOAD_VIDEO_FAILD_CODE);
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Handles image upload results. The key is the bare packet id, since sendPictureMessage adds
     * no duration.
     */
    public class ImagesUploadListener implements UploadUtil2.OnUploadProcessListener {

        @Override
        public void initUpload(String filename, int sourceId) {

        }

        @Override
        public void onUploadProcess(String key, String resultJson, int uploaded, int total) {
        }


        @Override
        public void onUploadDone(String key, int responseCode, String resultJson) {
            Log.d(TAG, responseCode + " ---- " + resultJson);
            // A JSON parse failure shows a toast and sends nothing; success sends the first
            // result's t_path and o_path joined by ';'.
            if (responseCode == 1) {
                ImagesUploadResult imagesUploadResult = null;
                try {
                    // The parse is wrapped on its own, so a bad response body only triggers the
                    // toast instead of escaping this callback.
                    imagesUploadResult = CoreGsonUtil.json2bean(resultJson, ImagesUploadResult.class);
                } catch (Exception e) {
                    CoreToastUtil.showShort("图片上传失败！");
                }
                // The whole key is used as the packet id, which is the id sendPictureMessage
                // stored.
                if (imagesUploadResult != null) {
                    mSmack.getSendMessage().SendPictureMessage(key, imagesUploadResult.getList().get(0).getT_path() + ";" + imagesUploadResult.getList().get(0).getO_path(), 1, service_id, service_type);
                }
            } else {
                Log.e(TAG, key + "上传图片失败！！" + resultJson);
                // Strips anything after ';' to match the other listeners; image keys contain none,
                // so the whole key is marked DS_Fail.
                String packid = key.indexOf(";") != -1 ? key.substring(0, key.indexOf(";")) : key;
                mSmack.getChatDBUpdate().changeMessageDeliveryStatus(packid, ChatProvider.ChatConstants.DS_Fail);
                mHandler.sendEmptyMessage(UPLOAD_PICTURE_FAILD_CODE);
            }
        }

    }

}
