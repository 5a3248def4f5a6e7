/*
 * Operation response; isOk holds only for result "1" and is false for null data.
 */
package cn.sytalor.south.wind.lib.basic.http.base

class OperationApiResp(var data: BaseOperationData?) : BaseApiResp() {

    val result: String?
        get() {
            return data?.operationResult
        }

    fun isOk(): Boolean {
        return "1" == data?.operationResult
    }

}
