/*
 * Contract for setting up and driving one XMPP TCP connection: configure, connect, log in and out,
 * disconnect and release, each step reporting a SmackOperateResult.
 */
package cn.sytalor.lib.smack.protocol

import cn.sytalor.lib.smack.bean.SmackOperateResult
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration

interface IXmppConnector {

    /**
     * extraConfig defaults to a new ExtraConnectionConfig, so callers may pass only the Smack
     * configuration.
     */
    fun configConnection(config: XMPPTCPConnectionConfiguration,
                         extraConfig: ExtraConnectionConfig = ExtraConnectionConfig()): SmackOperateResult

    fun connect(): SmackOperateResult

    fun disconnect(): SmackOperateResult

    fun release(): SmackOperateResult

    fun getConnector(): XMPPTCPConnection?

    fun login(account: String,
              password: String,
              resource: String): SmackOperateResult

    fun logout(): SmackOperateResult
}
