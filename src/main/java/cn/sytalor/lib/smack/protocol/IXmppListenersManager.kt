/*
 * Contract for registering and removing Smack listeners in four groups: incoming chat messages,
 * outgoing chat messages, connection events and reconnection events. Each group has add,
 * remove-one and remove-all calls, plus one call meant to clear all groups together. Every call
 * reports its outcome as a Boolean.
 */
package cn.sytalor.lib.smack.protocol

import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.ReconnectionListener
import org.jivesoftware.smack.chat2.IncomingChatMessageListener
import org.jivesoftware.smack.chat2.OutgoingChatMessageListener

interface IXmppListenersManager {

    /**
     * Meant to clear every group at once, while the per-group remove-all calls each clear a single
     * kind.
     */
    fun removeAllListener(): Boolean

    fun addReceivedMessageListener(listener: IncomingChatMessageListener): Boolean

    fun removeAllReceivedMessageListener(): Boolean

    fun removeReceivedMessageListener(listener: IncomingChatMessageListener): Boolean

    fun addSentMsgListener(listener: OutgoingChatMessageListener): Boolean

    fun removeAllSentMessageListener(): Boolean

    fun removeSentMessageListener(listener: OutgoingChatMessageListener): Boolean

    fun addConnectListener(listener: ConnectionListener): Boolean

    fun removeConnectListener(listener: ConnectionListener): Boolean

    fun removeAllConnectListener(): Boolean

    fun addReConnectListener(listener: ReconnectionListener): Boolean

    fun removeReConnectListener(listener: ReconnectionListener): Boolean

    fun removeAllReConnectListener(): Boolean
}
