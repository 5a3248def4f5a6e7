package cn.sytalor.south.wind.lib.basic.http.configs

import cn.sytalor.http.lib.abstracts.AbstractNetWorkOperationConfig

/**
 * Every service interface (Api, AppApi) talks to the server of ApiServiceConfig. The prefix is read
 * on each call, so after NetWorkOperationUtil.clearRetrofitCache() a new SERVER_HTTP is used.
 */
class NetWorkOperationConfig : AbstractNetWorkOperationConfig() {

    /**
     * Retrofit needs a base URL ending in "/"; the service paths start with "/" and resolve from
     * the host root.
     */
    override fun buildBaseUrl(clazz: Class<*>?): String {
        return ApiServiceConfig.instance.httpPrefix + "/"
    }
}
