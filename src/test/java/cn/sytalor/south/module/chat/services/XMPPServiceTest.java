/*
 * Drives the chat service end to end against a local XMPP server set up by ChatTestBase. Each test
 * logs in with loginOnline and then checks three things: the sessions the server reports through
 * chat.sessions(), the alarms the service has scheduled, and the screen on top. Tests move time
 * forward by firing the scheduled alarms with services.fireAlarmsWithin. They poll for results
 * with waitFor because the outcomes arrive asynchronously. chat.pause/resume and chat.stop
 * followed by a fresh start stand for a silent server and a vanished one. Two helpers read Smack's
 * private listener maps and the chat store to prove that each incoming message is handled once.
 */
package cn.sytalor.south.module.chat.services;


import android.database.Cursor;

import cn.sytalor.pharmacist.R;
import cn.sytalor.pharmacist.feature.account.LoginActivity;
import cn.sytalor.pharmacist.feature.main.MainActivity;
import cn.sytalor.pharmacist.feature.mine.SettingActivity;
import cn.sytalor.south.module.chat.ChatTestBase;
import cn.sytalor.south.module.chat.Smack;
import cn.sytalor.south.module.chat.db.ChatProvider;
import cn.sytalor.south.module.chat.utils.SmackConnectHelper;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.junit.Test;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.xmpp.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class XMPPServiceTest extends ChatTestBase {

    /**
     * Full JID of the app's session on the server, made of the account and the resource yyy_d.
     * Tests look for it in the server's session list to tell a live login from a finished one.
     */
    private static final String SESSION = "employee_10001@cluster.openfire/yyy_d";

    /** Login starts the service in the foreground, online on the server; the main screen binds it; logout ends it. */
    @Test
    public void loginGoesOnlineAndLogoutStops() throws Exception {
        XMPPService service = loginOnline();
        // A recorded foreground notification shows the service was put in the foreground, not
        // merely created.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        String sessions = chat.sessions();
        // Passing the session dump as the message prints the whole list if the check fails.
        assertTrue(sessions, sessions.contains(SESSION) && sessions.contains("online"));
        open(MainActivity.class);
        // Exactly one bound connection: opening the main screen binds the service once, not once
        // per component.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        SettingActivity setting = open(SettingActivity.class);
        setting.findViewById(R.id.tvExitLogin).performClick();
        // Confirms the logout dialog; logout only runs after this positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        // Logout has to do both things: return to the login screen and leave no running service
        // instance (service() is null).
        waitFor(() -> screens.current.get() instanceof LoginActivity && service() == null, 10000);
        // The server drops the session on its own schedule, so this is polled separately from the
        // app-side checks.
        waitFor(() -> !sessionsContain(SESSION), 10000);
    }

    /** The same account logging in elsewhere (resource yyy_d, as the app does) logs the app out. */
    @Test
    public void secondLoginElsewhereLogsOut() throws Exception {
        loginOnline();
        open(MainActivity.class);
        // A second client on the same local port over plain TCP with no TLS. It logs in with the
        // same account and the same resource, so its full JID equals SESSION.
        XMPPTCPConnection other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(ChatServer.HOST).setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(chat.getPort())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        other.connect().login("employee_10001", ChatServer.password("employee_10001"), Resourcepart.from("yyy_d"));
        try {
            // The app reacts to losing its session by showing this toast, then leaving for the
            // login screen with the login flag cleared.
            waitFor(() -> "当前账号已在其他地方登录".equals(ShadowToast.getTextOfLatestToast()), 10000);
            waitFor(() -> screens.current.get() instanceof LoginActivity, 10000);
            assertFalse(SharedPreferenceUtil.isLogin());
            waitFor(() -> service() == null, 10000);
            // The other client is still authenticated, so the app did not take the session back
            // after being pushed out.
            assertTrue(other.isAuthenticated());
        } finally {
            // Disconnected in finally so the extra session cannot outlive a failed assertion and
            // reach the next test.
            other.disconnect();
        }
    }

    /** Each ping alarm pings the server; an answer re-arms it, no answer in 15 s logs out and the reconnect alarm logs in again. */
    @Test
    public void keepAliveAndReconnect() throws Exception {
        XMPPService service = loginOnline();
        // The service arms the ping alarm only after the login completes.
        waitFor(() -> has(SmackConnectHelper.PING_ALARM), 10000);
        services.fireAlarmsWithin(60000);  // the ping, 30-60 s on
        // A re-armed ping with no pending pong-timeout alarm means the pong arrived and cleared
        // the timeout.
        waitFor(() -> has(SmackConnectHelper.PING_ALARM) && !has(SmackConnectHelper.PONG_TIMEOUT_ALARM), 10000);  // the pong

        List<String> statuses = new CopyOnWriteArrayList<>();
        // Records "status reason" strings. The list is copy-on-write because the callback fires
        // off the test thread while waitFor reads it.
        service.registerConnectionStatusCallback((status, reason) -> statuses.add(status + " " + reason));
        // From here the server stops answering, so the next ping gets no pong.
        chat.pause();
        try {
            services.fireAlarmsWithin(60000);
            waitFor(() -> has(SmackConnectHelper.PONG_TIMEOUT_ALARM), 10000);
            services.fireAlarmsWithin(15000);  // no pong in 15 s
            waitFor(() -> has(SmackConnectHelper.RECONNECT_ALARM), 10000);
            // At this point exactly one status has been reported: -1 with the reason "pong
            // timeout".
            assertEquals("[-1 pong timeout]", statuses.toString());
        } finally {
            // Resumed in finally so a failed check cannot leave the server silent for the
            // reconnect below or for later tests.
            chat.resume();
        }
        services.fireAlarmsWithin(10000);  // the reconnect, 10 s on
        // The reconnect reports two more statuses with empty reasons. status + " " + "" gives "1 "
        // and "0 ", which is why the expected text has a space before each comma.
        waitFor(() -> statuses.size() == 3, 20000);
        assertEquals("[-1 pong timeout, 1 , 0 ]", statuses.toString());
        waitFor(() -> sessionsContain(SESSION), 10000);
    }

    /** The server going away and coming back: the service logs in again as the reconnect alarm comes. */
    @Test
    public void reconnectsAfterServerRestart() throws Exception {
        XMPPService service = loginOnline();
        chat.stop();
        // Restarted on the same XMPP and HTTP ports with the accounts registered again from the
        // stub data, so the app's stored host and credentials still work.
        chat = ChatServer.start(ChatServer.defaultDir(), chat.getPort(), chat.getHttpPort()).registerAccounts(new java.io.File("stubs/backend/data.json"));
        // First the service must notice the drop; only then is the reconnect awaited, allowing up
        // to 60 s for the reconnect alarm.
        waitFor(() -> !service.isAuthenticated(), 10000);
        waitFor(service::isAuthenticated, 60000);
        assertTrue(chat.sessions().contains(SESSION));
    }

    /** Sends and a second login add no listener to the connection, so each message is handled once; logout takes the app's off, and a login after it closes the connection again. */
    @Test
    public void listenersAreAddedOnce() throws Exception {
        // Two sends and then a second login on the same Smack instance are the calls that could
        // add listeners again.
        Smack smack = loginOnline().getSmack();
        XMPPConnection connection = smack.getXMPPConnection();
        smack.getSendMessage().sendTextMessage("user_30002@cluster.openfire", "您好", null, null, 0, null, "601", "IO3001");
        smack.getSendMessage().sendTextMessage("user_30002@cluster.openfire", "请稍等", null, null, 0, null, "601", "IO3001");
        // A second login on an already connected instance must still succeed.
        assertTrue(smack.login("employee_10001", ChatServer.password("employee_10001")));
        assertEquals(1, listeners(connection, "sendListeners"));
        assertEquals(2, listeners(connection, "asyncRecvListeners"));  // the messages' and the pong's
        // Two server pushes with subject 100. A duplicated receive listener would store each of
        // them twice.
        chat.push("employee_10001", "100", "IO3001;601;请耐心等待药师接诊");
        chat.push("employee_10001", "100", "IO3002;601;药师马上就到");
        waitFor(() -> stored("请耐心等待药师接诊") == 1 && stored("药师马上就到") == 1, 20000);  // handled on pool threads, in any order

        // Logout must remove the app's receive listeners, so the count below drops from 2 to 0.
        assertTrue(smack.logout());
        assertEquals(0, listeners(connection, "asyncRecvListeners"));
        waitFor(() -> !connection.isConnected(), 10000);
        try {
            // With the service gone, a login on the closed connection must throw
            // NotConnectedException rather than reopen it.
            smack.login("employee_10001", ChatServer.password("employee_10001"));
            fail("logged in with no service");
        } catch (SmackException.NotConnectedException expected) {
            assertFalse(connection.isConnected());
        }
    }

    /** The app's own listeners in one of the connection's listener maps (Smack adds and drops its own as it goes). */
    private static int listeners(XMPPConnection connection, String field) throws Exception {
        // The maps are private fields declared on AbstractXMPPConnection, so they are read by
        // reflection. Listeners are their keys.
        Field map = AbstractXMPPConnection.class.getDeclaredField(field);
        map.setAccessible(true);
        Map<?, ?> listeners = (Map<?, ?>) map.get(connection);
        int n = 0;
        // Holds the map's monitor while walking its keys, so writers that lock the same map cannot
        // change it mid-walk.
        synchronized (listeners) {
            for (Object listener : listeners.keySet()) {
                // Counts only classes in the app's package. Lambdas and anonymous classes count
                // too, because their generated names keep the package prefix.
                if (listener.getClass().getName().startsWith("cn.sytalor.")) n++;
            }
        }
        return n;
    }

    private int stored(String message) {
        // Counts rows in the chat store whose message column equals the text exactly. A count of 1
        // means the message was stored once.
        try (Cursor c = app.getContentResolver().query(ChatProvider.CONTENT_URI, null, "message=?", new String[]{message}, null)) {
            return c.getCount();
        }
    }

    private boolean has(String action) {
        // Checks every shadow alarm manager the services use, matching on the action of the intent
        // saved in each pending alarm.
        for (ShadowAlarmManager alarms : services.alarmManagers()) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return true;
            }
        }
        return false;
    }

    private boolean sessionsContain(String jid) {
        try {
            return chat.sessions().contains(jid);
        } catch (Exception e) {
            // Rethrown unchecked so the check can be used inside waitFor lambdas.
            throw new RuntimeException(e);
        }
    }
}
