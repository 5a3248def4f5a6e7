/*
 * Checks the server for a newer app version and drives the download-and-install dialog.
 * versionCheck calls the version API; a usable result reaches showCheckResult, which opens
 * showDialog when an update is needed. Failures can schedule retryNew, which calls versionCheck
 * again after a delay. Tapping confirm starts achieveMD5, which does a HEAD request for the ETag
 * and starts VersionManager's download with it. Meanwhile a DownloadCallback registered with
 * NDLUtil mirrors progress into the dialog. The static isCheck, isStart and sUniqueKey are shared
 * by all calls: they block overlapping checks, block repeated download taps, and tie download
 * events to the current dialog.
 */
package cn.sytalor.pharmacist.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sytalor.core.rx.RxLifeManager;
import cn.sytalor.core.rx.RxScheduler;
import cn.sytalor.core.util.CoreLogUtil;
import cn.sytalor.core.util.CoreMainHandler;
import cn.sytalor.core.util.CoreToastUtil;
import cn.sytalor.http.lib.http.NetWorkOperationUtil;
import cn.sytalor.pharmacist.R;
import cn.sytalor.pharmacist.http.AppApi;
import cn.sytalor.pharmacist.http.req.VersionCheckReq;
import cn.sytalor.pharmacist.http.resp.VersionCheckData;
import cn.sytalor.pharmacist.http.resp.VersionCheckResp;
import cn.cyritix.wzh.httpudkit.dl.download.bean.DLBean;
import cn.cyritix.wzh.httpudkit.dl.download.impl.NDLCallback;
import cn.cyritix.wzh.httpudkit.dl.download.impl.NDLUtil;

