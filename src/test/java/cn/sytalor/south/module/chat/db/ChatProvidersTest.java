/*
 * Drives the chat database's content providers through the app's ContentResolver, switching the
 * XMPP_ACCOUNT preference to act as one account or another. One test runs each listed table
 * through insert, reads and changes by another account, changes by its own account, rejection of a
 * missing column, and delete. Another covers the chat table's packet_id and group_by paths and
 * read marking. A third hand-builds a version 2 chat.db and checks that the first provider open
 * adds later columns. insertChat and only are shared helpers that write a minimal chat row and
 * read one column of at most one row.
 */
package cn.sytalor.south.module.chat.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.sytalor.south.module.chat.utils.ChatMessageHelper;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The seven providers of chat.db, as ChatDatabaseHelper's rules make them: each account sees and changes its own rows only. */
@RunWith(RobolectricTestRunner.class)
public class ChatProvidersTest {
    /**
     * Taken from the Robolectric application of each test instance, so every test starts on that
     * test's own database.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** Every table: the insert takes the account, required columns are enforced, other accounts neither see nor change the row. */
    @Test
    public void everyTableKeepsToItsAccount() {
        // Each entry is a provider uri followed by its required columns; table[1] is the column
        // the updates change and the missing-column check drops.
        Object[][] tables = {
                {ChatProvider.CONTENT_URI, "jid", "type", "date", "direction", "message"},
                {ContactProvider.CONTENT_URI, "jid", "alias", "status_mode", "status_message", "group_name", "service_id", "service_type"},
                {ChatRoomProvider.CONTENT_URI, "jid", "name"},
                {ChatRoomContactProvider.CONTENT_URI, "jid", "alias"},
                {GroupProvider.CONTENT_URI, "group_name"},
                {MultiUserChatProvider.CONTENT_URI, "jid", "type", "date", "direction", "message", "room_name"},
                {SystemMessageProvider.CONTENT_URI, "message", "type", "date"},
        };
        for (Object[] table : tables) {
            Uri uri = (Uri) table[0];
            ContentValues values = new ContentValues();
            for (int i = 1; i < table.length; i++) values.put((String) table[i], "1");
            // A foreign user_id is passed on purpose: the check below expects employee_10001, so
            // the insert replaces it with the current account.
            values.put("user_id", "someone_else");
            // The providers read the account from this preference on each call, so changing it
            // between calls switches the user.
            SharedPreferenceUtil.putString("XMPP_ACCOUNT", "employee_10001");
            Uri row = resolver.insert(uri, values);
            assertEquals(uri + " rows", "employee_10001", only(uri, "user_id"));

            SharedPreferenceUtil.putString("XMPP_ACCOUNT", "employee_10002");
            // null from only means the other account's query returns no rows at all.
            assertEquals(uri + " seen by another", null, only(uri, "user_id"));
            ContentValues change = new ContentValues();
            change.put((String) table[1], "2");
            assertEquals(uri + " changed by another", 0, resolver.update(uri, change, null, null));
            // The row uri returned by the insert is refused to the other account just as the table
            // uri is.
            assertEquals(row + " changed by another", 0, resolver.update(row, change, null, null));
            assertEquals(uri + " deleted by another", 0, resolver.delete(uri, null, null));

            SharedPreferenceUtil.putString("XMPP_ACCOUNT", "employee_10001");
            // Exactly one row changes, since this table holds only the row inserted above.
            assertEquals(1, resolver.update(uri, change, null, null));
            assertEquals("2", only(uri, (String) table[1]));
            // The row's own uri keeps the caller's condition and its arguments.
            assertEquals(row + " where not holding", 0, resolver.update(row, change, table[1] + "=?", new String[]{"1"}));
            assertEquals(row + " where holding", 1, resolver.update(row, change, table[1] + "=?", new String[]{"2"}));
            // values still holds the other required columns, so the insert fails only on table[1],
            // and the message must name that column.
            values.remove((String) table[1]);
            try {
                resolver.insert(uri, values);
                fail(uri + " took a row without " + table[1]);
            } catch (IllegalArgumentException expected) {
                assertEquals("Missing column: " + table[1], expected.getMessage());
            }
            // Deletes the row so the table is empty again and only returns null.
            assertEquals(1, resolver.delete(uri, null, null));
            assertEquals(null, only(uri, "user_id"));
        }
    }

