/*
 * Runs one XMPP chat session for the service: it builds the TCP connection from stored
 * preferences, logs in, and connects incoming, outgoing and chat-history stanzas to the app's
 * content providers. The constructor creates the connection and the database helpers. login() then
 * connects, authenticates, syncs the roster and registers the packet, pong and connection-error
 * listeners. A heartbeat runs on AlarmManager: PingAlarmReceiver calls sendServerPing(), the pong
 * listener cancels the timeout alarm and re-arms the ping, and PongTimeoutAlarmReceiver reports
 * the failure and calls logout(). logout() removes listeners, alarms and receivers, disconnects on
 * a background thread and clears mService, which registerAllListener() checks before touching the
 * service.
 */
package cn.sytalor.south.module.chat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.sytalor.core.util.CoreAppInfoUtil;
import cn.sytalor.core.util.CoreLogUtil;
import cn.sytalor.lib.smack.manager.XmppConnectorManager;
import cn.sytalor.lib.smack.manager.XmppListenersManager;
import cn.sytalor.lib.smack.protocol.ExtraConnectionConfig;
import cn.sytalor.south.module.chat.db.ChatDBUpdate;
import cn.sytalor.south.module.chat.db.ChatProvider;
import cn.sytalor.south.module.chat.db.ContactProvider;
import cn.sytalor.south.module.chat.db.SystemMessageProvider;
import cn.sytalor.south.module.chat.db.SystemMessageToDB;
import cn.sytalor.south.module.chat.db.UpdateRosterToDb;
import cn.sytalor.south.module.chat.extension.PropertyExtension;
import cn.sytalor.south.module.chat.iqs.GetChatLogsResponseIq;
import cn.sytalor.south.module.chat.iqs.GetHistoryLogIq;
import cn.sytalor.south.module.chat.listeners.MyPacketListener;
import cn.sytalor.south.module.chat.listeners.OnDownloadFinishListener;
import cn.sytalor.south.module.chat.listeners.OnDownloadFinishListenerString;
import cn.sytalor.south.module.chat.providers.GetChatLogsResponseIqProvider;
import cn.sytalor.south.module.chat.services.XMPPService;
import cn.sytalor.south.module.chat.utils.ChatMessageHelper;
import cn.sytalor.south.module.chat.utils.DealNewMessage;
import cn.sytalor.south.module.chat.utils.HandleToMessage;
import cn.sytalor.south.module.chat.utils.SendMessage;
import cn.sytalor.south.module.chat.utils.SmackConnectHelper;
import cn.sytalor.south.wind.lib.basic.events.GetChatLogIsNullEvent;
import cn.sytalor.south.wind.lib.basic.util.AccountUtil;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

import io.reactivex.annotations.Nullable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.chat2.OutgoingChatMessageListener;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.packet.DiscoverInfo;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

public class Smack {

    private static final String TAG = "Smack";

    /**
     * Created in registerPongListener(), so they stay null until an authenticated login has run;
     * login() and the pong listener hand them to SmackConnectHelper to arm alarms.
     */
    private PendingIntent mPingAlarmPendIntent;
    private PendingIntent mPongTimeoutAlarmPendIntent;
    /**
     * The two intents carry different actions, so their PendingIntents stay distinct even though
     * both use request code 0.
     */
    private Intent mPingAlarmIntent = new Intent(SmackConnectHelper.PING_ALARM);
    private Intent mPongTimeoutAlarmIntent = new Intent(SmackConnectHelper.PONG_TIMEOUT_ALARM);
    private BroadcastReceiver mPongTimeoutAlarmReceiver = new PongTimeoutAlarmReceiver();
    private BroadcastReceiver mPingAlarmReceiver = new PingAlarmReceiver();
    private XMPPTCPConnection mXMPPConnection;
    private PacketListener presenceListener;
    private IncomingChatMessageListener receivedListener;
    private OutgoingChatMessageListener sentListener;
    private PacketListener mPacketListener;
    private PacketListener mPongListener;
    private RosterListener mRosterListener;
    private Roster mRoster;
    private XMPPTCPConnectionConfiguration mXMPPConfig;
    private OnDownloadFinishListener onDownloadFinishListener;
    private OnDownloadFinishListenerString onDownloadFinishListenerString;

