package cn.sytalor.south.module.chat.db.entitys;

/**
 * A group chat room as named in a member-change system message (read with Gson).
 */
public class ChatRoom {

    private String jid;
    private String naturalName;
    private String name;

    public String getJid() {
        return jid;
    }

    public String getNaturalName() {
        return naturalName;
    }

    public String getName() {
        return name;
    }
}
