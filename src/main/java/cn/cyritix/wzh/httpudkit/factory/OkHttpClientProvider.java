/*
 * Lazily builds two shared OkHttpClient instances, one for downloads and one for uploads. Each is
 * created once on first request and then reused; the two differ only in their timeouts.
 */
package cn.cyritix.wzh.httpudkit.factory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {
    private static final String TAG = "OkHttpClientProvider";
    private static OkHttpClient sDownloadClient;
    private static OkHttpClient sUploadClient;

    public static OkHttpClient getDownloadClient() {
        // Double-checked creation, locking on the TAG string constant so that concurrent first
        // calls build a single client.
        if (sDownloadClient == null) {
            synchronized (TAG) {
                if (sDownloadClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // Connect, read and write timeouts are 35 seconds each for downloads.
                    builder.connectTimeout(35, TimeUnit.SECONDS);
                    builder.readTimeout(35, TimeUnit.SECONDS);
                    builder.writeTimeout(35, TimeUnit.SECONDS);
                    sDownloadClient = builder.build();
                }

            }
        }

        return sDownloadClient;
    }

    public static OkHttpClient getUploadClient() {
        if (sUploadClient == null) {
            synchronized (TAG) {
                if (sUploadClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // Uploads use 20-second connect, read and write timeouts.
                    builder.connectTimeout(20, TimeUnit.SECONDS);
                    builder.readTimeout(20, TimeUnit.SECONDS);
                    builder.writeTimeout(20, TimeUnit.SECONDS);
                    sUploadClient = builder.build();
                }

            }
        }

        return sUploadClient;
    }
}
