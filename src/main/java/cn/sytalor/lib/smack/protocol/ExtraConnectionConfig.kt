/*
 * Extra connection settings passed alongside the Smack configuration; replyTimeout defaults to 30
 * * 1000.
 */
package cn.sytalor.lib.smack.protocol

import java.io.Serializable

class ExtraConnectionConfig : Serializable {
    //30000
    var replyTimeout: Long = 30 * 1000
}
