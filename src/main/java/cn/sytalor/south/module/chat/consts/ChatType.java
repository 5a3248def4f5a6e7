/*
 * Maps a chat message type code to the short preview text shown for that message; an empty result
 * means no mapping, and callers such as ChatDBUpdate then fall back to the raw message.
 */
package cn.sytalor.south.module.chat.consts;

import cn.sytalor.south.module.chat.R;
import cn.sytalor.south.wind.lib.basic.BasicLibApp;

public class ChatType {
    public static String getChatTypeString(int chatType, String message) {
        // Stays "" for unlisted codes and for the parsing cases whose message has too few fields.
        String toreturn = "";
        switch (chatType) {
            case 1:
                toreturn = "语音";
                break;
            case 2:
                toreturn = "图片";
                break;
            case 3:
                toreturn = "位置";
                break;
            case 4:
                toreturn = "语音聊天";
                break;
            case 5:
                toreturn = "视频聊天";
                break;
            case 6:
                toreturn = "健康数据";
                break;
            case 7:
                toreturn = "视频";
                break;
            case 8:
                // Needs at least two ';'-separated fields. The second field is appended to the
                // prefix; fewer fields give "".
                String[] split = message.split(";");
                if (split.length >= 2) {
                    toreturn = "已选择" + split[1];
                }
                break;
            case 50:
                // Codes 50, 51, 54 and 200 read localized text from the application's string
                // resources through BasicLibApp, so its application instance must be available
                // before this runs.
                toreturn = BasicLibApp.INSTANCE.getMApplication().getString(R.string.chat_msg_make_prescription_completed);
                break;
            case 51:
                toreturn = BasicLibApp.INSTANCE.getMApplication().getString(R.string.chat_msg_history_prescription);
                break;
            case 54:
                toreturn = BasicLibApp.INSTANCE.getMApplication().getString(R.string.chat_msg_health_education);

                break;
            case 101:
                String[] acceptFields = message.split(";");
                // Requires nine fields but returns only the fourth (index 3); for example
                // "a;b;c;Accepted;e;f;g;h;i" gives "Accepted", while an eight-field message gives
                // "".
                if (acceptFields.length >= 9) {
                    toreturn = acceptFields[3];
                }
                break;
            case 102:
                String[] rejectFields = message.split(";");
                // Codes 102 and 105 need only five fields and likewise return the fourth.
                if (rejectFields.length >= 5) {
                    toreturn = rejectFields[3];
                }
                break;
            case 105:
                String[] split2 = message.split(";");
                if (split2.length >= 5) {
                    toreturn = split2[3];
                }
                break;
            case 66:
                //商品推荐
                toreturn = "商品推荐";
                break;
            case 200:
                //审方通过
                toreturn = BasicLibApp.INSTANCE.getMApplication().getResources().getString(R.string.chat_msg_rx_passed_verify);
                break;
            default:
                break;

        }
        return toreturn;
    }
}
