package cn.sytalor.south.module.chat.listeners;

/**
 * Screen on/off listener of the chat service. XMPPService only declares a field of this type and
 * never creates or uses one, so it has no members.
 */
public class ScreenListener {
}
