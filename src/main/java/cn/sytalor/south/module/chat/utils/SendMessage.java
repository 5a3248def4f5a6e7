/*
 * Builds outgoing XMPP chat messages, records them through the chat content provider and sends
 * them on the connection given to the constructor. Text, case and special messages get a new
 * packet ID. Depending on sendStatus, a row is inserted under that ID, or the old row under
 * packetID is deleted first; then the stanza goes to the private sendMessage. Picture, voice and
 * video sends instead reuse an existing row found by packetID: they take its jid as the recipient
 * and write the given delivery status before sending. sendMessage transmits only while
 * authenticated, adds one error listener per instance, and enters the packet ID in
 * ServerReceiptHelper for its receipt timeout.
 */
package cn.sytalor.south.module.chat.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.sytalor.south.module.chat.db.ChatDBUpdate;
import cn.sytalor.south.module.chat.db.ChatProvider;
import cn.sytalor.south.module.chat.db.ChatProvider.ChatConstants;
import cn.sytalor.south.module.chat.extension.PropertyExtension;
import cn.sytalor.south.module.chat.services.XMPPService;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class SendMessage {

    /**
     * 服务实例
     */
    XMPPService service;
    /**
     * Android的内容解析者
     */
    private ContentResolver mContentResolver;
    /**
     * Writes message rows; each send method recreates it from the current service and connection
     * if it is null.
     */
    ChatDBUpdate chatDBUpdate;
    /**
     * Connection captured at construction and shared with chatDBUpdate; isAuthenticated and
     * sendMessage read it on every send.
     */
    XMPPConnection mXMPPConnection;
    /**
     * Set once the sending listener is on mXMPPConnection, so each send doesn't add another.
     */
    private boolean mSendingListenerAdded;

    /**
     * Both helpers are built here from service; the later null checks only matter if a field is
     * cleared afterwards.
     */
    public SendMessage(XMPPService service, XMPPConnection mXMPPConnection) {
        this.service = service;
        this.mXMPPConnection = mXMPPConnection;
        newContentResolver();
        newChatDBUpdate();
    }

    public void newChatDBUpdate() {
        chatDBUpdate = new ChatDBUpdate(service, mXMPPConnection);
    }


    public void newContentResolver() {
        this.mContentResolver = service.getContentResolver();
    }

    /**
     * to is reduced to a bare JID, so any resource is dropped: "a@host/phone" becomes "a@host".
     * sendStatus 0 inserts a new row. sendStatus 2 with an authenticated connection deletes the
     * row under packetID and inserts a fresh one. Any other value inserts nothing but still
     * attempts the send.
     */
    public void sendTextMessage(String to, String msg, String roomName, String roomJid, int sendStatus,
                                String packetID, String serviceLogId, String serviceType) {
        Message message;
        try {
            // An invalid JID throws XmppStringprepException, which is caught below, so nothing is
            // stored or sent for it.
            message = new Message(JidCreate.bareFrom(to), Message.Type.chat);
            message.setBody(msg);
            //新增回执请求
            message.addExtension(new DeliveryReceiptRequest());

            if (chatDBUpdate == null) {
                newChatDBUpdate();
            }

            // The row is keyed by message.getPacketID(), the ID generated for this new stanza, so
            // receipts and failure updates can find it.
            if (sendStatus == 0) {
                chatDBUpdate.addChatMessageToDB(ChatConstants.TYPE_TEXT, 1, to, msg,
                        0,
                        System.currentTimeMillis(), message.getPacketID(), roomName,
                        roomJid, serviceLogId, serviceType);
            } else if (sendStatus == 2 && isAuthenticated()) {

                //如果已经登录，则将状态为发送中的消息删除，这里的发送中是指本地断网时的消息缓存到本地后的状态。
                updateTypeMessage(packetID);
                // The fresh row carries the new packet ID, not packetID, so the old ID no longer
                // matches any row.
                chatDBUpdate.addChatMessageToDB(ChatConstants.TYPE_TEXT, 1, to, msg,
                        0,
                        System.currentTimeMillis(), message.getPacketID(), roomName,
                        roomJid, serviceLogId, serviceType);

            }

            // Called whichever branch ran above; sendMessage itself skips sending when not
            // authenticated, which leaves only the stored row.
            sendMessage(message, ChatConstants.TYPE_TEXT, serviceLogId, serviceType);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as sendTextMessage with TYPE_CASE, but JidCreate.from keeps any resource part of
     * to.
     */
    public void sendCaseMessage(String to, String msg, String roomName, String roomJid,
                                int sendStatus, String packetID, String serviceLogId, String serviceType) {
        Message message;
        try {
            message = new Message(JidCreate.from(to), Message.Type.chat);
            message.setBody(msg);

            //新增回执请求
            message.addExtension(new DeliveryReceiptRequest());

            if (chatDBUpdate == null) {
                newChatDBUpdate();
            }

            if (sendStatus == 0) {
                chatDBUpdate.addChatMessageToDB(ChatConstants.TYPE_CASE, 1, to, msg,
                        0, System.currentTimeMillis(),
                        message.getPacketID(), roomName, roomJid, serviceLogId, serviceType);
            } else if (sendStatus == 2 && isAuthenticated()) {
                //如果已经登录，则将状态为发送中的消息删除，这里的发送中是指本地断网时的消息缓存到本地后的状态。
                updateTypeMessage(packetID);

                chatDBUpdate.addChatMessageToDB(ChatConstants.TYPE_CASE, 1, to, msg,
                        0,
                        System.currentTimeMillis(), message.getPacketID(), roomName,
                        roomJid, serviceLogId, serviceType);

            }

            sendMessage(message, ChatConstants.TYPE_CASE, serviceLogId, serviceType);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs a row already stored under packetID; jobID becomes the message body.
     */
    public void SendPictureMessage(String packetID, String jobID, int status, String serviceLogId, String serviceType) {

        sendTypeMessage(packetID, ChatConstants.TYPE_PICTURE, jobID, status, serviceLogId, serviceType);

    }

    public void SendVoiceMessage(String packetID, String jobID, int status, String serviceLogId, String serviceType) {

        sendTypeMessage(packetID, ChatConstants.TYPE_VOICE, jobID, status, serviceLogId, serviceType);

    }

    public void SendVideoMessage(String packetID, String jobID, int status, String serviceLogId, String serviceType) {

        sendTypeMessage(packetID, ChatConstants.TYPE_VIDEO, jobID, status, serviceLogId, serviceType);

    }


    /**
     * Looks up the row stored under packetID; an empty result means nothing is updated or sent.
     * The stanza reuses packetID, so the receipt, the failure listener and the timeout all update
     * that same row.
     */
    public void sendTypeMessage(String packetID, int type, String jobID, int status, String serviceLogId, String serviceType) {
        Uri rowuri = Uri.parse("content://" + ChatProvider.AUTHORITY + "/chats/packet_id/" + packetID);

        if (mContentResolver == null) {
            newContentResolver();
        }
        Cursor c = mContentResolver.query(rowuri, null, null, null, null);
        if (c != null && c.getCount() != 0) {
            c.moveToNext();
            // The recipient comes from the row's jid column, not from a parameter.
            String to = c.getString(c.getColumnIndex("jid"));

            Message message;
            try {
                message = new Message(JidCreate.from(to), Message.Type.chat);
                message.setPacketID(packetID);
                message.setBody(jobID);

                //新增回执请求
                message.addExtension(new DeliveryReceiptRequest());

                ContentValues values = new ContentValues();
                // status is written even when sendMessage skipped sending because the connection
                // was not authenticated. It is written before sending: written after, it could
                // overwrite the server receipt's delivered status (2).
                values.put("delivery_status", status);
                mContentResolver.update(rowuri, values, null, null);
                sendMessage(message, type, serviceLogId, serviceType);
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            } finally {
                c.close();
            }

        }


    }

    /**
     * Same flow as sendTextMessage, with the message type chosen by the caller and the full JID
     * kept.
     */
    public void sendSpecialMsg(int type, String to, String msg, String roomName, String roomJid,
                               int sendStatus, String packetID, String serviceLogId, String serviceType) {
        Message message = new Message();
        try {
            message.setTo(JidCreate.from(to));
            message.setType(Message.Type.chat);
            message.setBody(msg);
            //新增回执请求
            message.addExtension(new DeliveryReceiptRequest());

            if (chatDBUpdate == null) {
                newChatDBUpdate();
            }
            if (sendStatus == 0) {
                chatDBUpdate.addChatMessageToDB(type, 1, to, msg,
                        0,
                        System.currentTimeMillis(), message.getPacketID(), roomName, roomJid, serviceLogId, serviceType);
            } else if (sendStatus == 2 && isAuthenticated()) {

                //如果已经登录，则将状态为发送中的消息删除，这里的发送中是指本地断网时的消息缓存到本地后的状态。
                updateTypeMessage(packetID);

                chatDBUpdate.addChatMessageToDB(type, 1, to, msg,
                        0,
                        System.currentTimeMillis(), message.getPacketID(), roomName, roomJid, serviceLogId, serviceType);

            }
            sendMessage(message, type, serviceLogId, serviceType);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes the row whose packet_id equals packetID; it does not update it.
     */
    public void updateTypeMessage(String packetID) {
        Uri rowuri = Uri.parse("content://" + ChatProvider.AUTHORITY + "/chats/packet_id/" + packetID);
        if (mContentResolver == null) {
            newContentResolver();
        }

        ContentValues values = new ContentValues();
        mContentResolver.delete(rowuri, null, null);
    }

    /**
     * True only when the connection exists, is connected and has logged in; every send path checks
     * this.
     */
    public boolean isAuthenticated() {
        return mXMPPConnection != null && mXMPPConnection.isConnected() && mXMPPConnection.isAuthenticated();
    }

    /**
     * When not authenticated it returns without sending, so no failure or timeout tracking starts
     * and the row keeps its last written status.
     */
    private void sendMessage(Message message, int type, String serviceLogId, String serviceType) {
        if (isAuthenticated()) {
            if (message.getTo().asUnescapedString().contains("@conference.")) {
                message.setType(Message.Type.groupchat);
            }

            //附加消息类型及服务信息
            PropertyExtension propertyExtension = new PropertyExtension();
            propertyExtension.setKeyValuePair("type", type);
            // Null or empty service fields are sent as "0".
            if (TextUtils.isEmpty(serviceLogId)) {
                serviceLogId = "0";
            }
            if (TextUtils.isEmpty(serviceType)) {
                serviceType = "0";
            }
            propertyExtension.setKeyValuePair("serviceLogId", serviceLogId);
            propertyExtension.setKeyValuePair("serviceType", serviceType);
            message.addExtension(propertyExtension);

            //实现信息回执
            DeliveryReceiptManager.addDeliveryReceiptRequest(message);

            try {
                // The flag lives in this instance, so each SendMessage adds at most one listener
                // to its connection.
                if (!mSendingListenerAdded) {
                    mSendingListenerAdded = true;
                    // The filter accepts every outgoing Message on this connection. A stanza with
                    // an error is marked failed (3).
                    mXMPPConnection.addPacketSendingListener(new PacketListener() {
                        @Override
                        public void processStanza(Stanza packet) throws SmackException.NotConnectedException,
                                InterruptedException, SmackException.NotLoggedInException {
                            if (packet instanceof Message) {
                                Message message = (Message) packet;
                                if (message.getError() != null) {
                                    setMsgSendFailed(message.getPacketID());
                                }
                            }
                        }
                    }, new PacketFilter() {

                        @Override
                        public boolean accept(Stanza packet) {
                            if (packet instanceof Message) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                }

                //发送普通消息时需 去放入缓存map进行超时校验
                // Timed before it goes out: Smack runs sending listeners on another thread, after
                // the server receipt at times, which then timed the delivered message out as failed.
                ServerReceiptHelper.addNewMessageToCacheMap(message.getPacketID());
                //向服务器发送消息
                mXMPPConnection.sendStanza(message);
            } catch (SmackException.NotConnectedException | InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 修改消息为发送失败的消息
     *
     * @param packetId 修改哪一条消息
     */
    private void setMsgSendFailed(String packetId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("delivery_status", 3);
        String[] selectionArgs = {packetId};
        // Matches rows by packet_id on ChatProvider.CONTENT_URI; 3 is the same failed status that
        // ServerReceiptHelper writes on timeout.
        service.getContentResolver().update(ChatProvider.CONTENT_URI, contentValues, "packet_id =?",
                selectionArgs);
    }


}
