/*
 * Base RxJava observer that turns each response body or failure from a Retrofit call into an
 * IRespCallBack.onResponse call. onSubscribe stores the disposable and registers it with an
 * optional RxLifeManager, and onComplete and onError unregister it. onNext forwards bodies unless
 * they report isOtherCode. onError builds a message for the failure, hands 401s to AppHttpKit's
 * handler and tries to parse 500 bodies into the response type. Subclasses must fix the response
 * type as the generic argument, because the 500 path reads it by reflection.
 */
package cn.sytalor.http.lib.http;

import android.text.TextUtils;

import cn.sytalor.core.rx.RxLifeManager;
import cn.sytalor.core.util.CoreGsonUtil;
import cn.sytalor.http.lib.AppHttpKit;
import cn.sytalor.http.lib.enums.HttpStateEnum;
import cn.sytalor.http.lib.interfaces.IRespCallBack;
import cn.sytalor.http.lib.interfaces.IResponse;
import cn.sytalor.http.lib.util.NetWorkStateUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public abstract class AbstractNetWorkOperationObserver<T extends IResponse> implements Observer<T>, IRespCallBack<T> {
    private Disposable mDisposable;
    /**
     * Optional; when null, the subscription is not tracked anywhere.
     */
    private RxLifeManager mRxLifeManager;

    protected AbstractNetWorkOperationObserver(RxLifeManager mRxLifeManager) {
        this.mRxLifeManager = mRxLifeManager;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Kept so onResponse passes, and onComplete or onError removes, this same subscription.
        this.mDisposable = d;
        if (mRxLifeManager != null) {
            mRxLifeManager.add(d);
        }
    }

    @Override
    public void onNext(T t) {
        // A null body is dropped without any callback.
        if (t != null) {
            if (t.isOtherCode()) {
                return;
            }
            // The success flag and message come from the body itself, so a delivered body whose
            // isSuccess is false still reaches onResponse as a failure.
            onResponse(t.isSuccess(), t, t.getDetailMsg(), this.mDisposable);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (mRxLifeManager != null) {
            mRxLifeManager.remove(mDisposable);
        }
        String errorMsg = null;
        // The offline check comes first, so a timeout that happens while offline reports the
        // no-network message instead of the timeout message.
        if (!NetWorkStateUtil.isNetworkAvailable(AppHttpKit.getInstance().getApplication())) {
            errorMsg = "当前网络不可用，请检查你的网络";
        } else if (e instanceof SocketTimeoutException) {
            errorMsg = "网络请求超时，请稍后重试";
        } else if (e instanceof ConnectException) {
            errorMsg = "网络连接超时，请稍后重试";
        } else if (e instanceof SSLHandshakeException) {
            errorMsg = "安全证书异常";
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            int code = httpException.code();
            // The error body is read at most once per branch, because string() consumes it.
            ResponseBody responseBody = httpException.response().errorBody();
            // For a 401, the handler receives the body text or the default 401 message. errorMsg
            // stays null, so onResponse still runs with the exception's own message.
            if (HttpStateEnum.HTTP_STATE_401.getState() == code) {
                if (AppHttpKit.getInstance().httpUnauthorized != null) {
                    try {
                        String detail;
                        if (responseBody != null) {
                            detail = responseBody.string();
                        } else {
                            detail = HttpStateEnum.HTTP_STATE_401.getStateName();
                        }
                        AppHttpKit.getInstance().httpUnauthorized.onCall(detail);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (HttpStateEnum.HTTP_STATE_500.getState() == code) {
                try {
                    String errorMessage = null;
                    if (responseBody != null) {
                        errorMessage = responseBody.string();
                    }
                    IResponse actualResponse = null;
                    // Reads the type argument from the concrete subclass: for example, a subclass
                    // of AbstractNetWorkOperationObserver<UserResp> yields UserResp. If the
                    // superclass is not parameterised, the cast throws and the exception is caught
                    // below.
                    ParameterizedType pt = (ParameterizedType) this.getClass().getGenericSuperclass();
                    if (pt != null) {
                        actualResponse = CoreGsonUtil.json2bean(errorMessage, pt.getActualTypeArguments()[0]);
                    }
                    // When the 500 body parses, it is delivered as a failed response with its own
                    // message, and the generic fallback is skipped.
                    if (actualResponse != null) {
                        onResponse(false, (T) actualResponse, actualResponse.getDetailMsg(), this.mDisposable);
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Other listed codes, such as 404, use their enum message; unlisted codes give an
                // empty string, which is mapped to null.
                errorMsg = HttpStateEnum.getStateName(code);
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = null;
                }
            }
        } else if (e instanceof UnknownHostException) {
            errorMsg = "域名解析失败";
        }
        // Fallback for every path that did not return early: the response is null, and the message
        // is the specific one if set, otherwise the exception's message.
        onResponse(false, null, TextUtils.isEmpty(errorMsg) ? e.getMessage() : errorMsg, this.mDisposable);
    }

    @Override
    public void onComplete() {
        // The disposable is removed from the manager here and in onError.
        if (mRxLifeManager != null) {
            mRxLifeManager.remove(mDisposable);
        }
    }
}
