package cn.sytalor.south.wind.lib.basic.http.base

/**
 * The common body plus paging: page numbers start at 1.
 */
open class BaseApiPageBody : BaseApiBody() {
    var pageNumber: Int = 1
    var pageSize: Int = 20
}
