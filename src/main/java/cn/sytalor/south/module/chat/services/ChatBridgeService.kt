/*
 * Lets bound clients start and stop the XMPP connection. onBind hands out a BridgeBinder that
 * implements IBridgeConnector, and each of its calls goes straight to XmppOperationUtil.
 */
package cn.sytalor.south.module.chat.services

import android.app.Service
import android.content.Intent
import android.os.Binder

import cn.sytalor.south.module.chat.utils.XmppOperationUtil
import cn.sytalor.south.wind.lib.basic.protocols.IBridgeConnector

class ChatBridgeService : Service() {

    /**
     * Each call builds a new binder rather than reusing one.
     */
    override fun onBind(intent: Intent?): BridgeBinder {
        return BridgeBinder()
    }

    /**
     * It is an inner class, so every binder keeps a reference to the service instance that created
     * it.
     */
    inner class BridgeBinder : Binder(), IBridgeConnector {
        override fun startXmppService() {
            XmppOperationUtil.saveAccountInfo()
            XmppOperationUtil.startService()
        }

        override fun stopXmppService() {
            XmppOperationUtil.stopService()
        }
    }

}
