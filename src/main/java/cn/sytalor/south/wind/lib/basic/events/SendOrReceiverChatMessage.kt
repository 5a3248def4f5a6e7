package cn.sytalor.south.wind.lib.basic.events

/**
 * A chat message was sent or received, so an open conversation updates its list. Holds no data.
 */
class SendOrReceiverChatMessage
