/*
 * Stores a chat-history entry whose attachment has finished downloading. onFinish joins the local
 * file path and the message text with ';', parses the Logs type and time strings as numbers, and
 * inserts one row through ChatDBUpdate. It picks the direction and the peer JID by whether the log
 * was sent from the logged-in account.
 */
package cn.sytalor.south.module.chat.listeners;

import cn.sytalor.south.module.chat.db.ChatDBUpdate;
import cn.sytalor.south.module.chat.db.entitys.Logs;
import cn.sytalor.south.module.chat.services.XMPPService;
import cn.sytalor.south.module.chat.utils.AsyncDownloadTaskString;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

import org.jivesoftware.smack.XMPPConnection;

public class OnDownloadFinishListenerString implements FinishListenerString{

    ChatDBUpdate chatDBUpdate;


    private XMPPService mService;
    private XMPPConnection mXMPPConnection;

    public OnDownloadFinishListenerString(XMPPService service,XMPPConnection xmppConnection) {
        mService=service;
        mXMPPConnection=xmppConnection;
        newChatDBUpdate();

    }

    public void newChatDBUpdate(){
        chatDBUpdate=new ChatDBUpdate(mService,mXMPPConnection);
    }

    public void onFinish(AsyncDownloadTaskString asyncDownloadTaskString,String msg,Logs log) {

        if (chatDBUpdate==null){
            newChatDBUpdate();
        }

        String body = asyncDownloadTaskString.getFile().getAbsolutePath() + ";" + msg;
        // Integer.parseInt and Long.parseLong throw NumberFormatException on a missing or
        // non-numeric value, so a malformed log stops the method before any insert.
        int type=Integer.parseInt(log.getType());
        long msgTime=Long.parseLong(log.getMsgTime());
        // messages sent by the current account are stored as outgoing (1), others as incoming (0)
        if((SharedPreferenceUtil.getString("XMPP_ACCOUNT", "")+"@cluster.openfire").equals(log.getFromJid())){
            // For own messages the stored peer is the recipient (toJid), otherwise the sender
            // (fromJid). Both branches pass 2 as the fifth argument and null first and last names.
            chatDBUpdate.addChatMessageToDB(type,1,log.getToJid(),body,
                    2,msgTime,
                    log.getMsgId(),null
                    ,null,log.getServiceLogId(),log.getServiceType());
        }else{
            chatDBUpdate.addChatMessageToDB(type,0,log.getFromJid(),body,
                    2,msgTime,
                    log.getMsgId(),null
                    ,null,log.getServiceLogId(),log.getServiceType());
        }


    }


}
