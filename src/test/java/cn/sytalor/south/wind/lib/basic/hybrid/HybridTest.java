/*
 * Checks the H5 page that the prescription icon opens and the JS bridge between that page and the
 * app. Robolectric's WebView runs no script, so the tests call the WebView's chrome and view
 * clients directly, as the page and the WebView would. The bridge's answer to each call is loaded
 * into the WebView as a javascript: URL, so the last loaded URL shows the answer. The three tests
 * cover each bridge method, how a prompt is parsed (port, unknown provider, other schemes) and
 * load-error handling with retry and the back link.
 */
package cn.sytalor.south.wind.lib.basic.hybrid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sytalor.pharmacist.AppTestBase;
import cn.sytalor.pharmacist.feature.rx.RxOrderDetailsActivity;
import cn.sytalor.res.common.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HybridTest extends AppTestBase {

    /** Robolectric's WebView runs no JS: the page's call() is replayed as the prompt it sends (stubs/backend H5Pages). */
    private static void call(WebView webView, int port, String method, String json) throws Exception {
        // URLEncoder writes a space as "+", but the page's encodeURIComponent writes "%20". After
        // the replace, {"toast":"a b&c"} becomes %7B%22toast%22%3A%22a%20b%26c%22%7D.
        String data = URLEncoder.encode(json, "UTF-8").replace("+", "%20");
        // The prompt result is discarded; the answer is read from the WebView's last loaded URL
        // instead.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(),
                "rainbow://JsInvokeNativeMethod:" + port + "/" + method + "?" + data, "", new JsPromptResult(r -> { }));
    }

    /**
     * The rxId RX1005 given here becomes the orderId of the page URL checked in the first test.
     */
    private HybridActivity openRxPage() throws Exception {
        loginAs("yaoshi01", "123456");
        screens.start(new Intent(app, RxOrderDetailsActivity.class).putExtra("rxId", "RX1005"));
        Activity details = screens.current.get();
        // The icon is clicked only after nlRoot is visible, within a 10000 ms limit.
        waitFor(() -> details.findViewById(R.id.nlRoot).getVisibility() == View.VISIBLE, 10000);
        details.findViewById(R.id.ivRxIcon).performClick();
        return (HybridActivity) nextScreen(5000);
    }

    /** The prescription icon opens the H5 page; each bridge method the page calls reaches the app. */
    @Test
    public void rxIconOpensPageWhoseCallsReachTheApp() throws Exception {
        HybridActivity page = openRxPage();
        WebView webView = page.findViewById(R.id.webView);
        String url = backend.getBaseUrl() + "/nfysH5/prescriptionDetail?orderId=RX1005";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The page's WebView must refuse to load http content into an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        call(webView, 1, "showToast", "{\"toast\":\"来自H5页的提示\"}");
        assertEquals("来自H5页的提示", ShadowToast.getTextOfLatestToast());
        String answer = shadowOf(webView).getLastLoadedUrl();
        // The answer starts with the port of the call (1) and a status with code 1 and an empty
        // msg.
        assertTrue(answer, answer.startsWith("javascript:JsBridge.onComplete(1,{\"status\":{\"msg\":\"\",\"code\":1},"));

        call(webView, 2, "showLoadingDialog", "{\"msg\":\"加载中…\"}");
        // This is the dialog showLoadingDialog put up. The same object is checked again after
        // dismissLoadingDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("加载中…", ((TextView) dialog.findViewById(cn.sytalor.widget.R.id.tvMsg)).getText().toString());
        call(webView, 3, "dismissLoadingDialog", "{}");
        assertFalse(dialog.isShowing());

        call(webView, 4, "startPage", "{\"url\":\"" + url + "\",\"title\":\"处方详情\"}");
        // startPage must start a new HybridActivity whose extras carry the URL and title from the
        // JSON.
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next.getComponent() == null) next = shadowOf(app).getNextStartedActivity(); // skips permission requests
        assertEquals(HybridActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra(HybridFragment.KEY_LOAD_URL));
        assertEquals("处方详情", next.getStringExtra(HybridFragment.KEY_TITLE));

        call(webView, 5, "finishPage", "{}");
        assertTrue(page.isFinishing());
        // Drives the activity to destroy, then waits up to 5000 ms for the WebView's destroy call.
        screens.current.pause().stop().destroy();
        waitFor(() -> shadowOf(webView).wasDestroyCalled(), 5000);
    }

    /** The bridge answers with the port it was called on, refuses an unknown provider and ignores other prompts. */
    @Test
    public void bridgeParsesPromptAndAnswers() throws Exception {
        HybridActivity page = openRxPage();
        WebView webView = page.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);

        // Port 7 rather than the next number shows the answer echoes whatever port the prompt
        // named.
        call(webView, 7, "showToast", "{\"toast\":\"a b&c\"}");
        assertEquals("a b&c", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:JsBridge.onComplete(7,{\"status\":{\"msg\":\"\",\"code\":1},\"data\":{\"className\":\"JsInvokeNativeMethod\","
                + "\"methodName\":\"showToast\",\"port\":\"7\",\"jsonData\":\"{\\\"toast\\\":\\\"a b\\u0026c\\\"}\"}});", shadow.getLastLoadedUrl());

        // An unknown provider still gets an answer on its port, with code 0 and a message naming
        // the class and the method.
        shadow.getWebChromeClient().onJsPrompt(webView, webView.getUrl(), "rainbow://NoSuchProvider:8/showToast?%7B%7D", "", new JsPromptResult(r -> { }));
        assertEquals("javascript:JsBridge.onComplete(8,{\"status\":{\"msg\":\"class \\u003d NoSuchProvider 不存在 method \\u003d showToast，请检查\",\"code\":0}});",
                shadow.getLastLoadedUrl());

        // The same call with http instead of rainbow is not treated as a bridge call, so
        // finishPage does not run.
        shadow.getWebChromeClient().onJsPrompt(webView, webView.getUrl(), "http://JsInvokeNativeMethod:9/finishPage?%7B%7D", "", new JsPromptResult(r -> { }));
        assertFalse(page.isFinishing());
    }

    /** The page's own load failing (not one of its images or scripts) shows the error and retry views, retry reloads; an app-host "back" link closes the page. */
    @Test
    public void loadErrorOffersRetryAndBackLinkFinishes() throws Exception {
        HybridActivity page = openRxPage();
        WebView webView = page.findViewById(R.id.webView);
        View tvLoadError = page.findViewById(R.id.tvLoadError), tvRetry = page.findViewById(R.id.tvRetry);

        // The error first reported is for a sub-resource (isForMainFrame false), so the finished
        // page stays shown.
        receivedError(webView, false);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertEquals(View.GONE, tvLoadError.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // A main-frame error followed by onPageFinished hides the WebView and shows the error text
        // and the retry button.
        receivedError(webView, true);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertEquals(View.VISIBLE, tvLoadError.getVisibility());
        assertEquals(View.VISIBLE, tvRetry.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        // Retry must call reload exactly once. A later finish with no new error shows the page
        // again.
        tvRetry.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertEquals(View.GONE, tvLoadError.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // NO_WRAP keeps line breaks out of the Base64 text placed in the data query parameter.
        String back = Base64.encodeToString("{\"action\":\"back\"}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // Returning true means the app handles this URL itself instead of loading it; the back
        // action finishes the page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://app.hybridhost.example/h5?data=" + back));
        assertTrue(page.isFinishing());
    }

    private void receivedError(WebView webView, boolean mainFrame) {
        // Only getUrl and isForMainFrame get answers. Any other method returns null, which throws
        // NullPointerException if that method returns a primitive such as boolean.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, m, args) -> m.getName().equals("getUrl") ? Uri.parse(webView.getUrl()) : m.getName().equals("isForMainFrame") ? mainFrame : null);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                // -2 is the value of WebViewClient.ERROR_HOST_LOOKUP, matching the
                // net::ERR_NAME_NOT_RESOLVED description below.
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
    }
}
