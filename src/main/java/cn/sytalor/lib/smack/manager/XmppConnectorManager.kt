/*
 * Wraps a single XmppConnectorImpl behind the IXmppConnector interface and hands out one shared
 * manager through get(). configConnection is the entry point: it tears down any existing delegate,
 * builds a fresh one and passes the configuration on, so connect, login, logout and disconnect
 * only reach a connection after it has run. Until then, and after release clears the delegate,
 * these calls return the fallback from emptyXmppConnectorImpl and getConnector returns null. All
 * state lives in the one nullable delegate field.
 */
package cn.sytalor.lib.smack.manager

import cn.sytalor.lib.smack.bean.SmackOperateResult
import cn.sytalor.lib.smack.constant.EMPTY_XMPP_CONNECTOR_IMPL
import cn.sytalor.lib.smack.impl.XmppConnectorImpl
import cn.sytalor.lib.smack.protocol.ExtraConnectionConfig
import cn.sytalor.lib.smack.protocol.IXmppConnector
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration

class XmppConnectorManager private constructor() : IXmppConnector {

    private var delegate: XmppConnectorImpl?

    init {
        delegate = null
    }

    private fun initDelegate() {
        delegate = XmppConnectorImpl()
    }

    /**
     * Fallback used when there is no delegate or the delegate yields null; it is built from a null
     * first argument, false and the EMPTY_XMPP_CONNECTOR_IMPL constant.
     */
    private fun emptyXmppConnectorImpl(): SmackOperateResult {
        return SmackOperateResult(
                null,
                false,
                EMPTY_XMPP_CONNECTOR_IMPL)
    }

    override fun configConnection(config: XMPPTCPConnectionConfiguration,
                                  extraConfig: ExtraConnectionConfig): SmackOperateResult {
        var result: SmackOperateResult? = null
        // Reconfiguring disconnects and drops the old delegate before a new one is created, so the
        // old connection is not left open when the field is replaced.
        if (this.delegate != null) {
            release()
        }
        initDelegate()
        // Copied into a local val so the null check can smart-cast; a mutable property cannot be
        // smart-cast directly.
        val delegate = this.delegate
        if (delegate != null) {
            result = delegate.configConnection(
                    config,
                    extraConfig
            )
        }
        if (result != null) {
            return result
        } else {
            return emptyXmppConnectorImpl()
        }
    }

    override fun connect(): SmackOperateResult {
        val delegate = this.delegate
        var result: SmackOperateResult?
        if (delegate != null) {
            result = delegate.connect()
            if (result != null) {
                return result
            }
        }
        return emptyXmppConnectorImpl()
    }

    override fun disconnect(): SmackOperateResult {
        val delegate = this.delegate
        var result: SmackOperateResult?
        if (delegate != null) {
            result = delegate.disconnect()
            if (result != null) {
                return result
            }
        }
        return emptyXmppConnectorImpl()
    }

    /**
     * Disconnects through the delegate and then clears the field, so later calls fall back to the
     * empty result until configConnection runs again; the disconnect result is returned when there
     * is one.
     */
    override fun release(): SmackOperateResult {
        val delegate = this.delegate
        var result: SmackOperateResult? = null
        if (delegate != null) {
            result = delegate.disconnect()
        }
        this.delegate = null
        if (result == null) {
            result = emptyXmppConnectorImpl()
        }
        return result
    }

    override fun getConnector(): XMPPTCPConnection? {
        val delegate = this.delegate
        return if (delegate != null) {
            delegate.getConnector()
        } else {
            null
        }
    }

    override fun login(account: String,
                       password: String,
                       resource: String): SmackOperateResult {
        val delegate = this.delegate
        var result: SmackOperateResult?
        if (delegate != null) {
            result = delegate.login(
                    account,
                    password,
                    resource)
            if (result != null) {
                return result
            }
        }
        return emptyXmppConnectorImpl()
    }

    override fun logout(): SmackOperateResult {
        val delegate = this.delegate
        var result: SmackOperateResult?
        if (delegate != null) {
            result = delegate.logout()
            if (result != null) {
                return result
            }
        }
        return emptyXmppConnectorImpl()
    }

    companion object {

        /**
         * The getter creates the manager on first read, so the !! in get() always finds a value.
         */
        private var instance: XmppConnectorManager? = null
            get() {
                if (field == null) {
                    field = XmppConnectorManager()
                }
                return field
            }

        fun get(): XmppConnectorManager {
            return instance!!
        }
    }
}
