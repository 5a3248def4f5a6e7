package cn.sytalor.south.module.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.sytalor.pharmacist.AppTestBase;
import cn.sytalor.south.module.chat.db.ChatProvider;
import cn.sytalor.south.module.chat.services.XMPPService;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.ExternalResource;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.xmpp.ChatServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Chat tests: each test gets a fresh chat server (Prosody, stubs/xmpp) with the stand-in back
 * end's accounts, the back end's XMPP port and system-message endpoint pointed at it, the app's
 * services hosted (SystemHost) and TLS off through the app's own setting xmpp_ssl.
 */
public abstract class ChatTestBase extends AppTestBase {
    protected ChatServer chat;
    protected SystemHost services;
    private final List<XMPPTCPConnection> clients = new ArrayList<>();

    /** Runs around AppTestBase's @Before/@After, so the back end starts with the server's settings. */
    @Rule
    public final ExternalResource chatServer = new ExternalResource() {
        @Override
        protected void before() throws Throwable {
            chat = ChatServer.start(ChatServer.defaultDir()).registerAccounts(new File("stubs/backend/data.json"));
            System.setProperty("standin.xmpp.port", String.valueOf(chat.getPort()));
            System.setProperty("standin.xmpp.push", chat.getPushUrl());
        }

        @Override
        protected void after() {
            System.clearProperty("standin.xmpp.port");
            System.clearProperty("standin.xmpp.push");
            try {
                if (services != null) services.stopAll();
                for (XMPPTCPConnection c : clients) c.disconnect();
            } finally {
                try {
                    chat.stop();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    };

    @Before
    public void hostApp() throws Exception {
        services = new SystemHost(app);
        SharedPreferenceUtil.putBoolean("xmpp_ssl", false);
        // Each provider has its own helper that creates chat.db on first open: two threads doing so
        // at once (a message arriving while a test reads) fail with "table exists". Create it here.
        app.getContentResolver().query(ChatProvider.CONTENT_URI, null, null, null, null).close();
    }

    /** As AppTestBase's, with the app's services, alarms and sounds hosted as time passes. */
    @Override
    protected void waitFor(BooleanSupplier condition, long timeoutMs) {
        super.waitFor(() -> {
            try {
                services.step();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    /** Logs in as yaoshi01 (employee_10001) and waits until the app's chat service is logged in to the server. */
    protected XMPPService loginOnline() {
        loginAs("yaoshi01", "123456");
        waitFor(() -> service() != null && service().isAuthenticated(), 20000);
        return service();
    }

    protected XMPPService service() {
        return services.get(XMPPService.class);
    }

    /** A patient's own XMPP client (Smack, outside the app), logged in as user_&lt;userId&gt;. */
    protected XMPPTCPConnection patient(String userId) throws Exception {
        String account = "user_" + userId;
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(ChatServer.HOST).setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(chat.getPort())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        clients.add(c);
        c.connect().login(account, ChatServer.password(account), Resourcepart.from("patient"));
        return c;
    }

    /** Sends a chat message as the app's clients do: jivesoftware properties type, serviceLogId, serviceType. */
    protected Message say(XMPPTCPConnection from, String toAccount, int type, String body, String orderId) throws Exception {
        Message m = new Message(JidCreate.from(toAccount + "@" + ChatServer.HOST), Message.Type.chat);
        m.setBody(body);
        JivePropertiesManager.addProperty(m, "type", String.valueOf(type));
        JivePropertiesManager.addProperty(m, "serviceLogId", orderId);
        JivePropertiesManager.addProperty(m, "serviceType", "601");
        from.sendStanza(m);
        return m;
    }

    /** The notifications shown. */
    protected List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Waits for a notification with this text; gives its title. */
    protected String notifiedTitle(String text) {
        String[] title = new String[1];
        waitFor(() -> {
            for (Notification n : notifications()) {
                if (text.equals(String.valueOf(n.extras.get(Notification.EXTRA_TEXT)))) title[0] = String.valueOf(n.extras.get(Notification.EXTRA_TITLE));
            }
            return title[0] != null;
        }, 20000);
        return title[0];
    }
}
