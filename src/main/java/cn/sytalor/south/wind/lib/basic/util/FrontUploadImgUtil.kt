/*
 * Uploads local images to a backend as multipart POST requests and reports each outcome through a
 * callback interface. uploadImg and uploadImgList wrap their work in an Observable whose body
 * calls internalUpload, turns the HTTP response into an InnerResult, and emits exactly one result
 * before completing. Exceptions are caught and emitted as failed results instead of errors.
 * internalUpload can compress the file first, uses the default server when none is given, adds the
 * parameters as a query string, sends the saved token as a bearer header, and runs the request
 * synchronously on the shared client. Each subscription is kept in the shared RxLifeManager until
 * its terminal event, so clearCallback can dispose pending uploads and stop their callbacks.
 */
package cn.sytalor.south.wind.lib.basic.util

import android.text.TextUtils

import cn.sytalor.core.rx.RxLifeManager
import cn.sytalor.core.rx.RxScheduler
import cn.sytalor.core.util.CoreSimpleImageCompressUtil
import cn.sytalor.south.wind.lib.basic.http.configs.ApiServiceConfig

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.net.URI
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * 前端调用后端接口上传单张或多张照片
 */
class FrontUploadImgUtil {


    companion object {


        private const val TAG = "FrontUploadImgUtil"
        /**
         * Applied in milliseconds to connect, read and write alike, so each phase of an upload may
         * take up to 30 seconds.
         */
        private const val TIME_OUT = 30000L

        /**
         * One client serves every upload, so single and list uploads share its connection pool and
         * timeouts.
         */
        private val CLIENT = OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .build()

        /**
         * The manager is shared, so this disposes every held subscription, including other uploads
         * still running. Each upload removes only its own subscription when it completes or errors.
         */
        @JvmStatic
        public fun clearCallback() {
            mRxLifeManager.clear()
        }

        /**
         * An upload's disposable is held here from onSubscribe until its onComplete or onError
         * removes it.
         */
        private val mRxLifeManager = RxLifeManager()


        private fun obtainDefaultServer(): String {
            // Used by internalUpload whenever serverUrl is empty; the prefix is read from
            // ApiServiceConfig on each call rather than cached here.
            return "${ApiServiceConfig.instance.getHttpPrefix()}/oss/oss/upload"
        }


        /**
         * 前端调用接口上传单张照片
         * @param filePath 照片所在的本地路径
         * @param serverUrl 后端接口地址
         * @param callback 上传成功/失败回调
         * @param parameters 可选，上传需要的参数
         * @param needCompress 可选。是否需要压缩图片，默认压缩
         */
        @JvmStatic
        fun uploadImg(filePath: String, serverUrl: String, callback: FrontSingleUploadCallback, parameters: Map<String, String>? = null, needCompress: Boolean = true) {
            // Every path, including the catch, emits one InnerResult and then completes, so onNext
            // runs once per upload and upload failures never reach onError.
            Observable.create<InnerResult> { emitter ->
                val innerResult = InnerResult()
                try {
                    // Blocks until the server answers or a timeout hits; a timeout or I/O failure
                    // throws and is handled by the catch below.
                    val resp = internalUpload(filePath, serverUrl, parameters, needCompress)
                    if (resp != null) {
                        // Only status 200 counts as success; any other code, such as 404, is
                        // reported with the code appended to the reason.
                        if (resp.code() == 200) {
                            val body = resp.body()
                            if (body != null) {
                                // The whole response body is taken as the uploaded image's address
                                // and passed to the callback unchanged.
                                val bodyPath = body.string()
                                if (bodyPath != null) {
                                    innerResult.isSuccess = true
                                    innerResult.result = arrayListOf(bodyPath)
                                    emitter.onNext(innerResult)
                                    emitter.onComplete()
                                    return@create
                                }
                            }
                            innerResult.reason = "服务内部错误"
                            emitter.onNext(innerResult)
                            emitter.onComplete()
                            return@create
                        } else {
                            innerResult.reason = "服务内部错误：resp.code:" + resp.code()
                            emitter.onNext(innerResult)
                            emitter.onComplete()
                            return@create
                        }
                    } else {
                        innerResult.reason = "服务内部错误：无响应"
                        emitter.onNext(innerResult)
                        emitter.onComplete()
                        return@create
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    e.printStackTrace()
                    // Covers failures from compression, file reading, URL parsing and the network,
                    // with the exception text placed in the reason.
                    innerResult.reason = "服务内部错误： $e"
                    emitter.onNext(innerResult)
                    emitter.onComplete()
                    return@create
                }
            }.compose(RxScheduler.ioMainScheduler())
                    .subscribe(object : Observer<InnerResult> {
                        // Set in onSubscribe, which runs before any result arrives, so the
                        // terminal callbacks remove exactly this upload's entry.
                        private var mDisposable: Disposable? = null

                        override fun onComplete() {
                            mRxLifeManager.remove(mDisposable)
                        }

                        override fun onSubscribe(d: Disposable) {
                            mDisposable = d
                            mRxLifeManager.add(d)
                        }

                        override fun onNext(t: InnerResult) {
                            // Takes the first element of result, or an empty string when result is
                            // null or empty, so a failure arrives as (false, "", reason) and a
                            // success as (true, body, "").
                            callback.callback(t.isSuccess, t.result?.let { if (it.isNotEmpty()) it[0] else "" }
                                    ?: "", t.reason)
                        }

                        override fun onError(e: Throwable) {
                            mRxLifeManager.remove(mDisposable)
                        }
                    })
        }

        /**
         * 前端调用接口上传多张照片
         * @param filePath 照片所在的本地路径
         * @param serverUrl 后端接口地址
         * @param callback 上传成功/失败回调
         * @param parameters 可选，上传需要的参数
         * @param needCompress 可选。是否需要压缩图片，默认压缩
         */
        @JvmStatic
        fun uploadImgList(filePath: MutableList<String>, serverUrl: String, callback: FrontMultiUploadCallback, parameters: Map<String, String>?, needCompress: Boolean = true) {
            // Files are uploaded one after another in list order within one emission; the first
            // failure ends the loop, so later files are never sent.
            Observable.create<InnerResult> { emitter ->
                var index = 0
                val successUrl = arrayListOf<String>()
                val innerResult = InnerResult()
                for (imgPath in filePath) {
                    try {
                        val resp = internalUpload(imgPath, serverUrl, parameters, needCompress)
                        if (resp != null) {
                            if (resp.code() == 200) {
                                val respBody = resp.body()
                                if (respBody != null) {
                                    val bodyPath = respBody.string()
                                    if (bodyPath != null) {
                                        successUrl.add(bodyPath)
                                        index++
                                        continue
                                    }
                                }
                                innerResult.reason = "服务内部错误"
                                // Example: with three paths where the second fails, index is 1 and
                                // result stays null, so the first file's URL is not passed to the
                                // callback although it was uploaded.
                                innerResult.index = index
                                emitter.onNext(innerResult)
                                emitter.onComplete()
                                return@create
                            } else {
                                innerResult.reason = "服务内部错误：resp.code:" + resp.code()
                                innerResult.index = index
                                emitter.onNext(innerResult)
                                emitter.onComplete()
                                return@create
                            }
                        } else {
                            innerResult.reason = "服务内部错误：无响应"
                            innerResult.index = index
                            emitter.onNext(innerResult)
                            emitter.onComplete()
                            return@create
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        innerResult.reason = "服务内部错误：$e"
                        innerResult.index = index
                        emitter.onNext(innerResult)
                        emitter.onComplete()
                        return@create
                    }
                }
                // An empty list skips the loop and ends here as a success with an empty result; on
                // success index stays at its default 0 because the counter is never copied in.
                innerResult.isSuccess = true
                innerResult.result = successUrl
                emitter.onNext(innerResult)
                emitter.onComplete()
            }.compose(RxScheduler.ioMainScheduler())
                    .subscribe(object : Observer<InnerResult> {
                        private var mDisposable: Disposable? = null

                        override fun onComplete() {
                            mRxLifeManager.remove(mDisposable)
                        }

                        override fun onSubscribe(d: Disposable) {
                            mDisposable = d
                            mRxLifeManager.add(d)
                        }

                        override fun onNext(t: InnerResult) {
                            // result is null on every failure path, and reason is empty on
                            // success.
                            callback.callback(t.isSuccess, t.result, t.reason, t.index)
                        }

                        override fun onError(e: Throwable) {
                            mRxLifeManager.remove(mDisposable)
                        }
                    })
        }

        /**
         * 实际执行照片上传，在RX线程中执行
         * @param filePath 照片所在的本地路径
         * @param serverUrl 后端接口地址
         * @param parameters 上传需要的参数
         * @param needCompress 是否需要压缩图片
         */
        private fun internalUpload(filePath: String, serverUrl: String, parameters: Map<String, String>?, needCompress: Boolean = true): Response {

            // With compression on, the path returned by CoreSimpleImageCompressUtil is the one
            // read, typed and named below, not the caller's path.
            val reallyFilePath = if (needCompress) CoreSimpleImageCompressUtil.compress(filePath) else filePath
            val file = File(reallyFilePath)
            // Text after the last dot becomes the media subtype, e.g. /sdcard/a.jpg gives
            // image/jpg; with no dot, lastIndexOf is -1, so the whole path becomes the subtype.
            val split = reallyFilePath.substring(reallyFilePath.lastIndexOf(".") + 1, reallyFilePath.length)
            val requestBody = RequestBody.create(MediaType.parse("image/$split"), file)

            // serverUrl is non-null, so only the empty string selects the default; a string of
            // spaces is used as given.
            val finalUrl = if (TextUtils.isEmpty(serverUrl)) obtainDefaultServer() else serverUrl

            // HttpUrl.get returns null for a URI whose scheme is not http or https, and the !!
            // then throws; URI.create throws on malformed text; both reach the callers' catch
            // blocks and are reported as failures.
            val httpUrl = HttpUrl.get(URI.create(finalUrl))!!
                    .newBuilder()
                    .apply {
                        // Parameters go into the query string, not the multipart form;
                        // addQueryParameter encodes keys and values, and a null map adds nothing.
                        if (parameters != null) {
                            for (entry in parameters) {
                                addQueryParameter(entry.key, entry.value)
                            }
                        }
                    }
                    .build()

            // Reads the same TOKEN key as H5PageQuickJumpUtil; when it is empty, the Authorization
            // header is still added with an empty value.
            val token = SharedPreferenceUtil.getString("TOKEN", "")
            val headerToken = if (!TextUtils.isEmpty(token)) "Bearer $token" else ""
            // The body has one form part named file that carries the file under its own name, so
            // the server sees the compressed file's name when compression is on.
            val request = Request
                    .Builder()
                    .url(httpUrl)
                    .addHeader("Authorization", headerToken)
                    .post(MultipartBody
                            .Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", file.name, requestBody)
                            .build())
                    .build()
            // execute() is synchronous and blocks the calling thread until a response or a
            // timeout; the caller reads the code and body of the returned Response.
            return CLIENT.newCall(request).execute()
        }

    }

    /**
     * Carries one outcome from the Observable body to its observer: result is set only on success,
     * reason only on failure, and index only when a list upload fails.
     */
    private class InnerResult {
        var isSuccess = false
        var result: ArrayList<String>? = null
        var reason = ""
        var index = 0
    }

}
