package com.example.versionupdatekit;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import cn.cyritix.wzh.httpudkit.dl.download.bean.DLBean;
import cn.cyritix.wzh.httpudkit.dl.download.impl.NDLCallback;
import cn.cyritix.wzh.httpudkit.dl.download.impl.NDLUtil;
import cn.sytalor.core.AppCoreKit;

import com.example.versionupdatekit.enums.VersionUpdateEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloads a new APK through the download kit (NDLUtil, resumable), checks it against the MD5
 * the server gave (its ETag) and hands it to the system installer.
 */
public class VersionManager {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * Authority of the FileProvider that shares the APK with the installer (Android N and later);
     * the manifest declares it with res/xml/version_update_file_paths.xml.
     */
    private static final String FILE_PROVIDER_SUFFIX = ".versionupdate.fileprovider";

    /**
     * Called once on the main thread when the update ends.
     */
    public interface IVersionUpdate {
        /**
         * @param isSuccess    true once the installer has been opened
         * @param result       how it ended
         * @param retryMessage on failure, the text to show the user
         */
        void updateVersionComplete(boolean isSuccess, VersionUpdateEnum result, String retryMessage);
    }

    /**
     * @param md5OrETag the APK's MD5 in hex, as the server's ETag gives it (quotes and a weak
     *                  prefix are ignored); the downloaded file must match it
     * @param uniqueKey the download's key, which the NDLCallbacks see
     */
    public static void startVersionUpdate(String apkUrl, IVersionUpdate callback, String md5OrETag, String uniqueKey) {
        start(apkUrl, callback, md5OrETag, uniqueKey);
    }

    /**
     * For when no MD5 could be had: the file is installed without a check (this form has no MD5 to
     * check against, whatever skipMd5Check says).
     */
    public static void startVersionUpdate(String apkUrl, IVersionUpdate callback, boolean skipMd5Check, String uniqueKey) {
        start(apkUrl, callback, null, uniqueKey);
    }

    /**
     * @param expectedMd5 null skips the check
     */
    private static void start(String apkUrl, final IVersionUpdate callback, final String expectedMd5, final String uniqueKey) {
        Application app = AppCoreKit.getInstance().getApplication();
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(app.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        DLBean bean = new DLBean(uniqueKey, apkUrl, dir.getAbsolutePath(), "update_" + uniqueKey + ".apk");
        NDLUtil.getUtil().register(new NDLCallback() {
            @Override
            public void start(DLBean bean) {
            }

            @Override
            public void running(DLBean bean, int progress) {
            }

            @Override
            public void failure(DLBean bean) {
                if (!uniqueKey.equals(bean.getUniqueKey())) {
                    return;
                }
                NDLUtil.getUtil().unregister(this);
                callback.updateVersionComplete(false, VersionUpdateEnum.DOWNLOAD_FAILURE, "安装包下载失败，请检查网络后重试");
            }

            @Override
            public void success(DLBean bean) {
                if (!uniqueKey.equals(bean.getUniqueKey())) {
                    return;
                }
                NDLUtil.getUtil().unregister(this);
                checkAndInstall(new File(bean.getSaveRootPath(), bean.getFileName()), expectedMd5, callback);
            }
        });
        NDLUtil.getUtil().download(bean);
    }

    /**
     * Reads the file for its MD5 off the main thread, then installs or reports on the main thread.
     * A file that fails the check is deleted, so the next try downloads it again.
     */
    private static void checkAndInstall(final File apk, final String expectedMd5, final IVersionUpdate callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean matches = expectedMd5 == null || normalizeETag(expectedMd5).equalsIgnoreCase(fileMd5(apk));
                if (!matches) {
                    apk.delete();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!matches) {
                            callback.updateVersionComplete(false, VersionUpdateEnum.CHECK_FAILURE, "安装包校验失败，请重新下载");
                            return;
                        }
                        try {
                            installFile(apk);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.updateVersionComplete(false, VersionUpdateEnum.INSTALL_FAILURE, "无法打开安装程序，请稍后重试");
                            return;
                        }
                        callback.updateVersionComplete(true, VersionUpdateEnum.INSTALL_START, null);
                    }
                });
            }
        }, "VersionManager-md5").start();
    }

    /**
     * Opens the system installer on the APK.
     */
    public static void installFile(File file) {
        Context context = AppCoreKit.getInstance().getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, APK_MIME_TYPE);
        context.startActivity(intent);
    }

    /**
     * "W/\"abc\"" and "\"abc\"" both give "abc".
     */
    private static String normalizeETag(String eTag) {
        String value = eTag.trim();
        if (value.startsWith("W/")) {
            value = value.substring(2);
        }
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * Lower-case hex MD5 of the file, or "" when it can't be read.
     */
    private static String fileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
