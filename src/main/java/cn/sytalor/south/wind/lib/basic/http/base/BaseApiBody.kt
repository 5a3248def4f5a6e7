/*
 * Common body fields that every request body inherits, read when each body is constructed.
 */
package cn.sytalor.south.wind.lib.basic.http.base

import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil

open class BaseApiBody {
    var roleId: String = SharedPreferenceUtil.getString("PORTAL_ID", "")
    val roleType: String? = "5"
    val clinicId: String = "90000"
}