    private DealNewMessage dealNewMessage;
    private AlarmManager mAlarmManager;
    private final ContentResolver mContentResolver;
    private XMPPService mService;
    /**
     * Send time of the outstanding ping, used only to log the round-trip latency when the matching
     * pong arrives.
     */
    private long mPingTimestamp;
    /**
     * Packet ID of the ping awaiting a reply, or null when none is outstanding; sendServerPing()
     * skips while it is set and the pong listener clears it.
     */
    private String mPingID;
    private SystemMessageToDB systemMessageToDB;

    /**
     * Also used as the resource part of the login, so every session of an account binds the same
     * resource.
     */
    public static final String XMPP_IDENTITY_NAME = "yyy_d";
    public static final String XMPP_IDENTITY_TYPE = "android_phone";

    private static final String REG = "[\\d]{1,3}\\.[\\d]{1,3}\\.[\\d]{1,3}\\.[\\d]{1,3}";
    /**
     * Property keys carried in a PropertyExtension on presence stanzas; sendAvatarUpdatePresence()
     * sends the avatar key with the new file name as its value.
     */
    public static final String UPDATE_AVATAR_PROPERTY = "update_avatar";
    public static final String UPDATE_GROUP_PROPERTY = "update_group";

    public UpdateRosterToDb rosterToDb;

    public XMPPConnection getXMPPConnection() {
        return mXMPPConnection;
    }

    /**
     * initXmppConnection() has to run first because every helper created below takes
     * mXMPPConnection; a stringprep failure is rethrown, so no half-built instance is returned.
     */
    public Smack(XMPPService xmppService) throws XmppStringprepException {
        CoreLogUtil.i(TAG, "Smack创建构造函数");

        try {
            initXmppConnection();
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            throw e;
        }
        DeliveryReceiptManager receiptManager = DeliveryReceiptManager.getInstanceFor(mXMPPConnection);
        // With mode always, each incoming message that asks for a delivery receipt gets one sent
        // back automatically.
        receiptManager.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        DiscoverInfo.Identity identity = new DiscoverInfo.Identity(
                XMPP_IDENTITY_NAME, TAG, XMPP_IDENTITY_TYPE);
        // setDefaultIdentity is static, so it applies to every ServiceDiscoveryManager created
        // afterwards, including the one initServiceDiscovery() fetches.
        ServiceDiscoveryManager.setDefaultIdentity(identity);
        mService = xmppService;
        // mService must be assigned before these lines and the new...() calls, since each of them
        // reads it.
        mContentResolver = mService.getContentResolver();
        mAlarmManager = (AlarmManager) mService.getSystemService(Context.ALARM_SERVICE);
        onDownloadFinishListener = new OnDownloadFinishListener(mService, mXMPPConnection);
        onDownloadFinishListenerString = new OnDownloadFinishListenerString(mService, mXMPPConnection);
        newChatDBUpdate();
        newRosterToDb();
        newSystemMessageToDB();
        newDealNewMessage();
        newSendMessage();

    }

    @Nullable
    public DealNewMessage getDealNewMessage() {
        return dealNewMessage;
    }

