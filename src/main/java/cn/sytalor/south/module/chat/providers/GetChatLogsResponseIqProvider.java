/*
 * Parses a chat-history IQ reply into a GetChatLogsResponseIq. It walks the XML events after the
 * IQ start and turns each 'log' element's attributes into a Logs entry, added in document order.
 * It stops at the closing 'query' tag. Attribute values are copied as strings, and an absent
 * attribute comes back as null from getAttributeValue.
 */
package cn.sytalor.south.module.chat.providers;

import cn.sytalor.south.module.chat.db.entitys.Logs;
import cn.sytalor.south.module.chat.iqs.GetChatLogsResponseIq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GetChatLogsResponseIqProvider extends IQProvider<IQ> {

    @Override
    public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {


        GetChatLogsResponseIq iq = new GetChatLogsResponseIq();

        // Only start tags named 'log' and the end tag named 'query' matter; text, other elements
        // and other end tags are passed over.
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if ("log".equals(parser.getName())) {
                    Logs log = new Logs();

                    // The empty namespace argument matches attributes that have no prefix.
                    String msgId = parser.getAttributeValue("", "msgId");
                    String fromJid = parser.getAttributeValue("", "fromJid");
                    String toJid = parser.getAttributeValue("", "toJid");
                    String type = parser.getAttributeValue("", "type");
                    String msgTime = parser.getAttributeValue("", "msgTime");
                    String message = parser.getAttributeValue("", "message");
                    String serviceLogId = parser.getAttributeValue("", "serviceLogId");
                    String serviceType = parser.getAttributeValue("", "serviceType");

                    log.setMsgId(msgId);
                    log.setFromJid(fromJid);
                    log.setToJid(toJid);
                    log.setType(type);
                    log.setMsgTime(msgTime);
                    log.setMessage(message);
                    log.setServiceLogId(serviceLogId);
                    log.setServiceType(serviceType);

                    iq.addLog(log);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("query".equals(parser.getName()))
                    break;
            }
        }
        return iq;
    }

}
