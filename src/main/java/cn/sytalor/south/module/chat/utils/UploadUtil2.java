/*
 * Uploads one file as a multipart/form-data POST over HttpURLConnection and reports its start,
 * progress and outcome through OnUploadProcessListener. The public uploadFile overloads check the
 * file, then start a new thread. That thread either compresses the image through ImageCompressUtil
 * and uploads the compressed copy, or uploads the file as is. toUploadFile writes each param as a
 * form field, then the file part, then the closing boundary, and turns the response or exception
 * into one of three result codes. Every path calls the listener, so it must be set before
 * uploading.
 */
package cn.sytalor.south.module.chat.utils;

import android.util.Log;

import cn.sytalor.south.wind.lib.basic.BasicLibApp;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class UploadUtil2 {

    /**
     * 上传图片服务器地址
     */
    public static String imagesUpLoadAddresString = "/fms/imagesUpload";
    /**
     * 上传音频的服务器地址
     */
    public static String fileUpLoadAddresString = "/fms/filesUpload";

    /**
     * Result codes passed to onUploadDone as responseCode.
     */
    public static final int UPLOAD_SUCCESS_CODE = 1;    //上传成功

    public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2; //文件不存在

    public static final int UPLOAD_SERVER_ERROR_CODE = 3; //服务器出错

    protected static final int WHAT_TO_UPLOAD = 1;

    protected static final int WHAT_UPLOAD_DONE = 2;

    private static final String TAG = "UploadUtil";

    private static final String CHARSET = "utf-8"; // 设置编码

    /**
     * 上传使用的换行标识，这里使用回车换行
     */
    private static final String LINE_END = "\r\n";

    private static final String PREFIX = "--";

    /**
     * Generated once per class load and shared by every upload; the Content-Type header and each
     * part delimiter must use this same value.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成

    /**
     * 带form-data表示是post请求设置Content-Type(内容类型),multipart/form-data是用来传文件的
     */
    private static final String CONTENT_TYPE = "multipart/form-data";

    private static UploadUtil2 uploadUtil;

    /**
     * Static, so all instances share it: set to 0 when an upload starts, and to the whole-second
     * duration once a response code arrives.
     */
    private static int requestTime = 0; //请求使用多长时间

    private OnUploadProcessListener onUploadProcessListener;

    private int readTimeOut = 30 * 1000; // 读取和写入的超时 毫秒数

    private int connectTimeout = 30 * 1000; // 设置超时时间 毫秒数

    public UploadUtil2() {
    }

    /**
     * 上传文件到服务器
     *
     * @param filePath 需要上传的文件的路径
     * @param fileKey  在网页上<input type=file name=xxx/> xxx就是这里的fileKey
     * @param url      请求的URL
     */
    public void uploadFile(String filePath, String fileKey, String url, Map<String,
            String> param) {
        // A null path reports the not-exists code on the caller's thread. An exception while
        // building the File or starting the upload is reported the same way.
        if (filePath == null) {
            sendMessage(fileKey, UPLOAD_FILE_NOT_EXISTS_CODE, "\u6587\u4ef6\u4e0d\u5b58\u5728");
            return;
        }
        try {
            File file = new File(filePath);
            uploadFile(file, fileKey, url, param);
        } catch (Exception e) {
            sendMessage(fileKey, UPLOAD_FILE_NOT_EXISTS_CODE, "\u6587\u4ef6\u4e0d\u5b58\u5728");
            e.printStackTrace();
        }

    }

    /**
     * Uploads without compressing the file.
     */
    public void uploadFile(File file, String fileKey, String url, Map<String, String> param) {
        uploadFile(file, fileKey, url, param, false);
    }

    /**
     * 上传文件到服务器
     *
     * @param fileKey  文件唯一标识符
     * @param isImage  是否压缩
     * @param RequestURL 请求的URL
     */
    public void uploadFile(final File file, final String fileKey, final String RequestURL,
                           final Map<String, String> param, final boolean isImage) {

        // A missing file is reported at once on the calling thread; otherwise the result arrives
        // later from the upload path.
        if (file == null || (!file.exists())) {
            sendMessage(fileKey, UPLOAD_FILE_NOT_EXISTS_CODE, "\u6587\u4ef6\u4e0d\u5b58\u5728");
            return;
        }
        Log.i(TAG, "\u8bf7\u6c42\u7684URL=" + RequestURL);
        Log.i(TAG, "\u8bf7\u6c42\u7684fileName=" + file.getName());
        Log.i(TAG, "\u8bf7\u6c42\u7684fileKey=" + fileKey);

        // A new thread is started for each call; uploads are not queued.
        new Thread(new Runnable() { //开启线程上传文件
            @Override
            public void run() {
                if (isImage) {
                    compressAndUploadImage(file, fileKey, RequestURL, param);
                } else {
                    toUploadFile(file, fileKey, RequestURL, param);
                }
            }
        }).start();


    }

    /**
     * 压缩图片上传图片
     */
    public void compressAndUploadImage(final File file, final String fileKey, final String
            RequestURL, final Map<String, String> param) {


        // Only compressSuccess is handled here; it uploads the compressed file at urlPath under
        // the original fileKey.
        ImageCompressUtil.compressImage(BasicLibApp.INSTANCE.getMApplication(),file.getPath(), new
                ImageCompressUtil.ProcessImgCallBack() {
                    @Override
                    public void compressSuccess(String urlPath) {
                        toUploadFile(new File(urlPath), fileKey, RequestURL,param);
                    }
                });

    }


    /**
     * Writes the whole request body, then reads the status. Each return path ends with an
     * onUploadDone call.
     */
    private void toUploadFile(File file, String fileKey, String RequestURL, Map<String, String>
            param) {
        requestTime = 0;
        long startTime = System.currentTimeMillis();
        long responseTime = 0;

        try {
            URL url = new URL(RequestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(readTimeOut);
            conn.setConnectTimeout(connectTimeout);
            conn.setDoInput(true); // 允许输入流
            conn.setDoOutput(true); // 允许输出流
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST"); // 请求方式
            conn.setRequestProperty("Charset", CHARSET); // 设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows " +
                    "NT 5.1; SV1)");

            // The boundary in this header must match every delimiter written below, or the server
            // cannot split the parts.
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());

            StringBuffer sb = null;
            String params = "";
            // Each entry becomes one part: "--", the boundary and CRLF, a Content-Disposition line
            // naming the key, a blank line, then the value and CRLF. getBytes uses the platform
            // default charset.
            if (param != null && param.size() > 0) {
                Iterator<String> it = param.keySet().iterator();
                while (it.hasNext()) {
                    sb = new StringBuffer();
                    String key = it.next();
                    String value = param.get(key);
                    sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"")
                            .append(LINE_END).append(LINE_END);
                    sb.append(value).append(LINE_END);
                    params = sb.toString();
                    Log.i(TAG, key + "=" + params + "##");

                    outStream.write(params.getBytes());
                }
            }


            sb = new StringBuffer();
            //上传文件
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINE_END);

            // Every file is declared as image/pjpeg, whatever its real type.
            sb.append("Content-Disposition:form-data; name=\""
                    + fileKey + "\"; filename=" + "\"" + file.getName() + "\""
                    + "\r\n");
            sb.append("Content-Type:image/pjpeg" + "\r\n");
            sb.append("\r\n");
            params = sb.toString();

            Log.i(TAG, file.getName() + "=" + params + "##");

            outStream.write(params.getBytes());

            // 开始上传文件
            InputStream is = new FileInputStream(file);
            // The size is the file length cast to int; the same value is passed as totalSize in
            // each progress call.
            onUploadProcessListener.initUpload(fileKey, (int) file.length());
            byte[] buffer = new byte[1024];
            int len = 0;
            int curLen = 0;
            try {
                // Copied in 1024-byte chunks, with a progress call after each chunk: a 2500-byte
                // file reports 1024, 2048 and 2500.
                while ((len = is.read(buffer)) != -1) {
                    curLen += len;
                    outStream.write(buffer, 0, len);
                    onUploadProcessListener.onUploadProcess(file.getAbsolutePath(), fileKey, curLen,
                            (int) file.length());
                }
            } finally {
                is.close();
            }

            // CRLF ends the file data; the closing delimiter is "--", the boundary, "--" and CRLF.
            outStream.write(LINE_END.getBytes());

            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes(); // 请求结束标志
            outStream.write(end_data);
            outStream.flush();
            // getResponseCode completes the request and blocks until the status line arrives or
            // the read timeout passes.
            int res = conn.getResponseCode(); // 得到响应码

            responseTime = System.currentTimeMillis();
            // Whole seconds, truncated: 2900 ms gives 2.
            requestTime = (int) ((responseTime - startTime) / 1000);
            Log.d(TAG, "response code:" + res);
            if (res == 200) {
                Log.d(TAG, "request success");
                InputStream input = conn.getInputStream();
                StringBuffer sb1 = new StringBuffer();
                int ss;
                // Each byte read becomes one char of the result string.
                while ((ss = input.read()) != -1) {
                    sb1.append((char) ss);
                }
                String result = sb1.toString();
                Log.d(TAG, "result : " + result);
                sendMessage(fileKey, UPLOAD_SUCCESS_CODE, result);
                return;
            } else {
                Log.e(TAG, "request error");
                // A status other than 200 is reported as its number in text, for example "500".
                sendMessage(fileKey, UPLOAD_SERVER_ERROR_CODE, res + "");
                return;
            }
        } catch (MalformedURLException e) {
            // Exceptions are reported with the server error code and the exception's message,
            // which may be null.
            sendMessage(fileKey, UPLOAD_SERVER_ERROR_CODE, e.getMessage());
            e.printStackTrace();
            return;
        } catch (IOException e) {
            sendMessage(fileKey, UPLOAD_SERVER_ERROR_CODE, e.getMessage());
            e.printStackTrace();
            return;
        }
    }


    /**
     * 发送上传结果的消息
     */
    private void sendMessage(String fileKey, int ResultCode, String resultContent) {
        // Calls the listener directly on the current thread.
        onUploadProcessListener.onUploadDone(fileKey, ResultCode, resultContent);
    }

    public void setOnUploadProcessListener(OnUploadProcessListener
                                                   onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }


    /**
     * 获取请求时间
     */
    public static int getRequestTime() {
        return requestTime;
    }

    /**
     * initUpload comes once before the file bytes, onUploadProcess after each chunk, then
     * onUploadDone with one of the result codes.
     */
    public interface OnUploadProcessListener {
        /**
         * 上传响应
         */
        void onUploadDone(String fileKey, int responseCode, String message);

        /**
         * 上传进度
         */
        void onUploadProcess(String uploadFilePath, String fileKey, int uploadSize, int totalSize);

        /**
         * 准备上传
         */
        void initUpload(String fileKey, int fileSize);
    }
}
