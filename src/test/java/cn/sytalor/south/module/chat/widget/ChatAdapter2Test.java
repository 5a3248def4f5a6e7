/*
 * Renders a chat screen over a hand-filled chat store and checks the list adapter row by row. The
 * test writes one row per message kind straight through ChatDBUpdate. It opens ChatActivity for
 * the same order and waits for the adapter to hold every row. It then uses assertRow, texts and
 * find to check each row's view type, item view and visible text. It also passes old views back
 * into getView as recycled views, clicks a voice clip that the shadow player refuses to prepare,
 * and taps the retry icon of an unsent message, which a patient client then receives. closeChat
 * tears the screen down after each test.
 */
package cn.sytalor.south.module.chat.widget;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalor.south.module.chat.ChatTestBase;
import cn.sytalor.south.module.chat.R;
import cn.sytalor.south.module.chat.db.ChatDBUpdate;
import cn.sytalor.south.module.chat.db.ChatProvider;
import cn.sytalor.south.module.chat.feature.ChatActivity;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChatAdapter2Test extends ChatTestBase {

    /**
     * Must equal the keyOrderId extra and the order id of every stored row, or the screen would
     * load none of them.
     */
    private static final String ORDER = "IO3002";
    private static final String PATIENT = "user_30001@cluster.openfire";
    /**
     * Expected return values of getItemViewType.
     */
    private static final int LEFT = 0, RIGHT = 1, SYSTEM = 2;

    /**
     * Each kind of row the store holds gets its side (left: the patient's, right: the pharmacist's, centre: system
     * rows) and its item view; a recycled row view takes on only its new row's card and listeners; a voice clip that
     * cannot be played frees the player; a send still pending after 10 s shows the retry icon, and a tap on it sends it again.
     */
    @Test
    public void rowsByMessageType() throws Exception {
        loginOnline();
        List<Message> inbox = new CopyOnWriteArrayList<>();
        // The patient client records what reaches it, so the resent message can be seen arriving.
        ChatManager.getInstanceFor(patient("30001")).addIncomingListener((from, m, c) -> inbox.add(m));
        ChatDBUpdate store = service().getChatDBUpdate();
        // Starting an hour back and adding 2 minutes per row puts all 16 rows in the past. Row 13,
        // for example, lands 28 minutes after the start, about 32 minutes ago, well past the 10 s
        // pending limit.
        long t = System.currentTimeMillis() - 60 * 60000;
        // A Base64 JSON commodity card. Row 6 is expected to show the name field from it.
        String card = Base64.encodeToString("{\"id\":\"G5001\",\"name\":\"布洛芬缓释胶囊\",\"label\":\"OTC\"}".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        String rx = "RX1001;601;10001;IO3002;1;http://127.0.0.1/qr.png";
        String complaint = Base64.encodeToString("头晕".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        File corrupt = new File(app.getCacheDir(), "corrupt.amr");
        // A three-byte file registered with ShadowMediaPlayer to throw an IOException when used as
        // a data source, so playing row 15 fails.
        Files.write(corrupt.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addException(DataSource.toDataSource(corrupt.getPath()), new IOException("cannot prepare"));
        // The array index is also the list position checked below, so the order of entries
        // matters.
        Object[][] rows = {
                // type, direction, message, delivery status
                {100, 0, "药师已接诊，请描述您的问题", 0},
                {0, 0, "您好，我血压有点高", 0},
                {1, 0, "/data/v1.amr;http://127.0.0.1/v1.amr;7", 0},
                {2, 0, "http://127.0.0.1/t.png;http://127.0.0.1/o.png", 0},
                {0, 1, "请问在吃什么药？", 2},
                {1, 1, "/data/v2.amr;4", 2},
                {66, 1, card, 2},
                {-1, 0, "以下为新消息", 0},
                {500, 0, "处方审核通过", 0},
                {502, 0, "剂量超出常规用量", 0},
                {200, 0, rx, 0},
                {203, 0, rx, 0},
                {104, 0, "问诊结束，谢谢您的问诊", 0},
                {0, 1, "还在吗？", 0},
                {156, 0, "王建国;1;58;" + complaint, 0},
                {1, 0, corrupt.getPath() + ";http://127.0.0.1/corrupt.amr;3", 0},
        };
        for (Object[] r : rows) {
            t += 2 * 60000;
            // A fresh Message supplies a distinct stanza id for each stored row.
            store.addChatMessageToDB((Integer) r[0], (Integer) r[1], PATIENT, (String) r[2], (Integer) r[3], t,
                    new Message().getStanzaId(), null, null, ORDER, "601");
        }

        ChatActivity aty = (ChatActivity) screens.start(new Intent(app, ChatActivity.class).putExtra("keyOrderId", ORDER));
        // Kept so closeChat can destroy the screen after the test.
        chatScreen = screens.current;
        ListView list = aty.findViewById(R.id.chat_message_listView);
        // The adapter loads asynchronously, so this waits until its count reaches all 16 rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows.length, 20000);

        assertRow(list, 0, SYSTEM, null, "药师已接诊，请描述您的问题");
        assertRow(list, 1, LEFT, ChatItemLayout_NormalMsg.class, "您好，我血压有点高");
        // The last field of a voice row, 7, is shown as 7", and the unread dot is visible on this
        // incoming clip.
        View voice = assertRow(list, 2, LEFT, ChatItemLayout_NormalMsg.class, "7\"");
        assertEquals(View.VISIBLE, voice.findViewById(R.id.iv_voice_unread).getVisibility());
        View picture = assertRow(list, 3, LEFT, ChatItemLayout_PicMsg.class, null);
        // The picture view's tag holds the second URL of the stored pair.
        assertEquals("http://127.0.0.1/o.png", find(picture, ChatItemLayout_PicMsg.class).getTag(R.id.pic_source_url));
        View sent = assertRow(list, 4, RIGHT, ChatItemLayout_NormalMsg.class, "请问在吃什么药？");
        // Delivery status 2 hides both the progress bar and the failure icon.
        assertEquals(View.GONE, sent.findViewById(R.id.chat_pb).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.chat_fail).getVisibility());
        assertRow(list, 5, RIGHT, ChatItemLayout_NormalMsg.class, "4\"");
        assertRow(list, 6, RIGHT, ChatItemLayout_RecommendCommodity.class, "布洛芬缓释胶囊");
        assertRow(list, 7, SYSTEM, null, "以下为新消息");
        assertRow(list, 8, SYSTEM, null, "处方审核通过");
        assertRow(list, 9, SYSTEM, ChatItemDrugAuditNoPassLayout.class, "剂量超出常规用量");
        // Type 200 shows a fixed approval text instead of the stored prescription fields.
        assertRow(list, 10, LEFT, ChatItemRxAuditPassLayout.class, "处方审核已通过");
        View qrcode = find(assertRow(list, 11, LEFT, ChatItemRxQrcodeLayout.class, null), ChatItemRxQrcodeLayout.class);
        assertEquals(View.VISIBLE, qrcode.getVisibility());
        assertRow(list, 12, SYSTEM, null, "问诊结束，谢谢您的问诊");

        // Row views as the list recycles them: a hidden card container is shown again, a text row's long press
        // does not stay on a picture row, and a system text keeps no pre-draw listener once drawn.
        View recycled = list.getAdapter().getView(14, list.getAdapter().getView(8, null, list), list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.chat_container).getVisibility());
        assertTrue(texts(recycled).toString(), texts(recycled).contains("王建国"));
        // Row 1's text view recycled for the picture row 3 must not keep the text row's long-click
        // listener.
        recycled = list.getAdapter().getView(3, list.getAdapter().getView(1, null, list), list);
        assertFalse(recycled.findViewById(R.id.chat_container).hasOnLongClickListeners());
        TextView system = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_system_msg);
        // The first pre-draw runs the listener. After the gravity is changed, a second pre-draw
        // must leave it alone, which shows the listener removed itself.
        system.getViewTreeObserver().dispatchOnPreDraw();
        system.setGravity(Gravity.RIGHT);
        int right = system.getGravity();
        system.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(right, system.getGravity());

        // A voice file that cannot be prepared leaves no player behind and no playing icon.
        ChatAdapter2 adapter = (ChatAdapter2) list.getAdapter();
        // Clicking starts row 15's clip, whose prepare throws, so the adapter must drop its
        // player.
        adapter.getView(15, null, list).findViewById(R.id.chat_container).performClick();
        assertNull(adapter.mPlayer);
        View voiceRow = adapter.getView(15, null, list);
        // A fresh view of the same row shows no playing animation.
        assertFalse(((ChatItemLayout_NormalMsg) find(voiceRow, ChatItemLayout_NormalMsg.class)).getImageViewDrawable() instanceof AnimationDrawable);

        View pending = assertRow(list, 13, RIGHT, ChatItemLayout_NormalMsg.class, "还在吗？");
        // Status 0 on a row older than 10 s shows the failure icon, not the progress bar.
        assertEquals(View.GONE, pending.findViewById(R.id.chat_pb).getVisibility());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.chat_fail).getVisibility());
        // Tapping the failure icon resends the message. The patient must receive the body, and the
        // same single row must move to delivery status 2 rather than being duplicated.
        pending.findViewById(R.id.chat_fail).performClick();
        waitFor(() -> !inbox.isEmpty(), 20000);
        assertEquals("还在吗？", inbox.get(0).getBody());
        waitFor(() -> {
            try (Cursor c = app.getContentResolver().query(ChatProvider.CONTENT_URI, new String[]{"delivery_status"}, "message=?", new String[]{"还在吗？"}, null)) {
                return c.getCount() == 1 && c.moveToFirst() && c.getInt(0) == 2;
            }
        }, 10000);
    }

    private ActivityController<? extends Activity> chatScreen;

    /** Leaves the chat screen: it keeps static state (the chat on screen, EventBus) that would reach the next test. */
    @After
    public void closeChat() {
        // Skipped if the test never opened the screen or it is already destroyed.
        if (chatScreen != null && !chatScreen.get().isDestroyed()) chatScreen.pause().stop().destroy();
    }

    /** Row i: its layout side, the item view it holds (or none) and a text it shows (or none). */
    private static View assertRow(ListView list, int i, int side, Class<?> item, String text) {
        // Passing null as the convertView makes getView build a fresh view each time.
        View row = list.getAdapter().getView(i, null, list);
        assertEquals("row " + i, side, list.getAdapter().getItemViewType(i));
        if (item != null) assertNotNull("row " + i + " " + item.getSimpleName(), find(row, item));
        if (text != null) assertTrue("row " + i + " " + texts(row), texts(row).contains(text));
        return row;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Views that are not visible, and all their children, contribute no text.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /**
     * Depth-first search that returns the first match, including v itself, or null.
     */
    private static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), cls);
            if (f != null) return f;
        }
        return null;
    }
}
