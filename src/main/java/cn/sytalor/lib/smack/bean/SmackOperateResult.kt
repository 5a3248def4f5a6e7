/*
 * Holds an operation's success flag, optional text and error; a non-null error's stack trace is
 * printed on construction.
 */
package cn.sytalor.lib.smack.bean

class SmackOperateResult constructor(
    val err: Throwable? = null,
    val resultBool: Boolean,
    val resultStr: String?
) {
    init {
        err?.printStackTrace()
    }

    constructor(resultBool: Boolean) : this(null, resultBool, null)

    override fun toString(): String =
        "SmackOperateResult(err=$err, resultBool=$resultBool, resultStr=$resultStr)"
}
