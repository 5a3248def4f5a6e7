/*
 * Base for the settings NetWorkOperationUtil uses to build each Retrofit API: a default OkHttp
 * client plus a base URL chosen per API interface. Subclasses must supply buildBaseUrl and may
 * override createOkHttpClient.
 */
package cn.sytalor.http.lib.abstracts;

import cn.sytalor.core.util.CoreAppInfoUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public abstract class AbstractNetWorkOperationConfig {
    /**
     * In seconds; applied alike to the read, connect and write timeouts.
     */
    private final static long DEF_TIME_OUT = 30;

    /**
     * Builds a new client on every call; getApi calls this once per uncached interface, so each
     * API gets its own client.
     */
    public OkHttpClient createOkHttpClient() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Full body logging only in debug builds; otherwise nothing is logged.
        httpLoggingInterceptor.setLevel(CoreAppInfoUtil.isApkDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(DEF_TIME_OUT, TimeUnit.SECONDS)
                .connectTimeout(DEF_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(DEF_TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor);
        return builder.build();
    }


    /**
     * Receives the API interface class that was passed to getApi.
     */
    public abstract String buildBaseUrl(Class clazz);
}