import com.example.versionupdatekit.VersionManager;
import com.example.versionupdatekit.enums.VersionUpdateEnum;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppVersionUpdateUtil {

    /**
     * Set true by the first confirm tap. Reset when a new dialog is built and whenever
     * DownloadCallback.clear runs.
     */
    private static boolean isStart = false;  //标志是否已在下载阶段

    /**
     * 30 000 ms, applied to connect, read and write of the HEAD-request client.
     */
    private static final int TIME_OUT = 30 * 1000;
    private static final String TAG = AppVersionUpdateUtil.class.getSimpleName();
    /**
     * Built lazily by getOkHttpClient and reused for every ETag request.
     */
    private static OkHttpClient sClient;
    /**
     * Regenerated each time showDialog runs. It is passed both to
     * VersionManager.startVersionUpdate and to the DownloadCallback, which ignores any DLBean
     * carrying a different key.
     */
    private static String sUniqueKey = String.valueOf(System.currentTimeMillis());
    private static final int CHECK_DELAY = 10 * 1000;  //版本检查的重试延时时间
    /**
     * Set at the start of versionCheck and cleared only in its onError or onComplete. While it is
     * true, further versionCheck calls return at once and invoke no callback.
     */
    private static boolean isCheck = false;  //是否正在检查更新

    /**
     * synchronized so concurrent first calls build a single client.
     */
    private static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                    .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                    .build();
        }
        return sClient;
    }

    /**
     * 版本检查 及 版本升级
     */
    public static void versionCheck(
            final WeakReference<Activity> reference,
            final RxLifeManager lifeManager,
            @Nullable final NCallback callback
    ) {
        // A check already in flight swallows this call, including its callback and any retry.
        if (isCheck) {  //已在进行中
            return;
        }
        isCheck = true;  //进行中
        VersionCheckReq req = new VersionCheckReq();
        NetWorkOperationUtil.getApi(AppApi.class)
                .versionCheck(req)
                .compose(RxScheduler.<VersionCheckResp>ioMainScheduler())
                .subscribe(new Observer<VersionCheckResp>() {

                    // 用于过程的控制
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                        // The subscription is registered with lifeManager so its owner can dispose
                        // it.
                        lifeManager.add(mDisposable);
                    }

                    @Override
                    public void onNext(VersionCheckResp baseDataResp) {
                        // If the activity is gone, nothing is reported and no retry is scheduled.
                        // onComplete still clears isCheck.
                        Activity activity = reference.get();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        if (baseDataResp != null && baseDataResp.isSuccess()
                                && baseDataResp.getData() != null) {
                            // 处理检查结果
                            showCheckResult(
                                    reference,
                                    lifeManager,
                                    baseDataResp.getData(),
                                    callback
                            );
                            // The dialog is already shown by the time the caller hears of success.
                            callback(true, null, baseDataResp.getData());
                        } else {
                            // Covers an unsuccessful response or one without data. It reports
                            // failure and may schedule a retry through the helper below.
                            callback(false, "检查更新失败", null);
                        }
                    }

                    // Clearing isCheck here and in onComplete lets the versionCheck that retryNew
                    // fires 10 s later pass the guard.
                    @Override
                    public void onError(Throwable e) {
                        // 检查结束
                        isCheck = false;
                        callback(false, "检查更新失败", null);
                    }

                    @Override
                    public void onComplete() {
                        // 检查结束
                        isCheck = false;
                    }

                    // Does nothing without a callback, so failures only retry when a callback
                    // exists and its retry() returns true. With retry() always true and the server
                    // failing, the check repeats every 10 s while the activity is alive.
                    private void callback(
                            boolean isSuccess,
                            @Nullable String retryMessage,
                            @Nullable VersionCheckData data
                    ) {
                        if (callback != null) {
                            callback.callback(isSuccess, retryMessage, data);
                            if (!isSuccess && callback.retry()) {
                                retryNew(reference, lifeManager, callback);
                            }
                        }
                    }

                });
    }

    /**
     * 处理检查到版本号的控制
     */
    private static void showCheckResult(
            final WeakReference<Activity> reference,
            final RxLifeManager lifeManager,
            VersionCheckData data,
            @Nullable final NCallback callback
    ) {
        // Stops silently if the activity was lost or is finishing.
        Activity activity = reference.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Null data is reported as a failure and, like other failures, may schedule a retry.
        if (data == null) {
            if (callback != null) {
                callback.callback(false, "VersionCheckData对象为空", null);
                if (callback.retry()) {
                    retryNew(reference, lifeManager, callback);
                }
            }
            return;
        }

        // When no update is needed, nothing is shown and nothing further happens.
        if (data.needUpdate()) {
            // 下载并安装
            showDialog(activity, data, lifeManager);
        }
    }

    /**
     * 获得MD5
     */
    private static void achieveMD5(final String apkUrl, final RxLifeManager lifeManager) {
        // Sends a HEAD request to the APK URL and emits its ETag header. A missing or empty ETag,
        // or any exception, becomes onError, which starts the download without a checksum.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                try {
                    Request request = new Request.Builder()
                            .url(apkUrl)
                            .head()
                            .build();
                    // execute() blocks until the response arrives, so this must run off the main
                    // thread.
                    Response response = getOkHttpClient().newCall(request).execute();
                    String eTag = response.header("ETag");
                    if (TextUtils.isEmpty(eTag)) {
                        e.onError(new RuntimeException("获取ETag失败"));
                    } else {
                        // The ETag value is what this class passes on as the expected MD5.
                        e.onNext(eTag);
                        e.onComplete();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    e.onError(e1);
                }
            }
        }).compose(RxScheduler.<String>ioMainScheduler())
                .subscribe(new Observer<String>() {

                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                        lifeManager.add(mDisposable);
                    }

                    // Starts the download with the ETag and the current sUniqueKey, the same key
                    // the dialog's DownloadCallback filters on. A failed update shows its
                    // retryMessage as a long toast.
                    @Override
                    public void onNext(String s) {
                        try {
                            CoreLogUtil.i(TAG, s);
                            VersionManager.startVersionUpdate(
                                    apkUrl,
                                    new VersionManager.IVersionUpdate() {
                                        @Override
                                        public void updateVersionComplete(
                                                boolean isSuccess,
                                                VersionUpdateEnum result,
                                                String retryMessage
                                        ) {
                                            CoreLogUtil.w(TAG, "isSuccess = " + isSuccess + " > result = " + result.getMsg() + "_" + result.getCode());
                                            if (!isSuccess) { //失败
                                                CoreToastUtil.showLong(retryMessage);
                                            } else {  //成功
                                                CoreLogUtil.i(TAG, "安装成功");
                                            }
                                        }
                                    }, s, sUniqueKey
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                            CoreLogUtil.e(TAG, e.getMessage());
                        }
                    }

                    // Falls back to startVersionUpdate with true in place of the checksum string,
                    // then drops the subscription from lifeManager.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        //md5获取失败，则不进行安装包的md5检查进行安装
                        VersionManager.startVersionUpdate(
                                apkUrl,
                                new VersionManager.IVersionUpdate() {
                                    @Override
                                    public void updateVersionComplete(
                                            boolean isSuccess,
                                            VersionUpdateEnum result,
                                            String retryMessage
                                    ) {
                                        CoreLogUtil.w(TAG, "isSuccess = " + isSuccess + " > result = " + result.getMsg() + "_" + result.getCode());
                                        if (!isSuccess) { //失败
                                            CoreToastUtil.showLong(retryMessage);
                                        } else {  //成功
                                            CoreLogUtil.i(TAG, "安装成功");
                                        }
                                    }
                                }, true, sUniqueKey
                        );
                        lifeManager.remove(mDisposable);
                    }

                    @Override
                    public void onComplete() {
                        lifeManager.remove(mDisposable);
                    }
                });
    }

    /**
     * 重试机制
     */
    private static void retryNew(
            final WeakReference<Activity> reference,
            final RxLifeManager lifeManager,
            @Nullable final NCallback callback
    ) {
        // Nothing is scheduled if the activity is already gone.
        Activity activity = reference.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Emits once after CHECK_DELAY (10 000 ms). delay without a scheduler emits on RxJava's
        // computation scheduler, so versionCheck is called from that thread.
        Observable.just(1)
                .delay(CHECK_DELAY, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<Integer>() {

                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                        lifeManager.add(mDisposable);
                    }

                    @Override
                    public void onNext(Integer value) {
                        // Checked again because the activity may have finished during the 10 s
                        // wait.
                        Activity topActivity = reference.get();
                        if (topActivity == null || topActivity.isFinishing()) {
                            return;
                        }
                        // 再次执行检查更新逻辑
                        versionCheck(
                                new WeakReference<Activity>(topActivity),
                                lifeManager, callback
                        );
                    }

                    @Override
                    public void onError(Throwable e) {
                        lifeManager.remove(mDisposable);
                    }

                    @Override
                    public void onComplete() {
                        lifeManager.remove(mDisposable);
                    }
                });
    }

    /**
     * 弹出对话框,下载apk文件和覆盖式安装
     */
    private static void showDialog(
            final Context context,
            final VersionCheckData data,
            final RxLifeManager lifeManager
    ) {
        // A fresh key means events from an earlier dialog's download are ignored. For example,
        // after key "A" is replaced by "B", the new callback drops every DLBean still keyed "A".
        isStart = false;
        sUniqueKey = String.valueOf(System.currentTimeMillis());
        // 1.使用AlertDialog.Builder创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // 2.加载自定义的对话框布局
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_version_update, null);
        // 3.指定对话框的View
        builder.setView(view);
        // 4.强制更新时不可取消
        builder.setCancelable(!data.needForceUpdate());
        // For a forced update, back and outside taps cannot close the dialog, and the cancel
        // button is hidden.
        if (data.needForceUpdate()) {
            view.findViewById(R.id.tvCancelUpdate).setVisibility(View.GONE);
        }

        final TextView tvUpdateInfo = (TextView) view.findViewById(R.id.tvUpdateInfo);
        final TextView tvCancel = (TextView) view.findViewById(R.id.tvCancelUpdate);
        // Null or empty update info is shown as empty text.
        tvUpdateInfo.setText(Html.fromHtml(TextUtils.isEmpty(data.getUpdateInfo()) ? "" : data.getUpdateInfo()));

        final AlertDialog dialog = builder.create();
        tvCancel.setOnClickListener(new View.OnClickListener() { // 取消按钮的点击监听事件
            @Override
            public void onClick(View v) {
                // 5.隐藏对话框
                dialog.dismiss();
            }
        });

        // The permission hint is only made visible on Android 7.0 (API 24) and above.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.findViewById(R.id.tvHintPermission).setVisibility(View.VISIBLE);
        }
        final TextView tvConfirm = (TextView) view.findViewById(R.id.tvConfrimUpdate);
        // A one-shot layout listener: after the first layout it removes itself and pins the
        // measured width as the minimum. Later, shorter texts such as "请稍候" then do not shrink the
        // button.
        tvConfirm.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tvConfirm.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                tvConfirm.setMinimumWidth(tvConfirm.getWidth());
            }
        });
        // The first tap starts the ETag fetch and download, disables the button, and registers a
        // DownloadCallback bound to the current sUniqueKey. Further taps only show a toast until
        // clear resets isStart.
        tvConfirm.setOnClickListener((v) -> {
            if (!isStart) {
                isStart = true;
                //获得md5 并进行下载
                achieveMD5(data.getAndroidApkUrl(), lifeManager);
                tvConfirm.setText("请稍候");
                tvConfirm.setClickable(false);
                DownloadCallback downloadCallback = new DownloadCallback((LinearLayout) view.findViewById(R.id.llProgress),
                        (TextView) view.findViewById(R.id.tvProgress), tvConfirm, tvCancel,
                        (ProgressBar) view.findViewById(R.id.pbProgress), sUniqueKey, dialog, data.needForceUpdate());
                NDLUtil.getUtil().register(downloadCallback);
                // Dismissing by any route, including the cancel button, clears the callback and
                // unregisters it, so progress stops reaching these views.
                dialog.setOnDismissListener((dialog1) -> {
                    downloadCallback.clear();
                    NDLUtil.getUtil().unregister(downloadCallback);
                });
            } else {
                CoreToastUtil.showShort("正在下载中,请勿重复下载");
            }

        });
        dialog.show();  // 6.显示对话框
    }

    /**
     * 下载状态回调处理
     */
    private static class DownloadCallback extends NDLCallback {

        /**
         * Binary units (1 KB = 1024 B) used to scale the speed text.
         */
        private static final int UNIT_KB = 1024;
        private static final int UNIT_MB = 1024 * 1024;
        private static final int UNIT_GB = 1024 * 1024 * 1024;

        private LinearLayout llProgress;
        private TextView tvProgress;
        private TextView tvConfirm;
        private TextView tvCancel;
        private ProgressBar pbProgress;
        private String uniqueKey = "";
        private boolean isForceUpdate = false;  //是否是强制更新
        /**
         * Baseline for the first speed sample is construction time and zero bytes.
         */
        private long mLastTime = System.currentTimeMillis(); //上次时间戳
        private long mLastSize = 0;   //上次下载文件大小
        /**
         * Only weakly held, so the callback does not keep the dialog reachable.
         */
        private WeakReference<AlertDialog> mWeakReference;

        DownloadCallback(
                LinearLayout llProgress,
                TextView tvProgress,
                TextView tvConfirm,
                TextView tvCancel,
                ProgressBar pbProgress,
                String uniqueKey,
                AlertDialog dialog,
                boolean isForceUpdate) {
            this.llProgress = llProgress;
            this.tvProgress = tvProgress;
            this.tvConfirm = tvConfirm;
            this.tvCancel = tvCancel;
            this.pbProgress = pbProgress;
            this.uniqueKey = uniqueKey;
            this.mWeakReference = new WeakReference<>(dialog);
            this.isForceUpdate = isForceUpdate;
        }

        /**
         * The view cleanup is posted to the main handler, but isStart is reset immediately on the
         * calling thread. For a non-forced update the dialog is dismissed, which also fires its
         * dismiss listener. For a forced update it stays open so the user can act on the final
         * button. All views are then nulled.
         */
        private void clear() {
            CoreMainHandler.getInstance().post(() -> {
                try {
                    if (!isForceUpdate) {  //非强制更新
                        // 5.隐藏对话框
                        if (mWeakReference.get() != null && mWeakReference.get().isShowing()) {
                            mWeakReference.get().dismiss();
                            llProgress.setVisibility(View.GONE);
                        }
                    }
                    mWeakReference.clear();
                    llProgress = null;
                    tvProgress = null;
                    pbProgress = null;
                    tvConfirm = null;
                    tvCancel = null;
                    NDLUtil.getUtil().unregister(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            AppVersionUpdateUtil.isStart = false;
        }

        @Override
        public void start(DLBean currentBean) {
            // Events for any other download key are ignored.
            if (!uniqueKey.equals(currentBean.getUniqueKey())) { //不能识别则直接返回
                return;
            }
            CoreMainHandler.getInstance().post(() -> {
                tvProgress.setTextColor(tvProgress.getResources().getColor(R.color.tvColorMain));
                tvConfirm.setText("请稍候");
                tvCancel.setText("后台下载");
                llProgress.setVisibility(View.VISIBLE);
                tvProgress.setText("0%");
                pbProgress.setProgress(0);
            });
        }

        @Override
        public void running(DLBean currentBean, int progress) {
            if (!uniqueKey.equals(currentBean.getUniqueKey())) {
                return;
            }
            CoreMainHandler.getInstance().post(() -> {
                long currentTime = System.currentTimeMillis();
                // Bytes since the previous call divided by milliseconds elapsed, times 1000, gives
                // bytes per second. For example, 512 000 B over 500 ms gives 1 024 000 B/s, shown
                // as "(1000.0KB/s)". If two calls land in the same millisecond, the float division
                // gives Infinity, or NaN when no bytes arrived; the long cast turns these into
                // Long.MAX_VALUE or 0.
                long speed = (long) ((currentBean.getCurrentDLSize() - mLastSize) * 1.0f / (currentTime - mLastTime) * 1000f);
                mLastTime = currentTime;
                mLastSize = currentBean.getCurrentDLSize();
                // At 100 % the speed suffix is left off.
                if (progress == 100) {  //下载完成
                    tvProgress.setText(100 + "%");
                    pbProgress.setProgress(progress);
                } else {
                    tvProgress.setText(progress + "%" + getSpeedStr(speed));
                    pbProgress.setProgress(progress);
                }
            });
        }

        /**
         * Picks the largest unit whose integer quotient is at least 1 and formats it with one
         * decimal. For example, 1 500 000 B/s is about 1.43 MB and prints "(1.4MB/s)". Speeds
         * under 1024 print as raw bytes.
         */
        private String getSpeedStr(long speed) {
            DecimalFormat df = new DecimalFormat(".0");
            if (speed / UNIT_GB >= 1) {
                double size = speed * 1.0f / UNIT_GB;
                return "(" + df.format(size) + "GB/s)";
            } else if (speed / UNIT_MB >= 1) {
                double size = speed * 1.0f / UNIT_MB;
                return "(" + df.format(size) + "MB/s)";
            } else if (speed / UNIT_KB >= 1) {
                double size = speed * 1.0f / UNIT_KB;
                return "(" + df.format(size) + "KB/s)";
            } else {
                return "(" + speed + "B/s)";
            }
        }

        @Override
        public void failure(DLBean bean) {
            // Restores the download button and shows the error, then runs clear. In a
            // forced-update dialog the original confirm listener remains and isStart is reset, so
            // tapping again restarts the download under the same sUniqueKey.
            if (!uniqueKey.equals(bean.getUniqueKey())) {
                return;
            }
            tvProgress.setTextColor(tvProgress.getResources().getColor(R.color.colorRed));
            tvConfirm.setText("立即下载");
            tvCancel.setText("以后再说");
            tvConfirm.setClickable(true);
            tvProgress.setText("网络错误");
            pbProgress.setProgress(0);
            clear();
        }

        @Override
        public void success(DLBean bean) {
            // Replaces the confirm action with installing the file at the bean's save root and
            // file name, then runs clear. A non-forced dialog is dismissed there, while a forced
            // one stays to offer install.
            if (!uniqueKey.equals(bean.getUniqueKey())) {
                return;
            }
            tvConfirm.setClickable(true);
            tvConfirm.setText("立即安装");
            tvCancel.setText("以后再说");
            tvConfirm.setOnClickListener((v) -> VersionManager.installFile(new File(bean.getSaveRootPath(), bean.getFileName())));
            tvProgress.setText("100%");
            pbProgress.setProgress(100);
            clear();
        }
    }

    /**
     * callback reports each check's outcome. retry is consulted after every failure to decide
     * whether to check again 10 s later.
     */
    public interface NCallback {
        void callback(
                boolean success,
                @Nullable String retryMessage,
                @Nullable VersionCheckData data
        );

        boolean retry();
    }

}
