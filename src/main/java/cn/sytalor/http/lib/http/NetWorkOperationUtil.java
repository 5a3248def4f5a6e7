/*
 * Builds and caches one Retrofit API proxy per interface, using the configuration stored through
 * AppHttpKit.config. getApi looks up the proxy by class name; on a miss it creates one from the
 * configuration's base URL and a fresh OkHttp client. clearRetrofitCache empties the cache so that
 * later getApi calls rebuild from whatever configuration is stored at that point.
 */
package cn.sytalor.http.lib.http;

import cn.sytalor.http.lib.abstracts.AbstractNetWorkOperationConfig;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetWorkOperationUtil {
    /**
     * Keyed by the interface's fully qualified name; the values are proxies, which getApi casts
     * back to the interface type.
     */
    private static ConcurrentHashMap<String, Object> mRetrofitCache = new ConcurrentHashMap<>();
    private static AbstractNetWorkOperationConfig mNetWorkOperationConfig;

    public static void config(AbstractNetWorkOperationConfig networkOperationConfig) {
        mNetWorkOperationConfig = networkOperationConfig;
    }

    public static <T> T getApi(Class<T> clazz) {
        // Lock-free fast path; the repeated lookup under the lock stops two threads from both
        // building the same interface.
        T api = (T) mRetrofitCache.get(clazz.getName());
        if (api == null) {
            synchronized (NetWorkOperationUtil.class) {
                api = (T) mRetrofitCache.get(clazz.getName());
                if (api == null) {
                    // Requires that config has been called. Replacing the configuration later does
                    // not affect proxies that are already cached.
                    Retrofit retrofit = NetWorkOperationUtil.obtainRetrofit(mNetWorkOperationConfig.buildBaseUrl(clazz), mNetWorkOperationConfig.createOkHttpClient());
                    api = retrofit.create(clazz);
                    mRetrofitCache.put(clazz.getName(), api);
                }
            }
        }
        return api;
    }

    // 获取retrofit对象
    public static Retrofit obtainRetrofit(String baseUrl, OkHttpClient okHttpClient) {
        // The Gson converter parses bodies, and the RxJava2 adapter lets interface methods return
        // Observables for the observer to consume.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }

    public static void clearRetrofitCache() {
        if (mRetrofitCache != null) {
            mRetrofitCache.clear();
        }
    }

}
