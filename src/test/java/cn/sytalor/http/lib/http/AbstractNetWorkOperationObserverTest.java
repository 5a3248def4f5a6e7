/*
 * Drives an anonymous AbstractNetWorkOperationObserver directly through onError and onNext,
 * without sending any request, and records each onResponse callback as an "isSuccess|code|msg"
 * string in calls, so one assertEquals checks both the order and the content of every callback.
 * The error test briefly wraps AppHttpKit's unauthorized handler to capture the body it receives,
 * and restores the configured handler afterwards. The two static helpers build the HttpException
 * and BaseApiResp inputs.
 */
package cn.sytalor.http.lib.http;

import cn.sytalor.http.lib.AppHttpKit;
import cn.sytalor.http.lib.interfaces.IHttpUnauthorized;
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiResp;

import io.reactivex.disposables.Disposable;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.HttpException;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;

/** The observer as the app's requests use it, with AppHttpKit configured by PharmacistApplication. */
@RunWith(RobolectricTestRunner.class)
public class AbstractNetWorkOperationObserverTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Only onResponse is overridden, so the assertions see exactly what the base class decides to
     * pass on.
     */
    private final AbstractNetWorkOperationObserver<BaseApiResp> observer = new AbstractNetWorkOperationObserver<BaseApiResp>(null) {
        @Override
        public void onResponse(boolean isSuccess, BaseApiResp response, String msg, Disposable disposable) {
            // An HTTP error whose body is not parsed has a null response, which shows as "null" in
            // the middle field, e.g. "false|null|HTTP 502 Response.error()".
            calls.add(isSuccess + "|" + (response == null ? null : response.getCode()) + "|" + msg);
        }
    };

    /** 401: the configured unauthorized handler gets the body, the caller a failure; 500: a JSON body comes back parsed; other codes: the enum's text, else the exception's. */
    @Test
    public void httpErrorsReachTheCaller() {
        // Kept so the wrapper can still delegate to the configured handler and the finally block
        // can put it back; otherwise the wrapper would leak into later tests that share the
        // singleton.
        IHttpUnauthorized configured = AppHttpKit.getInstance().httpUnauthorized;
        List<String> bodies = new ArrayList<>();
        AppHttpKit.getInstance().httpUnauthorized = body -> {
            bodies.add(body);
            configured.onCall(body);
        };
        try {
            observer.onError(http(401, "{\"code\":\"401\",\"message\":\"登录验证失效\"}"));
        } finally {
            AppHttpKit.getInstance().httpUnauthorized = configured;
        }
        // Exactly one call, with the raw 401 body unchanged.
        assertEquals(Collections.singletonList("{\"code\":\"401\",\"message\":\"登录验证失效\"}"), bodies);
        // The JSON body is parsed, so the caller gets code 9 and the server's message instead of
        // the exception text.
        observer.onError(http(500, "{\"code\":\"9\",\"message\":\"库存不足\"}"));
        // A non-JSON body cannot be parsed, so the exception's own message is used.
        observer.onError(http(500, "<html>oops</html>"));
        observer.onError(http(404, ""));
        observer.onError(http(502, ""));
        // Retrofit's HttpException message is "HTTP " plus the code plus Response.error's
        // "Response.error()"; 404 is the one code here mapped to its own text.
        assertEquals(Arrays.asList("false|null|HTTP 401 Response.error()", "false|9|库存不足",
                "false|null|HTTP 500 Response.error()", "false|null|请求的地址不存在", "false|null|HTTP 502 Response.error()"), calls);
    }

    /** Code "0" succeeds, "-10" (token invalid) gets no callback, any other code fails with the server's message or a default. */
    @Test
    public void businessCodesDecideTheCallback() {
        observer.onNext(resp("0", "操作成功"));
        observer.onNext(resp("-10", "token无效"));
        observer.onNext(resp("1010", "请求用户与登录用户不一致"));
        // A null message is replaced by the default text seen in the third expected entry.
        observer.onNext(resp("1", null));
        // Only three entries: the "-10" response at the second call produced none.
        assertEquals(Arrays.asList("true|0|操作成功", "false|1010|请求用户与登录用户不一致", "false|1|服务器内部异常，请稍后重试"), calls);
    }

    /**
     * Response.error rejects status codes below 400; every code used here is 400 or higher.
     */
    private static HttpException http(int code, String body) {
        return new HttpException(Response.error(code, ResponseBody.create(MediaType.parse("application/json"), body)));
    }

    private static BaseApiResp resp(String code, String message) {
        BaseApiResp resp = new BaseApiResp();
        resp.setCode(code);
        resp.setMessage(message);
        return resp;
    }
}
