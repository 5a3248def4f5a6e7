/*
 * Contract for handlers looked up by name in interface mode: the manager passes each request to
 * process together with a callback the handler may invoke at any later time to reply to
 * JavaScript.
 */
package cn.sytalor.jbridge.interfaces

import cn.sytalor.jbridge.bean.JbJsInvokeNativeBean
import cn.sytalor.jbridge.manager.JbJsInvokeNativeCallback

interface JbINativeMethodProvider {
    /**
     * 定义端口
     */
    fun getProviderName(): String?

    /**
     * 执行方法
     *
     * @param bean js客户端调用native方法的请求实体
     * @param callback 抽离出js回调客户端的方法给native控制该方法是什么时候调用
     */
    fun process(
        bean: JbJsInvokeNativeBean,
        callback: JbJsInvokeNativeCallback
    )
}
