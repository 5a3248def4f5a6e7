/*
 * Downloads the voice or picture file that a chat message points to into the local file cache,
 * working off the main thread, then hands the message back to a listener. The constructor reads
 * the type attribute from the message XML, takes the URL from the body and picks a cache file
 * named after the URL's last path segment. doInBackground skips the network if that file already
 * exists; otherwise it streams the response into the file. When the type is neither voice nor
 * picture, url stays null and nothing is downloaded.
 */
package cn.sytalor.south.module.chat.utils;

import android.os.AsyncTask;
import android.util.Log;

import cn.sytalor.south.module.chat.db.ChatProvider.ChatConstants;
import cn.sytalor.south.module.chat.listeners.OnDownloadFinishListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jivesoftware.smack.packet.Message;

/**
 * The result is the same Message passed to the constructor, returned whether or not the download
 * succeeded.
 */
public class AsyncDownloadTask extends AsyncTask<String, Void, Message> {

    public final static String TAG = "AsyncDownloadTask";
    private Message msg;
    private String url;
    private File file;

    /**
     * 下载完成监听器
     */
    private OnDownloadFinishListener onDownloadFinishListener;

    public AsyncDownloadTask(Message msg) {
        this.msg = msg;
        // Stays 0 when the packet carries no type value.
        int type = 0;
        try {
            if (PullPacket.getValue(msg.toXML().toString(), "type") != null) {
                type = Integer.parseInt(PullPacket.getValue(msg.toXML().toString(), "type").toString());
            }
            // 1: 语音，2: 图片
            if (type == ChatConstants.TYPE_VOICE) {
                url = this.msg.getBody();
                if (url.indexOf(";") != -1) {
                    url = url.substring(0, url.indexOf(";"));
                }
                // getFileName reads url, so url must be set before the file is generated.
                file = FileCache.getInstance().GenerateVoiceFile(getFileName());
            } else if (type == ChatConstants.TYPE_PICTURE) {
                // A picture body holds the URL as its second ';'-separated field; a body without
                // ';' throws here, the exception is caught below, and url stays null.
                url = this.msg.getBody().split(";")[1];
                file = FileCache.getInstance().GenerateImageFile(getFileName());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Message doInBackground(String... params) {
        InputStream input = null;
        OutputStream output = null;
        if (url != null) {
            try {
                // An existing cache file counts as already downloaded, and the message is returned
                // without a request.
                if (file.exists()) {
                    return msg;
                }

                URL Url = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) Url
                        .openConnection();
                Log.d(TAG, "文件大小：" + conn.getContentLength());

                input = conn.getInputStream();
                output = new FileOutputStream(this.file);

                try {
                    int length;
                    // Copies in 4 KB chunks until read returns -1.
                    byte[] buffer = new byte[1024 * 4];
                    length = input.read(buffer);
                    while (length != -1) {
                        output.write(buffer, 0, length);
                        length = input.read(buffer);
                        if (length != buffer.length) {
                            Log.d(TAG, "读取文件快大小：" + String.valueOf(length));
                        }
                    }
                    output.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A cut-off download is not kept, so the exists check never takes it as done.
                    file.delete();
                } finally {
                    try {
                        output.close();
                        input.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // A failure opening the connection is only logged; the message is still returned
                // and passed on to onPostExecute.
                e.printStackTrace();
            }
        }
        // The same message comes back on success, failure or skip, so the result alone does not
        // show whether the file was written.
        return msg;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Message result) {
        Log.d("文件下载结束", String.valueOf(url));
        // Without a url there is no file to report, and the listener reads its path.
        if (onDownloadFinishListener != null && file != null)
            onDownloadFinishListener.onFinish(this, result);
        super.onPostExecute(result);
    }

    private String getFileName() {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public OnDownloadFinishListener getOnDownloadFinishListener() {
        return onDownloadFinishListener;
    }

    public void setOnDownloadFinishListener(
            OnDownloadFinishListener onDownloadFinishListener) {
        this.onDownloadFinishListener = onDownloadFinishListener;
    }

    /**
     * The cache file chosen in the constructor, or null when the type matched neither branch.
     */
    public File getFile() {
        return file;
    }

}
