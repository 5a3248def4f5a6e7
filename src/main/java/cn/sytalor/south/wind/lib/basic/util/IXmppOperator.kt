package cn.sytalor.south.wind.lib.basic.util

/**
 *
 *  描    述：主要功能，定义启动和停止xmpp功能接口
 **/

interface IXmppOperator {

    /**
     * 启动xmpp服务功能
     */
    fun startXmpp()

    /**
     * 停止xmpp服务功能
     */
    fun stopXmpp()
}
