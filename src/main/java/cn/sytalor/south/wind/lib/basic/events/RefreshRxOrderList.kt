package cn.sytalor.south.wind.lib.basic.events

/**
 * 刷新订单列表
 */
class RefreshRxOrderList
