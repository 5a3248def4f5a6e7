/*
 * Routes one server system message text to storage and notifications. Plain text becomes a generic
 * notice, while a JSON object is dispatched on its integer type field. Three database helpers are
 * built from the service and connection, and any that is null is recreated before each message;
 * the service posts notifications and is told when the roster changes. Friend removal deletes the
 * roster entry and its chat log, invite and leave notices share a store-and-notify tail, and
 * member changes go into the room's chat log. Any parsing or database exception is caught and only
 * printed.
 */
package cn.sytalor.south.module.chat.utils;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.sytalor.core.util.CoreGsonUtil;
import cn.sytalor.south.module.chat.db.ChatDBUpdate;
import cn.sytalor.south.module.chat.db.SystemMessageToDB;
import cn.sytalor.south.module.chat.db.UpdateRosterToDb;
import cn.sytalor.south.module.chat.db.entitys.ChatRoom;
import cn.sytalor.south.module.chat.db.entitys.MucMember;
import cn.sytalor.south.module.chat.services.XMPPService;
import cn.sytalor.south.wind.lib.basic.consts.MainPage;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;

/**
 * 处理服务器发送的系统消息
 */
public class DealSystemMessage {
    private static final String TAG = "DealSystemMessage";
    /**
     * These helpers are package-visible and not final, and dealSystemMessage rebuilds any that is
     * null before using it.
     */
    UpdateRosterToDb rosterToDb;
    ChatDBUpdate chatDBUpdate;
    SystemMessageToDB systemMessageToDB;
    XMPPService mService;
    XMPPConnection mXMPPConnection;

    /**
     * Service and connection are stored first because each factory method below reads these fields
     * to build its helper.
     */
    public DealSystemMessage(XMPPService mService, XMPPConnection mXMPPConnection) {
        this.mService = mService;
        this.mXMPPConnection = mXMPPConnection;
        newChatDBUpdate();
        newRosterToDb();
        newSystemMessageToDB();
    }

    /**
     * Builds a new helper from the current service and connection fields, replacing any earlier
     * one.
     */
    public void newChatDBUpdate(){
        chatDBUpdate = new ChatDBUpdate(mService,mXMPPConnection);
    }

    public void newRosterToDb(){
        rosterToDb = new UpdateRosterToDb(mService,mXMPPConnection);
    }

    /**
     * Needs only the service, unlike the other two helpers.
     */
    public void newSystemMessageToDB(){
        systemMessageToDB = new SystemMessageToDB(mService);
    }

