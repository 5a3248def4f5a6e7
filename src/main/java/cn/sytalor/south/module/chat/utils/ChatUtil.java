package cn.sytalor.south.module.chat.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;

import cn.sytalor.core.util.CoreToastUtil;
import cn.sytalor.south.module.chat.db.ChatProvider;
import cn.sytalor.south.module.chat.db.ChatProvider.ChatConstants;
import cn.sytalor.south.module.chat.feature.ChatActivity;
import cn.sytalor.south.module.chat.services.XMPPService;
import cn.sytalor.south.module.chat.widget.ChatAdapter2;

import java.io.File;

/**
 * Actions on single rows of the chat list: resending a failed message and the long-press menu.
 */
public class ChatUtil {

    private static final int MENU_COPY = 1;
    private static final int MENU_DELETE = 2;

    private final ChatActivity mActivity;
    private final ChatAdapter2 mAdapter;
    private final FDImageLoader mImageLoader;
    private final AudioManager mAudioManager;
    private final XMPPService mXmppService;

    public ChatUtil(ChatActivity activity, ChatAdapter2 adapter, FDImageLoader imageLoader,
                    AudioManager audioManager, XMPPService xmppService) {
        mActivity = activity;
        mAdapter = adapter;
        mImageLoader = imageLoader;
        mAudioManager = audioManager;
        mXmppService = xmppService;
    }

    /**
     * Sends a stored message again in resend mode 2, which replaces the row stored under packetId
     * with a new one and sends it, the same way the offline queue does. Voice (1) and video (7)
     * rows hold "path;seconds" and are uploaded again, pictures (2) hold the local path, case
     * messages are type 6, text is type 0, and every other type goes out as a special message of
     * that type.
     */
    public void sendChatMessage(int type, String jid, String msg, String roomName, String roomJid,
                                String packetId, String serviceId, String serviceType) {
        String[] parts = msg.split(";");
        switch (type) {
            case ChatConstants.TYPE_TEXT:
                mXmppService.sendTextMessage(jid, msg, roomName, roomJid, 2, packetId, serviceId, serviceType);
                break;
            case ChatConstants.TYPE_VOICE:
                mXmppService.sendVoiceMessage(jid, new File(parts[0]), Long.parseLong(parts[1]), roomName,
                        roomJid, 2, packetId, serviceId, serviceType);
                break;
            case ChatConstants.TYPE_PICTURE:
                mXmppService.sendPictureMessage(jid, new File(parts[0]), roomName, roomJid, 2, packetId,
                        serviceId, serviceType);
                break;
            case ChatConstants.TYPE_CASE:
                mXmppService.sendCaseMessage(jid, msg, roomName, roomJid, 2, packetId, serviceId, serviceType);
                break;
            case ChatConstants.TYPE_VIDEO:
                mXmppService.sendVideoMessage(jid, new File(parts[0]), Long.parseLong(parts[1]), roomName,
                        roomJid, 2, packetId, serviceId, serviceType);
                break;
            default:
                mXmppService.sendSpecialMsg(type, jid, msg, roomName, roomJid, 2, packetId, serviceId,
                        serviceType);
                break;
        }
    }

    /**
     * Long-press menu of a row: "复制" copies the text to the clipboard (not offered for voice,
     * picture and video rows, types 1, 2 and 7), "删除" deletes the row with this _id from the
     * chat table, and the list drops it when its cursor reloads. mode (0, or 1 for a picture from
     * the other side) does not change the menu.
     */
    public void popView(final String msg, final String id, int type, View v, int mode) {
        PopupMenu popupMenu = new PopupMenu(mActivity, v);
        if (type != ChatConstants.TYPE_VOICE && type != ChatConstants.TYPE_PICTURE && type != ChatConstants.TYPE_VIDEO) {
            popupMenu.getMenu().add(0, MENU_COPY, 0, "复制");
        }
        popupMenu.getMenu().add(0, MENU_DELETE, 1, "删除");
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == MENU_COPY) {
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("chat", msg));
                CoreToastUtil.showShort("已复制");
            } else if (item.getItemId() == MENU_DELETE) {
                mActivity.getContentResolver().delete(
                        Uri.parse("content://" + ChatProvider.AUTHORITY + "/chats/" + id), null, null);
            }
            return true;
        });
        popupMenu.show();
    }
}
