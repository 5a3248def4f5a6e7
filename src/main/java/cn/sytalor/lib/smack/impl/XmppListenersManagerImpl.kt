/*
 * Registers chat, connection and reconnection listeners on the connection held by
 * XmppConnectorManager, and mirrors each registration in a local LinkedHashSet so duplicates can
 * be refused and everything added here can later be removed in bulk. Every method fetches the
 * current connection at call time; without one, adds and removals return false and the local sets
 * stay unchanged. Chat listeners go through the connection's ChatManager, reconnection listeners
 * through its ReconnectionManager, and connection listeners straight onto the connection. The sets
 * record only what this class added, so removals refuse listeners they never saw.
 */
package cn.sytalor.lib.smack.impl

import cn.sytalor.lib.smack.manager.XmppConnectorManager
import cn.sytalor.lib.smack.protocol.IXmppListenersManager
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.ReconnectionListener
import org.jivesoftware.smack.ReconnectionManager
import org.jivesoftware.smack.chat2.ChatManager
import org.jivesoftware.smack.chat2.IncomingChatMessageListener
import org.jivesoftware.smack.chat2.OutgoingChatMessageListener
import java.util.LinkedHashSet

class XmppListenersManagerImpl : IXmppListenersManager {

    /**
     * Insertion-ordered sets; a listener enters or leaves a set only after the Smack call for it
     * has been made.
     */
    private val receivedListeners = LinkedHashSet<IncomingChatMessageListener>()

    private val sentListeners = LinkedHashSet<OutgoingChatMessageListener>()

    private val connectionListeners = LinkedHashSet<ConnectionListener>()

    private val reconnectionListeners = LinkedHashSet<ReconnectionListener>()

    override fun removeAllListener(): Boolean {
        // The && short-circuits: groups are cleared in the order received, connection, sent,
        // reconnection, and the first false stops the rest, leaving later sets and their
        // registrations in place.
        return removeAllReceivedMessageListener() && removeAllConnectListener() && removeAllSentMessageListener() && removeAllReConnectListener()
    }

    override fun addReceivedMessageListener(listener: IncomingChatMessageListener): Boolean {
        // A listener already in the set is refused rather than registered twice on the
        // ChatManager.
        if (receivedListeners.contains(listener)) {
            return false
        }
        val connector = XmppConnectorManager.get().getConnector()
        connector?.let {
            // The return inside apply leaves the method with true; false is reached only when
            // there is no connection or getInstanceFor yields null.
            ChatManager.getInstanceFor(it)?.apply {
                addIncomingListener(listener)
                receivedListeners.add(listener)
                return true
            }
        }
        return false
    }

    override fun removeAllReceivedMessageListener(): Boolean {
        // Nothing recorded means nothing to remove, so an empty set counts as success even without
        // a connection.
        if (receivedListeners.isEmpty()) {
            return true
        }
        val connector = XmppConnectorManager.get().getConnector()
        connector?.let {
            ChatManager.getInstanceFor(it)?.apply {
                // Listeners are detached while iterating and the set is cleared only afterwards,
                // since removing inside forEach would modify the set mid-iteration.
                receivedListeners.forEach {
                    removeIncomingListener(it)
                }
                receivedListeners.clear()
                return true
            }
        }

        return false
    }

    override fun removeReceivedMessageListener(listener: IncomingChatMessageListener): Boolean {
        // With an empty set this returns true for any listener, before the membership check runs;
        // a non-empty set that lacks the listener gives false.
        if (receivedListeners.isEmpty()) {
            return true
        }
        if (!receivedListeners.contains(listener)) {
            return false
        }
        val connector = XmppConnectorManager.get().getConnector()
        connector?.let {
            ChatManager.getInstanceFor(it)?.apply {
                removeIncomingListener(listener)
                receivedListeners.remove(listener)
                return true
            }
        }
        return false
    }