    /**
     * 服务器发送的系统消息带有type属性，按type分别处理；
     * 不含type的消息按普通系统通知保存并提示
     *
     * @param message 系统消息内容
     */
    public void dealSystemMessage(String message) {
        // TextUtils.isEmpty rejects both null and empty text, so nothing is stored or posted for
        // them.
        if (TextUtils.isEmpty(message)) {
            Log.i(TAG, "\u6536\u5230\u7cfb\u7edf\u6d88\u606f\uff0c\u5185\u5bb9\u4e3a\u7a7a\uff01");
            return;
        }
        // Each helper is rebuilt if null, so the branches below can use them without further
        // checks.
        if (null == chatDBUpdate) {
            newChatDBUpdate();
        }
        if (null == systemMessageToDB) {
            newSystemMessageToDB();
        }
        if (null == rosterToDb){
            newRosterToDb();
        }
        try {
            // This one timestamp is used for every record written for this message.
            long nowTime = System.currentTimeMillis();
            // Only a JSON object containing "type" is parsed. Any other text is stored as a type-0
            // notice with empty raw data and posted as a notification. An object that is not valid
            // JSON throws and ends in the catch, so nothing is stored.
            if (message.contains("type") == false || !message.trim().startsWith("{")) {
                systemMessageToDB.addSystemMessageToDB(0, "\u7cfb\u7edf\u901a\u77e5", message, 0, nowTime, "");
                mService.newSystemMessage("\u7cfb\u7edf\u901a\u77e5", message, new Intent(mService, MainPage.CURRENT_MAIN));
            }else{
                JSONObject jsObject = new JSONObject(message);
                // Reached when "type" appears only inside a value or a nested object, e.g.
                // {"content":"type"}; such a message is dropped with a log line.
                if (jsObject.has("type") == false) {
                    Log.i(TAG, "\u6536\u5230\u7cfb\u7edf\u6d88\u606f\uff0c\u6ca1\u6709\u7c7b\u578b\u53c2\u6570\uff01");
                    return;
                }
                String content;
                String title;
                // getInt throws if the value is not numeric, which ends in the catch; codes
                // 1000001, 1000002 and 1000003 are ignored outright.
                int type = jsObject.getInt("type");
                Log.i("kkk","\u88ab\u62a2\u7b54\u7c7b\u578b\u3002\u3002\u3002\u3002"+type);
                if (type == 1000002){
                    //不处理
                    return;
                }else if (type == 1000001){
                    //不处理
                    return;
                }else if (type == 1000003){
                    //不处理
                    return;
                }else if (type == 1500005){
                    //好友被删除
                    content = jsObject.getString("content");
                    // The content field holds JSON encoded as a string, so it is parsed a second
                    // time; a missing toJid or fromJid makes getString throw.
                    JSONObject contentJson = new JSONObject(content);
                    contentJson.getString("toJid");
                    String fromJid = contentJson.getString("fromJid");
                    Log.i(TAG, "\u597d\u53cb\u5df2\u5220\u9664("+fromJid+")");
                    // The roster entry and chat log are both removed by the sender's jid before
                    // the service is told the roster changed.
                    rosterToDb.deleteRosterEntryFromDB(fromJid);
                    chatDBUpdate.removeRosterChatLog(fromJid);
                    mService.rosterChanged();
                    return;
                }else if (type == 1500001){

                    Log.i(TAG, "\u7528\u6237\u88ab\u62c9\u5165\u7fa4\u7cfb\u7edf\u901a\u77e5");
                    /**
                     * 用户被邀请加入群
                     */
                    content = jsObject.getString("content");
                    // The inviter name comes from the "oprator" object; if the room's name or jid
                    // is missing, getString throws and nothing is stored.
                    JSONObject contentJson = new JSONObject(content);
                    JSONObject oprator = contentJson.getJSONObject("oprator");
                    JSONObject room = contentJson.getJSONObject("room");
                    String operatorName = oprator.getString("name");
                    String naturalName = room.getString("naturalName");
                    room.getString("name");
                    room.getString("jid");
                    title = "\u7fa4\u804a\u901a\u77e5";
                    // Title and content set here fall through to the shared store-and-notify code
                    // after the if chain.
                    content = operatorName + "\u9080\u8bf7\u4f60\u52a0\u5165[" + naturalName + "]\u7fa4\u804a\u5929";
                    SharedPreferenceUtil.getString("NICKNAME",
                            "");
                }else if (type == 1500002){
                    Log.i(TAG, "\u7528\u6237\u9000\u51fa\u7fa4\u7cfb\u7edf\u901a\u77e5");
                    /**
                     * 用户退群 通知
                     */
                    content = jsObject.getString("content");
                    JSONObject contentJson = new JSONObject(content);
                    JSONObject room = contentJson.getJSONObject("room");
                    String naturalName = room.getString("naturalName");
                    room.getString("name");
                    room.getString("jid");
                    title = "\u9000\u51fa\u7fa4\u804a\u901a\u77e5";
                    content = "\u60a8\u5df2\u9000\u51fa\u7fa4\u804a[" + naturalName + "]";
                }else if (type == 1500003 || type == 1500004){
                    /**
                     * 群成员变动通知，写入群聊记录
                     */
                    content = jsObject.getString("content");
                    JSONObject contentJson = new JSONObject(content);

                    MucMember inviter = CoreGsonUtil.json2bean((contentJson
                            .getString("member")), MucMember.class);
                    ChatRoom room = CoreGsonUtil.json2bean(contentJson
                            .getString("room"), ChatRoom.class);
                    //为避免问题，将返回的无效参数中的room jid 换成消息中的房间jid
                    inviter.setRoomJid(room.getJid());
                    // Builds a semicolon-joined record: room jid r@muc, natural name Team, member
                    // jid u@host and name Ann give r@muc;Team;u@host;Ann.
                    String showData = String.format("%1$s;%2$s;%3$s;%4$s",
                            room.getJid(), room.getNaturalName(),
                            inviter.getJid(), inviter.getName());

                    int direction = 1;
                    // Stored in the room's chat log with direction 1 and an id of -1; no
                    // notification is posted and the system message table is untouched.
                    chatDBUpdate.addChatMessageToDB(-1, direction,
                            "", "", 1,
                            nowTime, showData, room.getName(), room.getJid(),
                            "", "");
                    return;
                }else{
                    // Unknown types keep the full raw JSON as the last argument, while the shared
                    // tail below passes an empty string.
                    content = "\u6d88\u606f\u5185\u5bb9\uff1a" + jsObject.getString("content");
                    title = "\u672a\u88ab\u652f\u6301\u7684\u6d88\u606f\u7c7b\u578b";
                    systemMessageToDB
                            .addSystemMessageToDB(type, title,
                                    content, 0,
                                    nowTime, message);
                    mService.newSystemMessage(title,
                            HtmlHelper.htmlRemoveTag(content), new Intent(
                                    mService, MainPage.CURRENT_MAIN));
                    return;
                }
                // Only the invite and leave branches reach this point, both with title and content
                // assigned.
                systemMessageToDB
                        .addSystemMessageToDB(type, title,
                                content, 0,
                                nowTime, "");
                // HTML tags are stripped only from the notification text; the stored content keeps
                // any markup.
                mService.newSystemMessage(title,
                        HtmlHelper.htmlRemoveTag(content), new Intent(
                                mService, MainPage.CURRENT_MAIN));
                return;
            }
        } catch (Exception e) {
            // The exception is only printed; the message is neither retried nor stored.
            e.printStackTrace();
        }
    }
}
