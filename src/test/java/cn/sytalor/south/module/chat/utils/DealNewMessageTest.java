/*
 * Checks where incoming chat traffic ends up. The sources are a patient client sending typed
 * messages, the back-end stub creating orders, and the server pushing messages with a numeric
 * subject. Each test then reads what the app wrote to its chat, contact and system-message
 * providers, which notifications it posted and which EventBus events it saw. Events subscribes to
 * the default EventBus when constructed and must be closed in finally. rows() turns a provider
 * query into one sorted string so whole tables can be compared in one assertion.
 */
package cn.sytalor.south.module.chat.utils;

import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;

import cn.sytalor.south.module.chat.ChatTestBase;
import cn.sytalor.south.module.chat.db.ChatProvider;
import cn.sytalor.south.module.chat.db.ContactProvider;
import cn.sytalor.south.module.chat.db.SystemMessageProvider;
import cn.sytalor.south.wind.lib.basic.events.DoctorReceiverOrderEvent;
import cn.sytalor.south.wind.lib.basic.events.DoctorRejectOrderEvent;
import cn.sytalor.south.wind.lib.basic.events.PayForOtherSuccessEvent;
import cn.sytalor.south.wind.lib.basic.events.RefreshRxOrderList;
import cn.sytalor.south.wind.lib.basic.util.NewOrderNotifier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DealNewMessageTest extends ChatTestBase {

    /** A patient's message is stored in chats and contacts and notified under the patient's name. */
    @Test
    public void patientMessageIsStoredAndNotified() throws Exception {
        loginOnline();
        XMPPTCPConnection patient = patient("30002");
        // A type 0 text under order IO3001 from the patient to the pharmacist account.
        say(patient, "employee_10001", 0, "药师您好，布洛芬怎么吃？", "IO3001");
        assertEquals("丽丽", notifiedTitle("药师您好，布洛芬怎么吃？"));
        // The chat row has type 0 and direction 0, which is the incoming side, and is keyed by the
        // patient's JID.
        assertEquals("[user_30002@cluster.openfire 0 0 药师您好，布洛芬怎么吃？ IO3001]", rows(ChatProvider.CONTENT_URI, "jid", "type", "direction", "message", "service_id"));
        // The first message creates one contact row, with the last message set and the unread
        // count at 1.
        assertEquals("[user_30002@cluster.openfire IO3001 药师您好，布洛芬怎么吃？ 1]", rows(ContactProvider.CONTENT_URI, "jid", "service_id", "last_message", "unread_count"));
        // A chosen-store message (type 8) with no ';' in it: stored and notified as it is.
        say(patient, "employee_10001", 8, "附近药店", "IO3001");
        assertEquals("丽丽", notifiedTitle("附近药店"));
        // The same contact row is updated rather than a second one added: the last message is
        // replaced and the unread count goes from 1 to 2.
        assertEquals("[user_30002@cluster.openfire IO3001 附近药店 2]", rows(ContactProvider.CONTENT_URI, "jid", "service_id", "last_message", "unread_count"));
    }

    /** A new prescription or consult order in the back end notifies the pharmacist with the order sound. */
    @Test
    public void newOrdersNotifyWithSound() throws Exception {
        loginOnline();
        // Registered before any order is created so no event is missed.
        Events events = new Events();
        try {
            String presId = backend.newPrescription("RX1002");
            assertEquals("新的处方订单", notifiedTitle("您有新的处方订单，请处理"));
            // The notification's content intent carries the prescription id, so tapping it opens
            // that prescription's preview.
            Intent open = shadowOf(notification("您有新的处方订单，请处理").contentIntent).getSavedIntent();
            assertEquals("cn.sytalor.pharmacist.feature.home.RxPreviewDetailActivity", open.getComponent().getClassName());
            assertEquals(presId, open.getStringExtra("presId"));
            String second = backend.newPrescription("RX1002");
            // The second order adds a second notification instead of replacing the first, so two
            // presIds are expected.
            waitFor(() -> opened("您有新的处方订单，请处理").size() == 2, 20000);
            // Compared as sets because the two notifications can be listed in either order.
            assertEquals(new HashSet<>(Arrays.asList(presId, second)), new HashSet<>(opened("您有新的处方订单，请处理")));
            assertTrue(events.of(RefreshRxOrderList.class) > 0);
            // The player is a static field, read by reflection with get(null).
            Field player = NewOrderNotifier.class.getDeclaredField("mMediaPlayer");
            player.setAccessible(true);
            assertTrue(((MediaPlayer) player.get(null)).isPlaying());

            backend.newConsultOrder("IO3001");
            assertEquals("新的咨询订单", notifiedTitle("您有新的咨询订单，请处理"));
            open = shadowOf(notification("您有新的咨询订单，请处理").contentIntent).getSavedIntent();
            assertEquals("cn.sytalor.pharmacist.feature.main.MainActivity", open.getComponent().getClassName());
            // A consult order opens the main screen with the string extra type set to "2" instead
            // of a preview screen.
            assertEquals("2", open.getStringExtra("type"));
        } finally {
            // Unregistered so this subscriber does not keep collecting events during later tests.
            events.close();
        }
    }

    /** Messages from the server by subject: stored, only posted, or dropped; plain text goes to the system messages. */
    @Test
    public void systemMessageBranches() throws Exception {
        loginOnline();
        Events events = new Events();
        try {
            chat.push("employee_10001", "600", "IO3001;601;未知");                     // unknown code: dropped
            chat.push("employee_10001", "302", "RX1001;11;T20240101");                // paid for: event only
            chat.push("employee_10001", "101", "IO3002;11;D501;a;b;c;d;e;f;g");      // accepted, service type 11: event only
            // The events are awaited first. The chat-table check below then shows that subjects
            // 600, 302 and 101 added no chat rows.
            waitFor(() -> events.of(PayForOtherSuccessEvent.class) == 1 && events.of(DoctorReceiverOrderEvent.class) == 1, 20000);

            chat.push("employee_10001", "100", "IO3001;601;请耐心等待药师接诊");        // stored and notified
            chat.push("employee_10001", "102", "IO3001;601;D501;孙医生;超时");         // rejected: event, fixed text stored
            assertEquals("系统消息", notifiedTitle("请耐心等待药师接诊"));
            chat.push("employee_10001", "1", "系统将于今晚维护");                       // plain text: a system message
            assertEquals("系统通知", notifiedTitle("系统将于今晚维护"));
            // "[100, 102]" is 10 characters long. That is the length of the sorted type column
            // once both rows, with their two three-digit types, are present.
            waitFor(() -> events.of(DoctorRejectOrderEvent.class) == 1 && rows(ChatProvider.CONTENT_URI, "type").length() == "[100, 102]".length(), 20000);
            // The 100 row is filed under the server domain. The 102 row is filed under a JID built
            // from the doctor id D501 in the push, and its text is the app's fixed wording, not
            // the pushed reason.
            assertEquals("[cluster.openfire 100 请耐心等待药师接诊 IO3001, employee_D501@cluster.openfire 102 很抱歉，医生处理超时，请重新申请开处方 IO3001]",
                    rows(ChatProvider.CONTENT_URI, "jid", "type", "message", "service_id"));
            // A subject 1 push is stored with the notification title as the system message title.
            assertEquals("[系统通知 系统将于今晚维护]", rows(SystemMessageProvider.CONTENT_URI, "title", "message"));
        } finally {
            events.close();
        }
    }

    /**
     * Returns the first notification whose text equals this text, or null. String.valueOf compares
     * CharSequence extras as text and turns a missing extra into "null".
     */
    private Notification notification(String text) {
        for (Notification n : notifications()) {
            if (text.equals(String.valueOf(n.extras.get(Notification.EXTRA_TEXT)))) return n;
        }
        return null;
    }

    /** The presId that each notification with this text opens. */
    private List<String> opened(String text) {
        List<String> ids = new ArrayList<>();
        for (Notification n : notifications()) {
            if (text.equals(String.valueOf(n.extras.get(Notification.EXTRA_TEXT)))) ids.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("presId"));
        }
        return ids;
    }

    /** The rows of a provider, as "[a b, c d]" in text order. */
    private String rows(android.net.Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        // Rows are read in _id order and then sorted at the end.
        try (Cursor c = app.getContentResolver().query(uri, columns, null, null, "_id")) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                // Each requested column is read with getString, and the values are joined with
                // single spaces.
                for (int i = 0; i < columns.length; i++) row.append(i > 0 ? " " : "").append(c.getString(i));
                rows.add(row.toString());
            }
        }
        // Sorting makes the result independent of the order the rows were stored in, which varies
        // with pool threads. For example, rows "b 1" and "a 2" give "[a 2, b 1]".
        Collections.sort(rows);
        return rows.toString();
    }

    /** Everything posted on the app's EventBus while open. */
    public static class Events implements AutoCloseable {
        /**
         * Copy-on-write because events can be posted from other threads while the test counts
         * them.
         */
        private final List<Object> posted = new CopyOnWriteArrayList<>();

        Events() {
            EventBus.getDefault().register(this);
        }

        /**
         * Subscribing to Object receives every posted event, because EventBus by default delivers
         * an event to subscribers of its supertypes.
         */
        @Subscribe
        public void on(Object event) {
            posted.add(event);
        }

        /**
         * Counts subclasses of cls as well, since the check is isInstance.
         */
        int of(Class<?> cls) {
            int n = 0;
            for (Object e : posted) if (cls.isInstance(e)) n++;
            return n;
        }

        @Override
        public void close() {
            EventBus.getDefault().unregister(this);
        }
    }
}