    /**
     * Reads port (default 5222), TLS flag (default true), domain and server host from shared
     * preferences, then hands the built configuration to the shared XmppConnectorManager, which
     * supplies the connection object itself.
     */
    private void initXmppConnection() throws XmppStringprepException {
        XMPPTCPConnectionConfiguration.Builder xmppConnectionBuilder = XMPPTCPConnectionConfiguration.builder();
        int xmppPort = SharedPreferenceUtil.getInt("xmpp_port", 5222);
        CoreLogUtil.i(TAG, "port = " + xmppPort);
        boolean xmppDebug = CoreAppInfoUtil.isApkDebug();
        CoreLogUtil.i(TAG, "xmppDebug = " + xmppDebug);
        String openfireUrl = SharedPreferenceUtil.getString("xmpp_server", "203.0.113.10");
        boolean xmppSsl = SharedPreferenceUtil.getBoolean("xmpp_ssl", true);
        xmppConnectionBuilder
                .setXmppDomain(SharedPreferenceUtil.getString("xmpp_domain", "203.0.113.10"))
                .setCompressionEnabled(true)
                .setSecurityMode(xmppSsl
                        ? ConnectionConfiguration.SecurityMode.required
                        : ConnectionConfiguration.SecurityMode.disabled)
                .setSendPresence(false)
                .setDebuggerEnabled(xmppDebug)
                .setConnectTimeout(30 * 1000)
                .setPort(xmppPort);

        // A literal IPv4 address is resolved straight to an InetAddress; if that fails the error
        // is only logged and no host address is set. A host name goes through setHost instead.
        if (isIp(openfireUrl)) {
            CoreLogUtil.i(TAG, "openfire服务器地址是ip地址 , openfireUrl = " + openfireUrl);
            try {
                xmppConnectionBuilder.setHostAddress(Inet4Address.getByName(openfireUrl));
            } catch (UnknownHostException e) {
                e.printStackTrace();
                CoreLogUtil.e(TAG, "IP地址转换出错，" + e.toString());
            }
        } else {
            CoreLogUtil.i(TAG, "openfire服务器地址不是ip地址 , openfireUrl = " + openfireUrl);
            xmppConnectionBuilder.setHost(SharedPreferenceUtil.getString("xmpp_server", "203.0.113.10"));
        }

        // Stream management, resumption and Smack's automatic reconnection are turned off
        // globally, so a dropped connection ends in connectionClosedOnError() rather than being
        // resumed.
        XMPPTCPConnection.setUseStreamManagementDefault(false);
        XMPPTCPConnection.setUseStreamManagementResumptionDefault(false);
        ReconnectionManager.setEnabledPerDefault(false);
        // Registers the parser for "query" IQs in this namespace so they arrive as
        // GetChatLogsResponseIq objects, which the packet filter in registerPacketListener()
        // matches by class.
        ProviderManager.addIQProvider("query", "cn.sytalor.openfire.GetChatLogsRequestIq", new GetChatLogsResponseIqProvider());

        ExtraConnectionConfig extraConnectionConfig = new ExtraConnectionConfig();
        XmppConnectorManager.Companion.get().configConnection(
                xmppConnectionBuilder.build(),
                extraConnectionConfig);
        // The connection is taken back from the manager, so this class shares the instance that
        // XmppListenersManager attaches its listeners to.
        mXMPPConnection = XmppConnectorManager.Companion.get().getConnector();
    }

    private boolean isIp(String str) {
        return Pattern.matches(REG, str);
    }

    public ChatDBUpdate chatDBUpdate;

    /**
     * The new helper is stored here and also handed to the service, so both keep using the same
     * object.
     */
    public void newChatDBUpdate() {
        chatDBUpdate = new ChatDBUpdate(mService, mXMPPConnection);
        setChatDBUpdate(chatDBUpdate);
        mService.setChatDBUpdate(chatDBUpdate);
    }

    public void newRosterToDb() {
        rosterToDb = new UpdateRosterToDb(mService, mXMPPConnection);
        setRosterToDb(rosterToDb);
    }

    public void newSystemMessageToDB() {
        systemMessageToDB = new SystemMessageToDB(mService);
    }

    public void newDealNewMessage() {
        dealNewMessage = new DealNewMessage(mService, getXMPPConnection(), onDownloadFinishListener);
    }

    public SendMessage sendMessage;

    public void newSendMessage() {
        sendMessage = new SendMessage(mService, mXMPPConnection);
        setSendMessage(sendMessage);
    }

    /**
     * Recreates the helper lazily if it was cleared; getSendMessage() has no such fallback and may
     * return null.
     */
    public ChatDBUpdate getChatDBUpdate() {
        if (chatDBUpdate == null) {
            newChatDBUpdate();
        }
        return chatDBUpdate;
    }

