/*
 * Immutable holder of a message's content, service ids, sender jid and integer type.
 */
package cn.sytalor.south.wind.lib.basic.events

class NewMsgEvent(val content: String, val serviceId: String,
                  val serviceType: String, val fromJid: String, val type: Int)
