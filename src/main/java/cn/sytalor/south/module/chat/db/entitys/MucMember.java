package cn.sytalor.south.module.chat.db.entitys;

/**
 * A member of a group chat room as named in a member-change system message (read with
 * Gson); the room JID is set from the message's room.
 */
public class MucMember {

    private String jid;
    private String name;
    private String roomJid;

    public String getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }
}