    /** The chat paths the chat screen reads: by packet id, grouped by a column, oldest first. */
    @Test
    public void chatPaths() {
        SharedPreferenceUtil.putString("XMPP_ACCOUNT", "employee_10001");
        // Dates 300, 100 and 200 are inserted out of order to show the default sort.
        insertChat("p1", "user_1@cluster.openfire", 300);
        insertChat("p2", "user_2@cluster.openfire", 100);
        insertChat("p3", "user_1@cluster.openfire", 200);
        try (Cursor c = resolver.query(ChatProvider.CONTENT_URI, new String[]{"packet_id"}, null, null, null)) {
            StringBuilder order = new StringBuilder();
            while (c.moveToNext()) order.append(c.getString(0));
            // No sort order is passed, yet the rows come back p2, p3, p1: ascending by date,
            // oldest first.
            assertEquals("p2p3p1", order.toString());
        }
        assertEquals("user_2@cluster.openfire", only(Uri.withAppendedPath(ChatProvider.CONTENT_URI, "packet_id/p2"), "jid"));
        ContentValues delivered = new ContentValues();
        delivered.put("delivery_status", 2);
        assertEquals(1, resolver.update(Uri.withAppendedPath(ChatProvider.CONTENT_URI, "packet_id/p2"), delivered, null, null));
        assertEquals("2", only(Uri.withAppendedPath(ChatProvider.CONTENT_URI, "packet_id/p2"), "delivery_status"));
        delivered.put("delivery_status", 3);
        // delivery_status is 2, not 0, so the condition fails, no row changes and the value stays
        // 2.
        assertEquals(0, resolver.update(Uri.withAppendedPath(ChatProvider.CONTENT_URI, "packet_id/p2"), delivered, "delivery_status=?", new String[]{"0"}));
        assertEquals("2", only(Uri.withAppendedPath(ChatProvider.CONTENT_URI, "packet_id/p2"), "delivery_status"));
        try (Cursor c = resolver.query(Uri.withAppendedPath(ChatProvider.CONTENT_URI, "group_by/jid"), new String[]{"jid", "count(*)"}, null, null, "jid")) {
            c.moveToFirst();
            // user_1 has p1 and p3, and user_2 has p2, so there are two groups; sorted by jid,
            // user_1 comes first with count 2.
            assertEquals(2, c.getCount());
            assertEquals(2, c.getInt(1));
        }
        // The chat screen opened with no order marks the messages of the partner read.
        insertChat("p4", "user_3@cluster.openfire", 400);
        ContentValues noOrder = new ContentValues();
        // Sets service_id to "0" so that the row counts as a chat with no order.
        noOrder.put("service_id", "0");
        resolver.update(Uri.withAppendedPath(ChatProvider.CONTENT_URI, "packet_id/p4"), noOrder, null, null);
        ChatMessageHelper.markAsRead(RuntimeEnvironment.getApplication(), false, "user_3@cluster.openfire", null);
        // markAsRead sets delivery_status to 1 on the partner's row.
        assertEquals("1", only(Uri.withAppendedPath(ChatProvider.CONTENT_URI, "packet_id/p4"), "delivery_status"));
    }

    /** A chat.db left at version 2 by an older install gets the later columns on its first open. */
    @Test
    public void upgradesFromVersion2() {
        // The file is written before any provider opens it, with a schema that lacks service_id,
        // unread_count, patient_info_state and service_type.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("chat.db");
        file.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            db.execSQL("CREATE TABLE chats (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, jid TEXT, type INTEGER, date INTEGER,"
                    + " direction INTEGER, message TEXT, delivery_status INTEGER, room_name TEXT, room_jid TEXT, voice_status INTEGER default '0', packet_id TEXT)");
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, jid TEXT, alias TEXT, status_mode INTEGER,"
                    + " status_message TEXT, last_message TEXT, last_date INTEGER, avatar_url TEXT, group_name TEXT)");
            db.execSQL("INSERT INTO contacts (user_id, jid) VALUES ('employee_10001', 'user_1@cluster.openfire')");
            // Version 2 makes the helper's first open run its upgrade path rather than create the
            // tables anew.
            db.setVersion(2);
        }
        SharedPreferenceUtil.putString("XMPP_ACCOUNT", "employee_10001");
        // This query opens the database and triggers the upgrade; the existing contact row reads
        // "0" in the added columns.
        assertEquals("0", only(ContactProvider.CONTENT_URI, "service_id"));
        assertEquals("0", only(ContactProvider.CONTENT_URI, "unread_count"));
        assertEquals("0", only(ContactProvider.CONTENT_URI, "patient_info_state"));
        insertChat("p1", "user_1@cluster.openfire", 100);
        // The chats table gains service_type too, and a new row gets "0" by default.
        assertEquals("0", only(ChatProvider.CONTENT_URI, "service_type"));
    }

    /**
     * Fills the columns the chat table requires plus packet_id, which the packet_id path looks up;
     * the provider adds user_id.
     */
    private void insertChat(String packetId, String jid, long date) {
        ContentValues v = new ContentValues();
        v.put("packet_id", packetId);
        v.put("jid", jid);
        v.put("type", 0);
        v.put("date", date);
        v.put("direction", 0);
        v.put("message", "m");
        resolver.insert(ChatProvider.CONTENT_URI, v);
    }

    /** The column of the single row the uri gives the current account, or null with none. */
    private String only(Uri uri, String column) {
        try (Cursor c = resolver.query(uri, new String[]{column}, null, null, null)) {
            // Fails when more than one row matches and returns null when none does.
            if (c.getCount() > 1) fail(uri + ": " + c.getCount() + " rows");
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
