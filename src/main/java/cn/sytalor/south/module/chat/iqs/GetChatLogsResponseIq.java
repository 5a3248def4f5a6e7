/*
 * Smack IQ that carries chat log records as a query element in the GetChatLogsRequestIq namespace.
 * Entries gathered with addLog are serialised inside a chatLogs element, each as a self-closing
 * log element with its fields as attributes. getLogs returns the live list, so changes made
 * through it show up in the output.
 */
package cn.sytalor.south.module.chat.iqs;

import cn.sytalor.south.module.chat.db.entitys.Logs;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class GetChatLogsResponseIq extends IQ {

    public static final String NAMESPACE = "cn.sytalor.openfire.GetChatLogsRequestIq";
    public static final String LOG = "log";

    public GetChatLogsResponseIq() {
        // ELEMENT is declared below, but it is a compile-time constant, so it is already set when
        // this constructor runs.
        super(ELEMENT, NAMESPACE);
    }

    public static final String ELEMENT = "query";

    private List<Logs> logs = new ArrayList<Logs>();

    public List<Logs> getLogs() {
        return logs;
    }

    public void addLog(Logs logs) {
        this.logs.add(logs);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder buf) {
        // Closes the opening query tag begun by the builder before the child content is written.
        buf.append(">");
        buf.append("<chatLogs>");
        for (Logs l : logs) {
            buf.append("<").append(LOG).append(" ");
            buf.append("msgId=\"").append(l.getMsgId()).append("\" ");
            buf.append("fromJid=\"").append(l.getFromJid()).append("\" ");
            buf.append("toJid=\"").append(l.getToJid()).append("\" ");
            buf.append("type=\"").append(l.getType()).append("\" ");
            buf.append("msgTime=\"").append(l.getMsgTime()).append("\" ");
            // message text is free user input and must be escaped inside the attribute
            buf.append("message=\"").escape(String.valueOf(l.getMessage())).append("\" ");
            buf.append("serviceLogId=\"").append(l.getServiceLogId()).append("\" ");
            buf.append("serviceType=\"").append(l.getServiceType()).append("\" ");
            buf.append(" />");
        }
        buf.append("</chatLogs>");
        return buf;
    }

}
