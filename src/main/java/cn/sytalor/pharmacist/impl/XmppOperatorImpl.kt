/*
 * Starts and stops the chat connection through XmppOperationUtil, saving account details before
 * the service starts and clearing them only after it stops.
 */
package cn.sytalor.pharmacist.impl

import cn.sytalor.south.module.chat.utils.XmppOperationUtil
import cn.sytalor.south.wind.lib.basic.util.IXmppOperator

class XmppOperatorImpl : IXmppOperator {
    override fun startXmpp() {
        //保存账户信息
        XmppOperationUtil.saveAccountInfo()
        //启动服务
        XmppOperationUtil.startService()
    }

    override fun stopXmpp() {
        //停止服务
        XmppOperationUtil.stopService()
        //清除账户信息
        XmppOperationUtil.clearAccountInfo()
    }
}
