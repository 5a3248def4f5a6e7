package cn.sytalor.south.module.chat.utils;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Pulls a jivesoftware property out of a stanza's XML, e.g. from
 * {@code <property><name>type</name><value type="string">1</value></property>}.
 */
public class PullPacket {

    /**
     * Returns the text of the value of the first property called propName, or null when the XML
     * has no such property or cannot be parsed.
     */
    public static Object getValue(String xml, String propName) {
        try {
            XmlPullParser parser = PacketParserUtils.getParserFor(xml);
            String name = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("property".equals(parser.getName())) {
                        name = null;
                    } else if ("name".equals(parser.getName())) {
                        name = parser.nextText();
                    } else if ("value".equals(parser.getName()) && propName.equals(name)) {
                        return parser.nextText();
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
