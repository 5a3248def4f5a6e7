/*
 * Forwards every listener registration and removal call to one XmppListenersManagerImpl and
 * returns its Boolean unchanged, with no logic of its own. Listeners come in four kinds: incoming
 * chat messages, outgoing chat messages, connection events and reconnection events. Each kind has
 * add, remove-one and remove-all calls, and removeAllListener is a single call for clearing
 * everything. A shared instance is reached through get(), which creates it on first use; unlike
 * XmppConnectorManager the constructor is public, so separate instances with their own delegate
 * can also be made.
 */
package cn.sytalor.lib.smack.manager

import cn.sytalor.lib.smack.impl.XmppListenersManagerImpl
import cn.sytalor.lib.smack.protocol.IXmppListenersManager
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.ReconnectionListener
import org.jivesoftware.smack.chat2.IncomingChatMessageListener
import org.jivesoftware.smack.chat2.OutgoingChatMessageListener

class XmppListenersManager : IXmppListenersManager {

    /**
     * Created with the manager and never replaced, so every call on one manager acts on the same
     * XmppListenersManagerImpl.
     */
    private val delegate = XmppListenersManagerImpl()

    override fun removeAllListener(): Boolean {
        return delegate.removeAllListener()
    }

    override fun addReceivedMessageListener(listener: IncomingChatMessageListener): Boolean {
        return delegate.addReceivedMessageListener(listener)
    }

    override fun removeAllReceivedMessageListener(): Boolean {
        return delegate.removeAllReceivedMessageListener()
    }

    override fun removeReceivedMessageListener(listener: IncomingChatMessageListener): Boolean {
        return delegate.removeReceivedMessageListener(listener)
    }

    override fun addSentMsgListener(listener: OutgoingChatMessageListener): Boolean {
        return delegate.addSentMsgListener(listener)
    }

    override fun removeAllSentMessageListener(): Boolean {
        return delegate.removeAllSentMessageListener()
    }

    override fun removeSentMessageListener(listener: OutgoingChatMessageListener): Boolean {
        return delegate.removeSentMessageListener(listener)
    }

    override fun addConnectListener(listener: ConnectionListener): Boolean {
        return delegate.addConnectListener(listener)
    }

    override fun removeConnectListener(listener: ConnectionListener): Boolean {
        return delegate.removeConnectListener(listener)
    }

    override fun removeAllConnectListener(): Boolean {
        return delegate.removeAllConnectListener()
    }

    override fun addReConnectListener(listener: ReconnectionListener): Boolean {
        return delegate.addReConnectListener(listener)
    }

    override fun removeReConnectListener(listener: ReconnectionListener): Boolean {
        return delegate.removeReConnectListener(listener)
    }

    override fun removeAllReConnectListener(): Boolean {
        return delegate.removeAllReConnectListener()
    }

    companion object {

        /**
         * Same lazy pattern as the connector manager: the getter fills the field on first read, so
         * get() never meets a null.
         */
        private var instance: XmppListenersManager? = null
            get() {
                if (field == null) {
                    field = XmppListenersManager()
                }
                return field
            }

        fun get(): XmppListenersManager {
            return instance!!
        }
    }

}
