/*
 * Failure texts for a missing connection or missing connector instance.
 */
package cn.sytalor.lib.smack.constant

const val EMPTY_CONNECTION = "XMPPTCPConnection实例为空"

const val EMPTY_XMPP_CONNECTOR_IMPL = "XmppConnectorImpl实例为空，请检查是否初始化XmppConnectorImpl对象"
