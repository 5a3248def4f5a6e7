/*
 * Process-wide server configuration whose base URL comes from a stored SERVER_HTTP override,
 * falling back to the production prefix.
 */
package cn.sytalor.south.wind.lib.basic.http.configs

import cn.sytalor.http.lib.abstracts.AbstractServerConfig
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

class ApiServiceConfig : AbstractServerConfig() {

    companion object {
        /**
         * Created once on first access, even under concurrent first calls.
         */
        @JvmStatic
        val instance: ApiServiceConfig by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ApiServiceConfig()
        }
    }

    override fun getHttpPrefix(): String {
        // Null, empty or blank stored values count as unset; for example "  " selects production.
        return if (SharedPreferenceUtil.getString("SERVER_HTTP").isNullOrBlank()) {
            httpPrefixWithProduction
        } else {
            SharedPreferenceUtil.getString("SERVER_HTTP")
        }
    }

    override fun getHttpPrefixWithTest(): String {
        return "https://service-test.example"
    }

    override fun getHttpPrefixWithProduction(): String {
        return "https://service.example"
    }
}
