/*
 * Wraps one Smack XMPPTCPConnection behind IXmppConnector and reports every outcome as a
 * SmackOperateResult instead of throwing. configConnection must run first: it builds the
 * connection from the given configuration and applies the reply timeout. connect, disconnect and
 * logout then act on that stored instance, or return a failed result carrying EMPTY_CONNECTION
 * when none exists. Exceptions from Smack are caught and turned into failed results whose text is
 * the exception's toString.
 */
package cn.sytalor.lib.smack.impl

import cn.sytalor.lib.smack.bean.SmackOperateResult
import cn.sytalor.lib.smack.constant.EMPTY_CONNECTION
import cn.sytalor.lib.smack.protocol.ExtraConnectionConfig
import cn.sytalor.lib.smack.protocol.IXmppConnector
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration

class XmppConnectorImpl : IXmppConnector {

    /**
     * Null until configConnection succeeds; each successful call replaces it with a new instance.
     */
    private var connector: XMPPTCPConnection? = null

    override fun login(account: String, password: String, resource: String): SmackOperateResult {
        return SmackOperateResult(true)
    }

    override fun logout(): SmackOperateResult {
        val connection = getConnector()
        return if (connection == null) {
            emptyConnection()
        } else {
            try {
                // Sending an unavailable presence announces the user as offline, but this call
                // leaves the socket open; disconnect closes it.
                connection.sendStanza(Presence(Presence.Type.unavailable))
                SmackOperateResult(true)
            } catch (e: Exception) {
                errOperate(e.toString(), e)
            }
        }
    }

    override fun release(): SmackOperateResult {
        return SmackOperateResult(true)
    }

    override fun configConnection(
        config: XMPPTCPConnectionConfiguration,
        extraConfig: ExtraConnectionConfig
    ): SmackOperateResult {
        return try {
            // If the constructor throws, connector keeps its earlier value, since the assignment
            // never happens.
            connector = XMPPTCPConnection(config)
            connector?.let {
                it.replyTimeout = extraConfig.replyTimeout
            }
            SmackOperateResult(true)
        } catch (e: Exception) {
            e.printStackTrace()
            errOperate(e.toString(), e)
        }
    }

    override fun connect(): SmackOperateResult {
        return getConnector()?.let {
            try {
                it.connect()
                SmackOperateResult(true)
            } catch (e: Exception) {
                e.printStackTrace()
                errOperate(e.toString(), e)
            }
        } ?: emptyConnection()
    }

    override fun disconnect(): SmackOperateResult {
        return getConnector()?.let {
            try {
                it.disconnect()
                SmackOperateResult(true)
            } catch (e: Exception) {
                e.printStackTrace()
                errOperate(e.toString(), e)
            }
        } ?: emptyConnection()
    }

    override fun getConnector(): XMPPTCPConnection? = connector

    private fun errOperate(reason: String, err: Throwable) =
        SmackOperateResult(err, false, reason)

    private fun emptyConnection() = SmackOperateResult(null, false, EMPTY_CONNECTION)

}
