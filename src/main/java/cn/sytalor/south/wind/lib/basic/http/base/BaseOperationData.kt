/*
 * Serializable payload holding an operation result, which defaults to failure.
 */
package cn.sytalor.south.wind.lib.basic.http.base

import java.io.Serializable

open class BaseOperationData(
        // 0-失败，1-成功
        var operationResult: String? = "0"
) : Serializable