    override fun addSentMsgListener(listener: OutgoingChatMessageListener): Boolean {
        if (sentListeners.contains(listener)) {
            return false
        }
        val connector = XmppConnectorManager.get().getConnector()
        connector?.let {
            ChatManager.getInstanceFor(it)?.apply {
                addOutgoingListener(listener)
                sentListeners.add(listener)
                return true
            }
        }
        return false
    }

    override fun removeAllSentMessageListener(): Boolean {
        if (sentListeners.isEmpty()) {
            return true
        }
        val connector = XmppConnectorManager.get().getConnector()
        connector?.let {
            ChatManager.getInstanceFor(it)?.apply {
                sentListeners.forEach {
                    removeOutgoingListener(it)
                }
                sentListeners.clear()
                return true
            }
        }
        return false
    }

    override fun removeSentMessageListener(listener: OutgoingChatMessageListener): Boolean {
        if (sentListeners.isEmpty()) {
            return true
        }
        if (!sentListeners.contains(listener)) {
            return false
        }
        val connector = XmppConnectorManager.get().getConnector()
        // Unlike the sibling methods, the set is updated after the elvis checks pass, with the
        // same outcome: the listener leaves the set only once removeOutgoingListener has been
        // called.
        connector?.let {
            ChatManager.getInstanceFor(it)?.apply {
                removeOutgoingListener(listener)
            } ?: return false
        } ?: return false
        sentListeners.remove(listener)
        return true
    }

    override fun addConnectListener(listener: ConnectionListener): Boolean {
        if (connectionListeners.contains(listener)) {
            return false
        }
        val connector = XmppConnectorManager.get().getConnector()
        // Connection listeners need no manager; they are attached directly to the connection
        // object.
        connector?.let {
            it.addConnectionListener(listener)
            connectionListeners.add(listener)
            return true
        }
        return false
    }

    override fun removeConnectListener(listener: ConnectionListener): Boolean {
        if (connectionListeners.isEmpty()) {
            return true
        }
        if (!connectionListeners.contains(listener)) {
            return false
        }
        val connector = XmppConnectorManager.get().getConnector()
        connector?.let {
            // The membership check above means only listeners this class added are removed from
            // the connection.
            it.removeConnectionListener(listener)
            connectionListeners.remove(listener)
            return true
        }
        return false
    }

    override fun removeAllConnectListener(): Boolean {
        if (connectionListeners.isEmpty()) {
            return true
        }
        val connector = XmppConnectorManager.get().getConnector()
        connector?.let {
            // The lambda parameter is named listener so that it still refers to the connection
            // inside the loop.
            connectionListeners.forEach { listener ->
                it.removeConnectionListener(listener)
            }
            connectionListeners.clear()
            return true
        }
        return false
    }

    override fun addReConnectListener(listener: ReconnectionListener): Boolean {
        if (reconnectionListeners.contains(listener)) {
            return false
        }
        val connector = XmppConnectorManager.get().getConnector()
        connector?.let {
            // ReconnectionManager is obtained per connection, so a listener registered here is
            // tied to the connection current at this call.
            ReconnectionManager.getInstanceFor(it)?.apply {
                addReconnectionListener(listener)
                reconnectionListeners.add(listener)
                return true
            }
        }
        return false
    }

    override fun removeReConnectListener(listener: ReconnectionListener): Boolean {
        if (reconnectionListeners.isEmpty()) {
            return true
        }
        if (!reconnectionListeners.contains(listener)) {
            return false
        }
        val connector = XmppConnectorManager.get().getConnector()
        connector?.let {
            ReconnectionManager.getInstanceFor(it)?.apply {
                removeReconnectionListener(listener)
                reconnectionListeners.remove(listener)
                return true
            }
        }
        return false
    }

    override fun removeAllReConnectListener(): Boolean {
        if (reconnectionListeners.isEmpty()) {
            return true
        }
        val connector = XmppConnectorManager.get().getConnector()
        connector?.let {
            ReconnectionManager.getInstanceFor(it)?.apply {
                reconnectionListeners.forEach {
                    removeReconnectionListener(it)
                }
                reconnectionListeners.clear()
                return true
            }
        }
        return false
    }


}
