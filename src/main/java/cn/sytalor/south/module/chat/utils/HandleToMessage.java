package cn.sytalor.south.module.chat.utils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.jiveproperties.packet.JivePropertiesExtension;

/**
 * Reads what the chat code needs from a received message: the bare sender JID, the
 * jivesoftware properties "type", "serviceLogId" (the order id) and "serviceType" that
 * SendMessage attaches, and the time the message was sent.
 */
public class HandleToMessage {

    /**
     * Drops the resource part: "user_1@cluster.openfire/yyy_d" gives "user_1@cluster.openfire".
     * A JID without a resource comes back unchanged.
     */
    public static String getShortJID(String jid) {
        if (jid != null && jid.contains("/")) {
            return jid.substring(0, jid.indexOf("/"));
        }
        return jid;
    }

    /**
     * The "type" property as a number. A message without it (a plain text message from a client
     * that sets no properties) counts as text, type 0.
     */
    public static int getMessageType(Message message) {
        String type = getProperty(message, "type");
        if (type == null) {
            return 0;
        }
        return Integer.parseInt(type.trim());
    }

    /**
     * The "serviceType" property, or null when absent.
     */
    public static String getMessageServiceType(Message message) {
        return getProperty(message, "serviceType");
    }

    /**
     * The "serviceLogId" property (the order the message belongs to), or null when absent.
     */
    public static String getMessageServiceId(Message message) {
        return getProperty(message, "serviceLogId");
    }

    /**
     * The send time in ms: the delay stamp of a message the server held back (offline
     * delivery), otherwise the time it is handled here.
     */
    public static long getTimespan(Message message) {
        DelayInformation delay = DelayInformation.from(message);
        if (delay != null && delay.getStamp() != null) {
            return delay.getStamp().getTime();
        }
        return System.currentTimeMillis();
    }

    private static String getProperty(Message message, String name) {
        ExtensionElement extension = message.getExtension(JivePropertiesExtension.ELEMENT,
                JivePropertiesExtension.NAMESPACE);
        if (!(extension instanceof JivePropertiesExtension)) {
            return null;
        }
        Object value = ((JivePropertiesExtension) extension).getProperty(name);
        return value == null ? null : value.toString();
    }
}
