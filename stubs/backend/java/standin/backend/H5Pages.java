// Stand-in back end (stubs/backend): replaces the pharmacy server the app talks to; not part of the app.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.backend.Store.str;

/**
 * The two H5 pages the app opens in its HybridActivity. Their buttons call the app's JS bridge the
 * way JbCustomWebChromeClient / JbJsInvokeNativeManager read it: prompt() with
 * "rainbow://JsInvokeNativeMethod:{port}/{method}?{url-encoded JSON}", answered by
 * JsBridge.onComplete(port, result).
 */
final class H5Pages {

    private H5Pages() {
    }

    /** orderId may be a presId, an orderNum or the visitId of a consult order with a prescription. */
    static String prescription(Store s, String orderId, String self) {
        JsonObject p = Store.find(s.prescriptions, "presId", orderId);
        if (p == null) p = Store.find(s.prescriptions, "orderNum", orderId);
        JsonObject o = Store.find(s.orders, "visitId", orderId);
        if (p == null && o != null) p = Store.find(s.prescriptions, "presId", str(o, "rxId"));
        if (p == null) return html("处方详情", "<p>未找到处方：" + esc(orderId) + "</p>", self);
        JsonObject pt = s.patient(p);
        StringBuilder b = new StringBuilder()
                .append("<h3>处方 ").append(esc(str(p, "presId"))).append(" <span class=st>").append(esc(s.presStateName(p))).append("</span></h3>")
                .append(row("患者", str(pt, "name") + "　" + Store.sex(pt) + "　" + str(pt, "age") + "岁"))
                .append(row("科室", str(p, "department"))).append(row("医生", str(p, "doctorName")))
                .append(row("临床诊断", str(p, "diagnose"))).append(row("开具时间", str(p, "createTime")))
                .append("<h4>药品</h4><table>");
        for (JsonElement e : p.getAsJsonArray("drugs")) {
            JsonObject d = e.getAsJsonObject();
            b.append("<tr><td>").append(esc(str(d, "drugName"))).append("<br><small>").append(esc(str(d, "spec"))).append("　")
                    .append(esc(str(d, "usage"))).append(" ").append(esc(str(d, "dosage"))).append("</small></td><td>×")
                    .append(esc(str(d, "totalCount"))).append(esc(str(d, "packUnitName"))).append("</td></tr>");
        }
        b.append("</table><h4>审核记录</h4>");
        for (JsonElement e : p.getAsJsonArray("history")) {
            b.append(row(str(e.getAsJsonObject(), "time"), str(e.getAsJsonObject(), "info")));
        }
        return html("处方详情", b.toString(), self);
    }

    static String product(Store s, String columnId, String goodsId, String userId, String token, String self) {
        JsonObject c = Store.find(s.commodities, "id", goodsId);
        if (c == null) return html("商品详情", "<p>未找到商品：" + esc(goodsId) + "</p>", self);
        JsonObject sharer = s.pharmacist(userId);
        String body = "<img src=\"" + esc(s.url(str(c, "imgUrl"))) + "\" width=120 height=120>"
                + "<h3>" + esc(str(c, "name")) + "</h3><p class=price>¥" + esc(str(c, "price")) + " / " + esc(str(c, "commoditySalesBase")) + "</p>"
                + row("标签", str(c, "label")) + row("生产企业", str(c, "maker"))
                + row("销量", str(c, "realVolume") + "（累计 " + str(c, "sumVolume") + "）") + row("栏目", columnId)
                + row("推荐药师", sharer != null ? str(sharer, "name") : userId)
                + row("登录状态", token != null && s.tokens.containsKey(token) ? "已登录" : "未登录");
        return html("商品详情", body, self);
    }

    private static String row(String label, String value) {
        return "<p><span class=lb>" + esc(label) + "</span>" + esc(value) + "</p>";
    }

    private static String html(String title, String body, String self) {
        String url = self.replace("\\", "\\\\").replace("'", "\\'");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title><style>body{font-family:sans-serif;margin:12px;color:#333}.lb{color:#a8a8a8;margin-right:8px}"
                + ".st{color:#ff6333;font-size:14px}.price{color:#ff6333}table{width:100%;border-collapse:collapse}td{border-bottom:1px solid #eee;padding:6px 0}"
                + "button{display:block;width:100%;margin:6px 0;padding:10px;background:#2e8bff;color:#fff;border:0;border-radius:4px}</style></head><body>"
                + body + "<h4>与 App 交互</h4>"
                + "<button onclick=\"call('showToast',{toast:'来自H5页的提示'})\">提示 showToast</button>"
                + "<button onclick=\"call('showLoadingDialog',{msg:'加载中…'});setTimeout(function(){call('dismissLoadingDialog',{})},2000)\">加载框 showLoadingDialog（2秒后关闭）</button>"
                + "<button onclick=\"call('dismissLoadingDialog',{})\">关闭加载框 dismissLoadingDialog</button>"
                + "<button onclick=\"call('startPage',{url:'" + esc(url) + "',title:'" + title + "'})\">新开本页 startPage</button>"
                + "<button onclick=\"call('finishPage',{})\">关闭页面 finishPage</button><p id=result></p>"
                + "<script>var JsBridge={port:0,onComplete:function(port,res){document.getElementById('result').textContent="
                + "'回调 '+port+'：'+JSON.stringify(res);}};function call(m,d){prompt('rainbow://JsInvokeNativeMethod:'+(++JsBridge.port)+'/'+m+'?'"
                + "+encodeURIComponent(JSON.stringify(d)),'');}</script></body></html>";
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
