/*
 * Mutable holder: the constructor sets the diagnosis and handle flag, while msgId starts null.
 */
package cn.sytalor.south.wind.lib.basic.bean

class ConfirmDiagnoseMsgEntity(amendedDiagnose: String, isHandle: String) {
    var msgId: String? = null
    var amendedDiagnose: String = amendedDiagnose
    var isHandle: String = isHandle
}
