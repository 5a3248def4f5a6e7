package cn.sytalor.south.wind.lib.basic.events

/**
 * A chat history request brought no new messages. Holds no data.
 */
class GetChatLogIsNullEvent
