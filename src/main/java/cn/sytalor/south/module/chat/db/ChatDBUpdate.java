/*
 * Writes chat state into the app's content providers: each message goes into the chat table, and
 * its conversation row in the contact or chat-room table gets last message, date and unread count.
 * addChatMessageToDB is the main path: for one-to-one chats it first ensures a stranger contact
 * exists, then inserts the message, then updates the conversation summary using ChatType preview
 * text. Other methods delete a contact's or room's history, store offline messages, and change a
 * message's delivery status by packet id. The ContentResolver comes from the XMPPService and is
 * re-fetched whenever found null.
 */
package cn.sytalor.south.module.chat.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.sytalor.internet.hospital.enums.IhOrderStateEnum;
import cn.sytalor.south.module.chat.consts.ChatType;
import cn.sytalor.south.module.chat.feature.ChatActivity;
import cn.sytalor.south.module.chat.services.XMPPService;
import cn.sytalor.south.module.chat.utils.ChatMessageHelper;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class ChatDBUpdate {
    static String TAG = "ChatDBUpdate";
    XMPPConnection mXMPPConnection;
    private String packet_id;
    UpdateRosterToDb rosterToDb;
    XMPPService mService;
    private ContentResolver mContentResolver;

    /**
     * Also builds the roster helper from the connection; the one-argument constructor leaves both
     * rosterToDb and mXMPPConnection null.
     */
    public ChatDBUpdate(XMPPService xmppService, XMPPConnection xmppConnection) {
        mService = xmppService;
        mXMPPConnection = xmppConnection;
        newContentResolver();
        newRosterToDb();
    }

    public ChatDBUpdate(XMPPService xmppService) {
        mService = xmppService;
        newContentResolver();
    }

    public void newContentResolver() {
        mContentResolver = mService.getContentResolver();
    }

    public void newRosterToDb() {
        rosterToDb = new UpdateRosterToDb(mService, mXMPPConnection);
    }

    /**
     * synchronized so the contact check, unread-count read, insert and summary update for one
     * message do not interleave with another call on this instance.
     */
    public synchronized void addChatMessageToDB(int type, int direction, String JID,
            String message, int delivery_status, long ts, String packet_Id,
            String room, String room_jid, String serviceId, String serviceType) {

        // Empty or null serviceId and serviceType are stored as "0", the value updateLastMessage
        // treats as a conversation keyed by jid.
        if (TextUtils.isEmpty(serviceId)) {
            serviceId = "0";
        }
        if (TextUtils.isEmpty(serviceType)) {
            serviceType = "0";
        }

        int unReadCount = 0;
        // An empty room_jid marks a one-to-one chat; only then is a contact ensured and its
        // current unread count read, while room messages keep 0 and update the room table.
        if (TextUtils.isEmpty(room_jid)) {
            ContentValues contactValue = getAddContactValue(mService, JID, serviceId, serviceType,message,ts);
            unReadCount = ChatMessageHelper.addContactIfNotExist(mService, JID,
                    serviceId, contactValue).getUnreadCount();
        }

        ContentValues values = new ContentValues();

        values.put("type", type);
        values.put("jid", JID);
        values.put("direction", direction);
        values.put("message", message);
        values.put("delivery_status", delivery_status);
        values.put("date", ts);
        values.put("packet_id", packet_Id);
        values.put("room_name", room);
        values.put("room_jid", room_jid);
        values.put("service_id", serviceId);
        values.put("service_type", serviceType);

        mContentResolver.insert(ChatProvider.CONTENT_URI, values);
        if (TextUtils.isEmpty(room_jid)) {
            updateLastMessage(JID, serviceId, type, message, ts, unReadCount);
        } else {
            updateChatRoomLastMessage(room_jid, type, message, ts);
        }

        // Kept so getPacket_id reports the packet id of the most recently stored message.
        this.packet_id = packet_Id;
    }

    /**
     * Row for a new conversation: empty alias and status message, the stranger group, and the raw
     * message as last_message, which updateLastMessage then replaces with preview text when
     * ChatType has one.
     */
    public ContentValues getAddContactValue(Context context, String jid, String serviceId,
                                            String serviceType, String lastMessage, long lastDate){
        ContentValues values = new ContentValues();
        //会话绑定的信息
        values.put("jid", jid);
        values.put("alias", "");
        values.put("status_mode", 0);
        values.put("status_message", "");
        values.put("last_date", lastDate);
        values.put("last_message", lastMessage);
        values.put("service_id", serviceId);
        values.put("service_type", serviceType);
        values.put("group_name", GroupProvider.GroupConstants.PERMANENT_GROUP_STRANGER);/*陌生人*/

        return values;
    }

    /**
     * Inserts with direction 1, delivery_status 0 and the current time, without packet id, room or
     * service fields and without updating any conversation summary.
     */
    public void saveAsOfflineMessage(int type, String jid,
            String content) {

        if (mContentResolver == null) {
            newContentResolver();
        }

        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("jid", jid);
        cv.put("direction", 1);
        cv.put("message", content);
        cv.put("delivery_status", 0);
        cv.put("date", System.currentTimeMillis());

        mContentResolver.insert(ChatProvider.CONTENT_URI, cv);

    }

    /**
     * 从DB中彻底删除该联系人的聊天记录
     */
    public void removeRosterChatLog(String user) {
        if (mContentResolver == null) {
            newContentResolver();
        }

        Log.d(TAG, "删除联系人聊天记录(" + (user) + ")");
        // room_jid IS NULL restricts deletion to one-to-one messages, so room messages stored
        // under the same jid survive.
        int count = mContentResolver.delete(ChatProvider.CONTENT_URI, "jid = ? AND room_jid IS NULL",
                new String[] {user});
        Log.i(TAG, "删除联系人聊天记录: " + (user) + "，" + count);
    }

    /**
     * 从DB中彻底删除该群组的聊天记录
     */
    public void removeMUCChatLog(String room) throws XMPPException {
        if (mContentResolver == null) {
            newContentResolver();
        }

        Log.d(TAG, "删除聊天室聊天记录(" + (room) + ")");
        int count = mContentResolver.delete(ChatProvider.CONTENT_URI, "room_jid = ?", new String[] {room});
        Log.i(TAG, "删除聊天室聊天记录: " + (room) + "，" + count);
    }

    /********************************* 更新 ****************************************/

    /**
     * 新消息到来，更新最后一条消息
     *
     * @param unReadCount 当前未读数
     */
    public void updateLastMessage(String jid, String serviceId, int type, String message, long ts, int unReadCount) {
        if (mContentResolver == null) {
            newContentResolver();
        }

        ContentValues cv = new ContentValues();
        // Preview text wins when present; for example type 2 stores "图片", while a type without a
        // mapping keeps the raw message.
        String chatTypeString = ChatType.getChatTypeString(type, message);
        if (TextUtils.isEmpty(chatTypeString)) {
            cv.put("last_message", message);
        } else {
            cv.put("last_message", chatTypeString);
        }

        cv.put("last_date", ts);

        // A diagnosis-received system message also sets the conversation to the in-service order
        // state and its name.
        if (type == ChatProvider.ChatConstants.TYPE_SYSTEM_ALREADY_RECEIVER_DIAGNOSE) {
            cv.put("service_status", IhOrderStateEnum.IN_SERVER.code);
            cv.put("service_status_name", IhOrderStateEnum.IN_SERVER.stateName);
        }

        // An open conversation resets the count to 0; otherwise the count read before the insert
        // is incremented, e.g. 3 becomes 4, and a negative count leaves unread_count untouched.
        if (ChatActivity.isChatting(serviceId, jid)) {
            cv.put("unread_count", 0);
        } else {
            // 更新未读数+1
            if (unReadCount >= 0) {
                cv.put("unread_count", unReadCount + 1);
            }
        }

        String where = null;
        String[] whereArgs = null;
        // With no service id (empty or "0") rows match jid plus service_id; with a real service id
        // every contact row carrying it is updated, whatever its jid.
        if (TextUtils.isEmpty(serviceId) || "0".equals(serviceId)) {
            where = "jid = ? AND service_id =?";
            whereArgs = new String[]{jid, serviceId};
        } else {
            where = "service_id =?";
            whereArgs = new String[]{serviceId};
        }
        mContentResolver.update(ContactProvider.CONTENT_URI, cv, where, whereArgs);
    }

    /**
     * 新消息到来，更新聊天室最后一条消息
     */
    public void updateChatRoomLastMessage(String jid, int type, String message,
                                          long ts) {
        if (mContentResolver == null) {
            newContentResolver();
        }

        ContentValues cv = new ContentValues();
        String chatTypeString = ChatType.getChatTypeString(type, message);
        if (TextUtils.isEmpty(chatTypeString)) {
            cv.put("last_message", message);
        } else {
            cv.put("last_message", chatTypeString);
        }
        cv.put("last_date", ts);
        // Room rows match on jid alone, and no unread count is kept for rooms here.
        mContentResolver.update(ChatRoomProvider.CONTENT_URI, cv, "jid = ? ", new String[] {jid});
    }

    public void changeMessageDeliveryStatus(String packetID, int new_status) {
        if (mContentResolver == null) {
            newContentResolver();
        }

        changeMessageDeliveryStatus(mContentResolver, packetID, new_status);
    }

    /**
     * Static so it can run without an instance; a null resolver makes it return silently.
     */
    public static void changeMessageDeliveryStatus(
            ContentResolver contentResolver, String packetID, int new_status) {
        if (contentResolver == null)
            return;

        ContentValues cv = new ContentValues();
        cv.put("delivery_status", new_status);

        // The target row is named by packet id in the URI path, so no where clause or arguments
        // are passed to update.
        Uri rowuri = Uri.parse("content://" + ChatProvider.AUTHORITY
                + "/chats/" + "packet_id" + "/" + packetID);

        contentResolver.update(rowuri, cv, null, null);
    }

    public String getPacket_id() {
        return packet_id;
    }

    public void setPacket_id(String packet_id) {
        this.packet_id = packet_id;
    }
}
