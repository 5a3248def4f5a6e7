/*
 * Serializable contract with two calls that start and stop the XMPP service.
 */
package cn.sytalor.south.wind.lib.basic.protocols

import java.io.Serializable

interface IBridgeConnector : Serializable {
    /**
     * 启动xmpp service
     */
    fun startXmppService()

    /**
     * 停止xmpp服务
     */
    fun stopXmppService()
}