    public void setChatDBUpdate(ChatDBUpdate chatDBUpdate) {
        this.chatDBUpdate = chatDBUpdate;
    }

    public UpdateRosterToDb getRosterToDb() {
        if (rosterToDb == null) {
            newRosterToDb();
        }
        return rosterToDb;
    }

    public void setRosterToDb(UpdateRosterToDb rosterToDb) {
        this.rosterToDb = rosterToDb;
    }

    public SendMessage getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(SendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }

    /**
     * Returns whether the connection is authenticated at the end. Exceptions from connect and
     * login inside the try are only logged, and the roster, listener and presence steps below
     * still run; only exceptions thrown by those later steps reach the caller.
     */
    public boolean login(String account, String password) throws Exception {
        try {
            // An existing connection is dropped first, so connect() always opens a new stream for
            // these credentials.
            if (mXMPPConnection.isConnected()) {
                try {
                    mXMPPConnection.disconnect();
                } catch (Exception e) {
                    Log.d(TAG, "xmpp断开连接出错: " + e);
                }
            }
            // Sets the global 15 second reply timeout before connect(), so it applies to the
            // connect and login round trips that follow.
            SmackConfiguration.setDefaultPacketReplyTimeout(15000);
            mXMPPConnection.connect();
            // A failed connect is thrown here but caught by the generic handler below, which logs
            // it and lets the method carry on.
            if (!mXMPPConnection.isConnected()) {
                throw new Exception("XMPP服务器连接失败");
            }
            // A login again on this instance replaces the listener an earlier login added.
            XmppListenersManager.Companion.get().removeAllConnectListener();
            XmppListenersManager.Companion.get()
                    .addConnectListener(new ConnectionListener() {

                        @Override
                        public void connectionClosed() {

                        }

                        // The only callback with behaviour: an unexpected close disconnects the
                        // service, then either handles a login conflict or reports the failure to
                        // the service.
                        @Override
                        public void connectionClosedOnError(Exception e) {
                            e.printStackTrace();
                            // disconnect() ends in logout(), which clears mService: keep it for the report below.
                            XMPPService service = mService;
                            mService.disconnect();
                            CoreLogUtil.e(TAG,
                                    String.format("XMPP CONNECTION ERROR: %s [%s]",
                                            e.getLocalizedMessage(), e.getMessage()));
                            CoreLogUtil.e("SmackWTF",
                                    String.format("XMPP CONNECTION ERROR: %s [%s]",
                                            e.getLocalizedMessage(), e.getMessage()));
                            // A message containing "conflict" goes to the account-level conflict
                            // handling instead of the normal failure report.
                            if (e.getMessage().contains("conflict")) {
                                try {
                                    AccountUtil.loginConflict();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } else if (service != null) {
                                service.postConnectionFailed(e.getMessage());
                            }
                        }

                        @Override
                        public void reconnectingIn(int seconds) {

                        }

                        @Override
                        public void reconnectionFailed(Exception e) {
                        }

                        @Override
                        public void reconnectionSuccessful() {
                        }

                        @Override
                        public void authenticated(XMPPConnection connection, boolean resumed) {

                        }

                        @Override
                        public void connected(XMPPConnection connection) {

                        }
                    });

            // Disco, ping and receipt managers are set up before authentication, so they are
            // active from the first authenticated stanza.
            initServiceDiscovery();
            Log.e(TAG, mXMPPConnection.isAuthenticated() + "");
            // Skips login when the connection is already authenticated, which avoids a second
            // authentication on the same stream.
            if (!mXMPPConnection.isAuthenticated()) {
                mXMPPConnection.login(account, password, Resourcepart.from(XMPP_IDENTITY_NAME));
            }
        } catch (XMPPException e) {
            Log.e(TAG, "登录密码错误或登录出错: " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.e(TAG, "登录出错: " + e.getLocalizedMessage());
        }


        // Runs whether or not login succeeded; the roster and listeners are only useful on an
        // authenticated connection, and registerAllListener() itself checks for that.
        mRoster = Roster.getInstanceFor(mXMPPConnection);
        getRosterToDb().updateRosterToDb();
        registerAllListener();
        setStatusFromConfig();
        // A plain available presence is sent after the configured one from setStatusFromConfig();
        // this send is not guarded by an authentication check.
        mXMPPConnection.sendStanza(new Presence(Presence.Type.available));
        boolean isAuthenticated = mXMPPConnection.isAuthenticated();
        // mPingAlarmPendIntent was created by registerPongListener() inside registerAllListener()
        // on this same authenticated path, so the heartbeat starts with a valid intent.
        if (isAuthenticated) {
            SmackConnectHelper.setPingAlarm(mAlarmManager, mPingAlarmPendIntent);
        }
        return isAuthenticated;
    }

    /**
     * Registers nothing unless authenticated. A null mService means logout() has already run, so
     * the connection is closed instead of attaching receivers to a service that is gone.
     */
    private void registerAllListener() {
        if (isAuthenticated()) {
            if (mService == null) {
                try {
                    mXMPPConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            registerPacketListener();
            registerPongListener();
            mService.rosterChanged();
        }
    }

    /**
     * The lambda is created once and reused, but it is added to the manager on every call;
     * logout() clears everything through removeAllListener().
     */
    private void initInComingListener() {
        if (this.receivedListener == null) {
            this.receivedListener = (jid, message, chat) -> dealNewMessage.dealNewMessage(message);
        }
        XmppListenersManager.Companion.get().addReceivedMessageListener(receivedListener);
    }

    /**
     * Stores each sent message that has a body in the chat table, with the recipient's short JID
     * in the peer column and the current time as the date; stanzas without a body, such as
     * receipts, are ignored.
     */
    private void initOutGoingListener() {
        sentListener = (jid, message, chat) -> {
            String body = message.getBody();
            if (body == null) {
                return;
            }
            String from = HandleToMessage.getShortJID(message.getTo().asUnescapedString());
            int msgType = HandleToMessage.getMessageType(message);
            String serviceType = HandleToMessage.getMessageServiceType(message);
            String serviceId = HandleToMessage.getMessageServiceId(message);

            chatDBUpdate.addChatMessageToDB(msgType, 1, from, body, 1, System.currentTimeMillis(), message.getPacketID(), null, null, serviceId, serviceType);
        };
        XmppListenersManager.Companion.get().addSentMsgListener(sentListener);
    }

    /**
     * Removes the previous listener first, so repeated logins leave only one listener on the
     * connection.
     */
    private void registerPacketListener() {
        if (this.mPacketListener != null) {
            this.mXMPPConnection.removeAsyncStanzaListener(this.mPacketListener);
        }

        // Admits chat messages and chat-history replies; the IQ class is only produced because of
        // the provider registered in initXmppConnection().
        OrFilter filter = new OrFilter(
                new PacketTypeFilter(Message.class),
                new PacketTypeFilter(GetChatLogsResponseIq.class)
        );
        initInComingListener();
        CoreLogUtil.d(TAG, "registerPacketListener");
        // MyPacketListener is built from this instance, so the message helper must exist before it
        // is created.
        if (dealNewMessage == null) {
            newDealNewMessage();
        }
        mPacketListener = MyPacketListener.getPacketListener(this);
        mXMPPConnection.addAsyncStanzaListener(mPacketListener, filter);
    }

    /**
     * Overwrites the message column of the system-message row whose _id is updateId with the given
     * state; if the id matches no row, nothing changes.
     */
    public void updateAddFriendInfo(long updateId, String state) {
        ContentValues values = new ContentValues();
        values.put("message", state);
        mContentResolver.update(SystemMessageProvider.CONTENT_URI,
                values,
                "_id = ?",
                new String[]{String.valueOf(updateId)});
    }

    /**
     * Clears any ping ID left from an earlier session, because a stale ID would make
     * sendServerPing() skip forever.
     */
    private void registerPongListener() {
        mPingID = null;
        if (mPongListener != null) {
            mXMPPConnection.removeAsyncStanzaListener(mPongListener);
        }

        // Listens to every IQ but acts only on the reply whose ID matches mPingID. For example, a
        // pong 1500 ms after the send logs "1.500s", clears the ID, cancels the timeout alarm and,
        // on API 19 and above only, arms the next ping.
        mPongListener = (packet) -> {
            if (packet == null) {
                return;
            }
            if (packet.getPacketID().equals(mPingID)) {
                Log.i(TAG, String.format("Ping: server latency %1.3fs",
                        (System.currentTimeMillis() - mPingTimestamp) / 1000.0));
                mPingID = null;
                mAlarmManager.cancel(mPongTimeoutAlarmPendIntent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    SmackConnectHelper.setPingAlarm(mAlarmManager, mPingAlarmPendIntent);
                }
            }
        };
        mXMPPConnection.addAsyncStanzaListener(mPongListener, new PacketTypeFilter(IQ.class));

        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for the same action, so alarms set
        // before a re-login still match the ones logout() cancels.
        mPingAlarmPendIntent = PendingIntent.getBroadcast(mService.getApplicationContext(), 0,
                mPingAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mPongTimeoutAlarmPendIntent = PendingIntent.getBroadcast(
                mService.getApplicationContext(), 0, mPongTimeoutAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Receivers are registered on the service at runtime and logout() unregisters them; they
        // only live while the service does.
        mService.registerReceiver(mPingAlarmReceiver, new IntentFilter(SmackConnectHelper.PING_ALARM));
        mService.registerReceiver(mPongTimeoutAlarmReceiver, new IntentFilter(SmackConnectHelper.PONG_TIMEOUT_ALARM));
    }

    private void initServiceDiscovery() {
        ServiceDiscoveryManager sdm = ServiceDiscoveryManager
                .getInstanceFor(mXMPPConnection);
        if (sdm == null)
            sdm = ServiceDiscoveryManager.getInstanceFor(mXMPPConnection);
        // Advertises disco#info support, so the server and peers can query this client's features.
        sdm.addFeature("http://jabber.org/protocol/disco#info");
        PingManager pingManager = PingManager.getInstanceFor(mXMPPConnection);
        pingManager.setPingInterval(10 * 1000);
        DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(mXMPPConnection);
        dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
    }

    /**
     * Sends an available presence with a fixed status text and priority 1, only when connected and
     * authenticated; send errors are printed and swallowed.
     */
    public void setStatusFromConfig() {
        if (isAuthenticated()) {
            try {
                Presence presence = new Presence(Presence.Type.available);
                Presence.Mode mode = Presence.Mode.available;
                presence.setMode(mode);
                presence.setStatus("在线");
                presence.setPriority(1);
                mXMPPConnection.sendStanza(presence);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Requires both a live socket and authentication; a null connection counts as not
     * authenticated instead of throwing.
     */
    public boolean isAuthenticated() {
        if (mXMPPConnection != null) {
            Log.d(getClass().getName(), mXMPPConnection.toString());
            return mXMPPConnection.isConnected() && mXMPPConnection.isAuthenticated();
        }
        return false;
    }

    /**
     * Sizes the buffer from file.length() and makes a single read; any other count raises
     * IOException, and the stream is closed in every case.
     */
    private static byte[] getFileBytes(File file) throws IOException {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            int bytes = (int) file.length();
            byte[] buffer = new byte[bytes];
            int readBytes = bis.read(buffer);
            if (readBytes != buffer.length) {
                throw new IOException("Entire file not read");
            }
            return buffer;
        } finally {
            if (bis != null) {
                bis.close();
            }
        }
    }

    /**
     * Allows at most one outstanding ping. The pong listener clears mPingID when the reply
     * arrives. Otherwise the timeout alarm set here fires and PongTimeoutAlarmReceiver logs out.
     * The timeout alarm is armed before the send, so a pong that comes back at once still finds
     * it to cancel.
     */
    public void sendServerPing() {
        if (mPingID != null) {
            Log.d(TAG, "上一次ping服务器还未回应，上次的pingID： " + mPingID);
            return;
        }

        Ping ping = new Ping();
        ping.setType(IQ.Type.get);
        // Addressed to the service domain, so the server itself answers, not a contact.
        ping.setTo(mXMPPConnection.getXMPPServiceDomain().asDomainBareJid());

        mPingID = ping.getPacketID();
        mPingTimestamp = System.currentTimeMillis();
        Log.d(TAG, "发送ping心跳，ID:" + mPingID);
        try {
            // 设置ping返回超时断开连接
            SmackConnectHelper.setPongTimeOutAlarm(mAlarmManager, mPongTimeoutAlarmPendIntent);
            mXMPPConnection.sendStanza(ping);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when no pong arrived in time. The failure is reported before logout() because logout()
     * sets mService to null.
     */
    private class PongTimeoutAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent i) {
            Log.i(TAG, "Ping: timeout for " + mPingID);
            mService.postConnectionFailed("pong timeout");
            logout();
        }
    }

    /**
     * Returns the roster nickname when there is a non-empty one; otherwise, or if the string
     * cannot be parsed as a JID, it returns the input unchanged. mRoster is only set by login().
     */
    public String getNameForJID(String jid) {
        try {
            BareJid entityBareJid = JidCreate.bareFrom(jid);

            if (mRoster.getEntry(entityBareJid) != null && mRoster.getEntry(entityBareJid).getName() != null
                    && mRoster.getEntry(entityBareJid).getName().length() > 0) {
                return mRoster.getEntry(entityBareJid).getName();
            } else {
                return jid;
            }
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        return jid;
    }

    /**
     * Heartbeat statistics used only for logging: count is the number of authenticated alarms,
     * time1 the time of the first, time2 the latest.
     */
    int count = 0;
    long time1, time2;

    private class PingAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logs the values from before this alarm's update. With a first alarm at 0 s and a
            // second at 300 s, the third alarm logs count 2 and a duration of 300 seconds.
            Log.i(TAG, "触发心跳包" + count + ", 持续时间:" + (time2 - time1) / 1000 + "秒, action = " + intent.getAction());

            // Pings only on an authenticated connection, so alarms that fire after a drop do
            // nothing but log.
            if (getXMPPConnection().isAuthenticated()) {
                count++;
                time2 = System.currentTimeMillis();
                if (1 == count) {
                    time1 = time2;
                }
                sendServerPing();
            } else {
                Log.d(TAG, "Ping: alarm received, but not auth to server.");
            }
        }
    }

    /**
     * Sends a history request built from the conversation list, a time bound and a before flag; no
     * result is returned, and replies come back later as GetChatLogsResponseIq stanzas admitted by
     * the packet filter.
     */
    public void GetChatLogs(ArrayList<HashMap<String, Object>> conversations, String from, String before, String serviceId, String serviceType) {
        try {
            Log.i(TAG, "获取聊天记录请求(一对一聊天)：" + conversations);
            GetHistoryLogIq.Builder builder = new GetHistoryLogIq.Builder();
            builder.setArrayList(conversations)
                    .setLastTime(from)
                    .setBeforeFlag(before)
                    .setServiceId(serviceId)
                    .setServiceType(serviceType);
            getXMPPConnection().sendStanza(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a history reply into chat rows and bulk-inserts them. An empty or null list posts
     * GetChatLogIsNullEvent so the UI can stop waiting, and nothing is written.
     */
    public void dealGetChatLogsResponse(GetChatLogsResponseIq iq) {
        if (dealNewMessage == null) {
            newDealNewMessage();
        }
        List<ContentValues> list = dealNewMessage.dealGetChatLogsResponse(iq, onDownloadFinishListenerString);
        if (list == null || list.size() == 0) {
            EventBus.getDefault().post(new GetChatLogIsNullEvent());
            return;
        }

        ContentValues[] eachConversationMessage = list.toArray(new ContentValues[list.size()]);
        mContentResolver.bulkInsert(ChatProvider.CONTENT_URI, eachConversationMessage);

        // Only the first row of the batch is used to update the contact list; the rest are only
        // inserted.
        ContentValues contentValues = eachConversationMessage[0];

        String serviceId = contentValues.getAsString("service_id");
        String serviceType = contentValues.getAsString("service_type");
        String jid = contentValues.getAsString("jid");
        String message = contentValues.getAsString("message");
        int type = contentValues.getAsInteger("type");
        long date = contentValues.getAsLong("date");

        // Empty service id or type become "0", so the contact lookup and insert use the same key
        // the contact rows are stored under.
        if (TextUtils.isEmpty(serviceId)) {
            serviceId = "0";
        }
        if (TextUtils.isEmpty(serviceType)) {
            serviceType = "0";
        }

        String roomJid = contentValues.getAsString("room_jid");

        // Only one-to-one conversations update the contact list
        if (TextUtils.isEmpty(roomJid)) {

            Cursor cursor = mContentResolver.query(ContactProvider.CONTENT_URI,
                    new String[]{"jid", "last_date"},
                    "jid=? AND service_id=?",
                    new String[]{jid, serviceId},
                    null);

            if (cursor != null) {
                // No contact row for this jid and service: one is created from the first message.
                // Otherwise the last message is replaced only if strictly newer; with a stored
                // last_date of 1000, a date of 2000 updates it and a date of 500 or 1000 does not.
                if (cursor.getCount() == 0) {
                    ContentValues values = getChatDBUpdate().getAddContactValue(mService, jid, serviceId, serviceType, message, date);
                    ChatMessageHelper.addContactIfNotExist(mService, jid, serviceId, values);
                } else {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast() && date > cursor.getLong(cursor.getColumnIndex("last_date"))) {
                        getChatDBUpdate().updateLastMessage(jid, serviceId, type, message, date, -1);
                    }
                }
                cursor.close();
            }
        }
    }

    /**
     * Sends unavailable presence if authenticated, then detaches every listener, alarm and
     * receiver this class set up. If any step throws, the remaining removals are skipped, mService
     * is kept and false is returned.
     */
    public boolean logout() {
        Log.d(TAG, "注销登录……");
        try {
            if (mXMPPConnection.isAuthenticated()) {
                Presence presence = new Presence(Presence.Type.unavailable);
                mXMPPConnection.sendStanza(presence);
            }

            mRoster.removeRosterListener(mRosterListener);
            mXMPPConnection.removeAsyncStanzaListener(mPacketListener);
            mXMPPConnection.removePacketSendingListener(presenceListener);
            mXMPPConnection.removeAsyncStanzaListener(mPongListener);

            mAlarmManager.cancel(mPingAlarmPendIntent);
            mAlarmManager.cancel(mPongTimeoutAlarmPendIntent);
            mService.unregisterReceiver(mPingAlarmReceiver);
            mService.unregisterReceiver(mPongTimeoutAlarmReceiver);

            /** 移除XMPP消息监听 */
            XmppListenersManager.Companion.get().removeAllListener();

        } catch (Exception e) {
            CoreLogUtil.e(TAG, "注销登录出错！" + e.toString());
            e.printStackTrace();
            return false;
        }

        // disconnect() runs on its own thread and the method returns true before it finishes, so
        // the caller never waits on the network.
        if (mXMPPConnection.isConnected()) {
            // Run disconnect in a separate thread.
            new Thread() {
                @Override
                public void run() {
                    Log.d(TAG, "断开服务器线程启动");
                    try {
                        mXMPPConnection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "断开服务器线程结束");
                }
            }.start();
        }
        // Clearing the service reference makes a later registerAllListener() close the connection
        // instead of registering receivers.
        mService = null;
        return true;
    }

    public void setStatusOffline() {
    }

    /**
     * Broadcasts an available presence that carries the new avatar file name under
     * UPDATE_AVATAR_PROPERTY, so contacts receiving the presence can refresh it; send failures are
     * only printed.
     */
    public void sendAvatarUpdatePresence(String fileName) {
        Presence presencePacket = new Presence(Presence.Type.available);
        PropertyExtension extension = new PropertyExtension();
        extension.setKeyValuePair(UPDATE_AVATAR_PROPERTY, fileName);
        presencePacket.addExtension(extension);
        try {
            mXMPPConnection.sendStanza(presencePacket);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
