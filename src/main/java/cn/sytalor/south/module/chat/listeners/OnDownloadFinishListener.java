/*
 * Stores a media message once its attachment has finished downloading. onFinish takes the time,
 * type, service fields and sender from the Smack message via HandleToMessage. It joins the local
 * file path and the original body with ';'. It then either inserts a new chat row through
 * ChatDBUpdate or rewrites the message column of the existing row with the same packet id through
 * the content resolver. For types 1 and 6 it also has XMPPService raise a new-message notice. The
 * ChatDBUpdate helper is built from the service and connection given at construction.
 */
package cn.sytalor.south.module.chat.listeners;

import android.content.ContentValues;
import android.util.Log;

import cn.sytalor.south.module.chat.db.ChatDBUpdate;
import cn.sytalor.south.module.chat.db.ChatProvider;
import cn.sytalor.south.module.chat.services.XMPPService;
import cn.sytalor.south.module.chat.utils.AsyncDownloadTask;
import cn.sytalor.south.module.chat.utils.HandleToMessage;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class OnDownloadFinishListener implements FinishListener {

    private ChatDBUpdate chatDBUpdate;

    private XMPPService mService;
    private XMPPConnection mXMPPConnection;

    public OnDownloadFinishListener(XMPPService service, XMPPConnection xmppConnection) {
        mService = service;
        mXMPPConnection = xmppConnection;
        newChatDBUpdate();

    }

    /**
     * Recreates the database helper from the stored service and connection; onFinish calls this
     * lazily when the field is null.
     */
    public void newChatDBUpdate() {
        chatDBUpdate = new ChatDBUpdate(mService, mXMPPConnection);
    }

    @Override
    public void onFinish(AsyncDownloadTask asyncDownloadTask, Message message) {

        if (chatDBUpdate == null) {
            newChatDBUpdate();
        }
        Log.e("msg", "" + message.toXML());
        long msgtime = HandleToMessage.getTimespan(message);
        int type = HandleToMessage.getMessageType(message);
        String serviceType = HandleToMessage.getMessageServiceType(message);
        String serviceId = HandleToMessage.getMessageServiceId(message);
        String from = message.getFrom().asUnescapedString();
        // Example: a file at /data/a.amr with body 'hi' yields '/data/a.amr;hi'.
        String body = asyncDownloadTask.getFile().getAbsolutePath() + ";" + message.getBody();

        String shortJID = HandleToMessage.getShortJID(from);

        String userName = null, firstName = null, lastName = null;
        boolean isGroupChat = message.getType() == Message.Type.groupchat;
        if (isGroupChat) {
            firstName = shortJID.substring(0, shortJID.indexOf("@"));
            lastName = shortJID;
            if (from.contains("/")) {
                userName = from.substring(from.indexOf("/") + 1)
                        + "@" + mXMPPConnection.getXMPPServiceDomain().asUnescapedString();
            } else {
                userName = shortJID;
            }
        } else {
            userName = shortJID;
        }

        if (serviceId != null) {
            Log.e("service_id", serviceId);
        }
        // types 1 and 6 are stored as new incoming messages, 2 and 7 update an existing row
        if (type == 1
                || type == 6) {
            // The second argument 0 stores the row as incoming, the same direction code
            // OnDownloadFinishListenerString uses for messages from others.
            chatDBUpdate.addChatMessageToDB(type, 0, userName, body,
                    0, msgtime, message.getPacketID(),
                    firstName, lastName, serviceId, serviceType);

        } else if (type == 2
                || type == 7) {
            // Update path: the row stored earlier under this packet id gets its message column
            // replaced with the path-prefixed body; no row is added. Types other than 1, 2, 6 and
            // 7 change nothing in the database.
            String packetId = message.getPacketID();
            ContentValues values = new ContentValues();
            values.put("message", body);
            mService.getContentResolver().update(ChatProvider.CONTENT_URI, values,
                    "packet_id =?", new String[]{packetId});
        }

        // Only the newly inserted types 1 and 6 raise a notification, each with its own fixed
        // text; updates of types 2 and 7 stay silent.
        if (type == 1) {
            mService.newMessage(userName, "给你发了一条语音消息", type, serviceId, serviceType);
        } else if (type == 6) {
            mService.newMessage(userName, "给你发了一条健康数据消息", type, serviceId, serviceType);
        }

    }
}
