// Stand-in back end (stubs/backend): replaces the pharmacy server the app talks to; not part of the app.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The in-memory data, seeded from data.json, and what each JSON API path does with it. Callers
 * hold the lock of this object around every call.
 */
final class Store {

    /** A business failure: answered as {"code": code, "message": message} with HTTP 200. */
    static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Api {
        JsonElement call(String uid, JsonObject body);
    }

    /** Paths callable without a token (uid is null), and paths that need one. */
    final Map<String, Api> open = new HashMap<>();
    final Map<String, Api> secured = new HashMap<>();
    /** access_token -> pharmacist id. */
    final Map<String, String> tokens = new HashMap<>();
    /** Every order or prescription change, in order (see onOrderChanged). */
    final List<JsonObject> events = new ArrayList<>();
    /** The chat server's push endpoint for system messages (StandInBackend.setChatPush); null: none are sent. */
    String chatPush;

    final List<JsonObject> pharmacists, patients, prescriptions, orders, messages, commodities;
    final JsonObject seed, version;
    /** mobile -> last code sent and not yet used. */
    final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, JsonObject> msgSettings = new HashMap<>();
    /** How many of the next saveMsgSetting calls are refused (see StandInBackend.refuseMsgSettingSaves). */
    int msgSettingRefusals;
    private final Random random = new SecureRandom();
    private final String baseUrl, xmppDomain;
    private final int xmppPort;

    Store(JsonObject seed, String baseUrl, int xmppPort, String xmppDomain) {
        this.seed = seed;
        this.baseUrl = baseUrl;
        this.xmppPort = xmppPort;
        this.xmppDomain = xmppDomain;
        pharmacists = list("pharmacists", null);
        patients = list("patients", null);
        prescriptions = list("prescriptions", "createTime");
        orders = list("consultOrders", "createTime");
        messages = list("messages", "createTime");
        commodities = list("commodities", null);
        version = seed.getAsJsonObject("version");
        for (JsonObject p : prescriptions) {
            if (!p.has("history")) p.add("history", new JsonArray());
            // The countdown runs from the last audit step, or from creation.
            p.add("countTime", p.get("createTime"));
            for (JsonElement h : p.getAsJsonArray("history")) {
                stamp(h.getAsJsonObject(), "time");
                p.add("countTime", h.getAsJsonObject().get("time"));
            }
        }
        for (JsonObject o : orders) if (!o.has("countTime")) o.add("countTime", o.get("createTime"));

        open.put("/appService/sms/getCheckCode", (u, b) -> checkCode(str(b, "phone")));
        open.put("/appService/employee/loginUsePw", (u, b) -> loginUsePw(str(b, "account"), str(b, "password")));
        open.put("/appService/employee/loginUseCode", (u, b) -> loginUseCode(str(b, "mobile"), str(b, "code")));
        secured.put("/appService/employee/getEmployeeInfo", (u, b) -> accountInfo(pharmacist(u)));
        secured.put("/appService/employee/updateAvatar", (u, b) -> {
            pharmacist(u).addProperty("avatar", str(b, "avatarUrl"));
            return ok();
        });
        secured.put("/appService/employee/getMsgSetting", (u, b) -> settings(u));
        secured.put("/appService/employee/saveMsgSetting", (u, b) -> {
            if (msgSettingRefusals > 0) {
                msgSettingRefusals--;
                throw new ApiError("1", "保存失败，请稍后重试");
            }
            for (String k : new String[]{"mode", "visitSoundMode", "hintMode"}) if (b.has(k)) settings(u).add(k, b.get(k));
            return ok();
        });
        secured.put("/umc/message/getMessage", (u, b) -> messagesOf(str(b, "userId")));
        secured.put("/appService/prescription/getPrescriptions", (u, b) -> presList(
                p -> "10".equals(str(p, "status")) || "12".equals(str(p, "status")), 1, Integer.MAX_VALUE));
        secured.put("/appService/prescription/getAllPrescriptionPage", (u, b) -> presList(
                p -> u.equals(str(p, "firstPharmacistId")) || u.equals(str(p, "secondPharmacistId")),
                num(b, "pageNumber", 1), num(b, "pageSize", 20)));
        secured.put("/appService/prescription/getPrescriptionDetail", (u, b) -> presDetail(prescription(str(b, "presId")), false));
        secured.put("/appService/prescription/getPresOrderDetail", (u, b) -> presDetail(prescription(str(b, "presId")), true));
        secured.put("/appService/prescription/checkPrescription", (u, b) ->
                checkPrescription(u, prescription(str(b, "presId")), num(b, "isPass", 0), str(b, "reason")));
        secured.put("/appService/commodity/searchRecommendCommodity", this::searchCommodities);
        secured.put("/appService/inquiryOrder/getInquiryOrderInfo", (u, b) -> inquiryInfo(order(str(b, "orderId"))));
        secured.put("/appService/inquiryOrder/inquiryOrderOperation", (u, b) -> operate(u, order(str(b, "orderId")), str(b, "operationType")));
        secured.put("/appService/inquiryOrder/modifyOrderStatus", (u, b) -> {
            setOrderState(order(str(b, "orderId")), str(b, "orderStatus"), u);
            return null;
        });
        secured.put("/appService/question/saveOfficeVisitQuestion", (u, b) -> {
            JsonObject o = order(str(b, "orderId"));
            if (!o.has("answers")) o.add("answers", new JsonArray());
            JsonObject a = copy(new JsonObject(), b, "officeVisitQuestionId", "optionId", "otherInfo");
            a.addProperty("time", now());
            o.getAsJsonArray("answers").add(a);
            return ok();
        });
        secured.put("/appService/user/queryUserInfoById", (u, b) -> userInfo(str(b, "accountId")));
        secured.put("/appService/consultOrder/getConsultOrders", (u, b) -> orderList(u, b, true));
        secured.put("/appService/employee/getInquiryOrderList", (u, b) -> orderList(u, b, false));
        secured.put("/appService/software/versionInfo", (u, b) -> versionInfo(str(b, "appCode")));
    }

    /**
     * The one place where an order or prescription is created or changes state. It records the
     * event and sends the chat server's system messages for it (see chatMessages).
     */
    void onOrderChanged(String kind, String id, String state, String pharmacistId) {
        JsonObject e = new JsonObject();
        e.addProperty("kind", kind);
        e.addProperty("id", id);
        e.addProperty("state", state);
        e.addProperty("pharmacistId", pharmacistId);
        e.addProperty("time", now());
        events.add(e);
        if (chatPush != null) for (String[] m : chatMessages(kind, id, state)) pushChat(m[0], m[1], m[2]);
    }

    /**
     * The system messages {to, subject, body} for a change, as the app reads them: a prescription
     * waiting for an audit (303) to the pharmacist it waits for, a new consult order (300) to its
     * pharmacist, both with a Base64 JSON PushMsgIfno; an audited prescription (500 passed, 502 not)
     * as "orderId;visitType;text" to the pharmacist of each consult order that asked for it.
     */
    private List<String[]> chatMessages(String kind, String id, String state) {
        List<String[]> r = new ArrayList<>();
        if ("prescription".equals(kind)) {
            JsonObject p = prescription(id);
            if ("10".equals(state) || "12".equals(state)) {
                r.add(new String[]{str(p, "10".equals(state) ? "firstPharmacistId" : "secondPharmacistId"), "303", pushInfo("303", "", "", id)});
            } else if ("7".equals(state) || "8".equals(state)) {
                String text = "7".equals(state) ? "药师审方通过" : "药师审方未通过：" + str(p, "reason");
                for (JsonObject o : orders) if (id.equals(str(o, "rxId"))) {
                    r.add(new String[]{str(o, "doctorId"), "7".equals(state) ? "500" : "502",
                            str(o, "orderId") + ";" + str(o, "visitType") + ";" + text.replace(';', '；')});
                }
            }
        } else if ("inquiryOrder".equals(kind) && "6".equals(state)) {
            JsonObject o = order(id);
            r.add(new String[]{str(o, "doctorId"), "300", pushInfo("300", id, str(o, "visitType"), "")});
        }
        return r;
    }

    private static String pushInfo(String msgType, String orderId, String orderType, String presId) {
        JsonObject i = new JsonObject();
        i.addProperty("msgType", msgType);
        i.addProperty("orderId", orderId);
        i.addProperty("orderType", orderType);
        i.addProperty("timeStamp", String.valueOf(System.currentTimeMillis()));
        i.addProperty("presId", presId);
        return Base64.getEncoder().encodeToString(i.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Posts one system message to the chat server's push endpoint; a failure is only printed. */
    private void pushChat(String pharmacistId, String subject, String body) {
        if (pharmacistId == null || pharmacistId.isEmpty()) return;
        try {
            JsonObject m = new JsonObject();
            m.addProperty("to", "employee_" + pharmacistId);
            m.addProperty("subject", subject);
            m.addProperty("body", body);
            HttpURLConnection c = (HttpURLConnection) new URL(chatPush).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(m.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) System.out.println("chat push " + subject + ": HTTP " + c.getResponseCode());
            c.getInputStream().close();
        } catch (IOException e) {
            System.out.println("chat push " + subject + " failed: " + e);
        }
    }

    /** A new prescription like an existing one (patient, pharmacists, drugs), waiting for its first audit. */
    String newPrescription(String likePresId) {
        JsonObject p = prescription(likePresId).deepCopy();
        String id = "RX" + (1001 + prescriptions.size());
        long at = System.currentTimeMillis();
        p.addProperty("presId", id);
        p.addProperty("orderNum", "DD" + at);
        p.addProperty("status", "10");
        p.addProperty("createTime", format(at));
        p.addProperty("createdAt", at);
        p.addProperty("countTime", format(at));
        p.add("history", new JsonArray());
        p.remove("reason");
        prescriptions.add(p);
        onOrderChanged("prescription", id, "10", str(p, "firstPharmacistId"));
        return id;
    }

    /** A new consult order like an existing one (patient, pharmacist, kind), waiting to be accepted. */
    String newConsultOrder(String likeOrderId) {
        JsonObject o = order(likeOrderId).deepCopy();
        String id = "IO" + (3001 + orders.size());
        long at = System.currentTimeMillis();
        o.addProperty("orderId", id);
        o.addProperty("visitId", "V" + id.substring(2));
        o.addProperty("orderState", "6");
        o.addProperty("createTime", format(at));
        o.addProperty("createdAt", at);
        o.addProperty("countTime", format(at));
        o.addProperty("rxId", "");
        o.addProperty("lastMsg", "");
        o.remove("endTime");
        o.remove("answers");
        orders.add(o);
        onOrderChanged("inquiryOrder", id, "6", str(o, "doctorId"));
        return id;
    }

    // ---------------------------------------------------------------- account

    private JsonObject checkCode(String phone) {
        if (phone == null || phone.isEmpty()) throw new ApiError("1004", "请输入手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        JsonObject d = new JsonObject();
        d.addProperty("isSuccess", true);
        return d;
    }

    private JsonObject loginUsePw(String account, String password) {
        JsonObject u = find(pharmacists, "account", account);
        if (u == null || !str(u, "password").equals(password)) throw new ApiError("1001", "账号或密码错误");
        return issueToken(u);
    }

    private JsonObject loginUseCode(String mobile, String code) {
        JsonObject u = find(pharmacists, "mobile", mobile);
        if (u == null) throw new ApiError("1002", "该手机号未注册");
        if (code == null || !code.equals(smsCodes.get(mobile))) throw new ApiError("1003", "验证码错误");
        smsCodes.remove(mobile);
        return issueToken(u);
    }

    private JsonObject issueToken(JsonObject u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(u, "id"));
        JsonObject d = new JsonObject();
        d.addProperty("access_token", token);
        d.addProperty("refresh_token", UUID.randomUUID().toString());
        d.addProperty("scope", "app");
        d.addProperty("token_type", "bearer");
        d.addProperty("userName", str(u, "name"));
        // Tokens are never removed from the tokens map, so despite this 7200-second value a token
        // issued here never expires.
        d.addProperty("expires_in", "7200");
        d.addProperty("userId", str(u, "id"));
        d.addProperty("jti", UUID.randomUUID().toString());
        return d;
    }

    private JsonObject accountInfo(JsonObject u) {
        String xmppAccount = "employee_" + str(u, "id");
        JsonObject d = new JsonObject();
        d.addProperty("account", str(u, "account"));
        d.addProperty("phone", str(u, "mobile"));
        d.addProperty("name", str(u, "name"));
        d.addProperty("avatarUrl", url(str(u, "avatar")));
        d.addProperty("xmppHost", "127.0.0.1");
        d.addProperty("gender", str(u, "gender"));
        d.addProperty("xmppDomain", xmppDomain);
        d.addProperty("xmppAccount", xmppAccount);
        d.addProperty("xmppPassword", md5(xmppAccount.getBytes(StandardCharsets.UTF_8)));
        d.addProperty("xmppPort", xmppPort);
        d.addProperty("fileServerUrl", baseUrl);
        d.addProperty("imFileServerUrl", baseUrl);
        return d;
    }

    private JsonObject settings(String uid) {
        JsonObject s = msgSettings.get(uid);
        if (s == null) msgSettings.put(uid, s = seed.getAsJsonObject("defaultMsgSetting").deepCopy());
        return s;
    }

    private JsonArray messagesOf(String userId) {
        JsonArray a = new JsonArray();
        for (JsonObject m : newestFirst(messages, m -> Objects.equals(str(m, "userId"), userId))) {
            JsonObject c = m.deepCopy();
            c.remove("createdAt");
            a.add(c);
        }
        return a;
    }

    private JsonObject userInfo(String accountId) {
        JsonObject d = new JsonObject(), p = find(patients, "userId", accountId), u = find(pharmacists, "id", accountId);
        if (p == null && u == null) throw new ApiError("4001", "用户不存在");
        d.addProperty("userId", accountId);
        d.addProperty("userName", str(p != null ? p : u, "name"));
        d.addProperty("userNickname", p != null ? str(p, "nickname") : str(u, "name"));
        d.addProperty("userAvatar", url(str(p != null ? p : u, "avatar")));
        d.addProperty("userGender", str(p != null ? p : u, "gender"));
        if (p != null) d.addProperty("userAge", str(p, "age"));
        return d;
    }

    private JsonObject versionInfo(String appCode) {
        if (!str(version, "appCode").equals(appCode) || str(version, "androidNewestVersionName") == null) return null;
        JsonObject d = copy(new JsonObject(), version, "androidNewestVersionName", "androidLowestVersionName", "ioslowestVersionName", "updateInfo");
        d.addProperty("androidApkUrl", baseUrl + "/download/" + str(version, "apkName"));
        return d;
    }

    // ---------------------------------------------------------------- prescriptions

    JsonObject prescription(String id) {
        JsonObject p = find(prescriptions, "presId", id);
        if (p == null) throw new ApiError("2001", "处方不存在");
        return p;
    }

    String presStateName(JsonObject p) {
        return str(seed.getAsJsonObject("presStates"), str(p, "status"));
    }

    private JsonObject presList(Predicate<JsonObject> filter, int pageNumber, int pageSize) {
        JsonArray a = new JsonArray();
        for (JsonObject p : page(newestFirst(prescriptions, filter), pageNumber, pageSize)) {
            JsonObject pt = patient(p), i = copy(new JsonObject(), p, "presId", "mainSuit", "createTime", "countTime");
            i.addProperty("patientAvatar", url(str(pt, "avatar")));
            i.addProperty("patientName", str(pt, "name"));
            i.addProperty("patientPhone", str(pt, "phone"));
            i.addProperty("presState", str(p, "status"));
            i.addProperty("presStateName", presStateName(p));
            a.add(i);
        }
        JsonObject d = new JsonObject();
        d.add("prescriptions", a);
        d.add("timeOut", seed.get("auditTimeoutSeconds"));
        return d;
    }

    private JsonObject presDetail(JsonObject p, boolean full) {
        JsonObject pt = patient(p), d = copy(new JsonObject(), p, "diagnose", "costLevel", "department", "drugs",
                "firstPharmacistId", "secondPharmacistId", "presId", "status", "doctorName");
        copy(d, pt, "name", "gender", "age", "weight", "medicalCardNum");
        d.addProperty("address", str(pt, "address") + (pt.has("phone") ? " / " + str(pt, "phone") : ""));
        d.addProperty("statusName", presStateName(p));
        if (!full) return d;
        copy(d, p, "mainSuit", "heartStatus", "tnbStatus", "otherDiseaseStatus", "renalStatus", "hypertensionHis", "doctorMobile",
                "createTime", "doctorId", "drugStore", "payType", "drugStoreEmp", "orderNum", "hasHypohepatia", "specificNation");
        JsonArray imgs = new JsonArray();
        if (p.has("mainSuitImgs")) for (JsonElement e : p.getAsJsonArray("mainSuitImgs")) imgs.add(url(e.getAsString()));
        d.add("mainSuitImgs", imgs);
        d.addProperty("allergy", str(pt, "allergy"));
        d.addProperty("patientMobile", str(pt, "phone"));
        d.addProperty("patientIdCard", str(pt, "idCard"));
        JsonArray history = new JsonArray();
        for (JsonElement h : p.getAsJsonArray("history")) history.add(copy(new JsonObject(), h.getAsJsonObject(), "info", "time"));
        d.add("presHistory", history);
        return d;
    }

    /** isPass 0 passes (to "12" when a second pharmacist is set, else "7"); anything else rejects ("8"). */
    private JsonObject checkPrescription(String uid, JsonObject p, int isPass, String reason) {
        String status = str(p, "status"), second = str(p, "secondPharmacistId");
        if (!("10".equals(status) && uid.equals(str(p, "firstPharmacistId")) || "12".equals(status) && uid.equals(second)))
            throw new ApiError("2002", "该处方已被其他药师受理或已审核");
        String name = str(pharmacist(uid), "name"), next, info;
        if (isPass == 0) {
            next = "10".equals(status) && second != null && !second.isEmpty() ? "12" : "7";
            info = name + ("12".equals(next) ? " 审核通过，待复核" : " 审核通过");
        } else {
            next = "8";
            info = name + " 审核不通过：" + reason;
            p.addProperty("reason", reason);
        }
        p.addProperty("status", next);
        p.addProperty("countTime", now());
        JsonObject h = new JsonObject();
        h.addProperty("info", info);
        h.addProperty("time", now());
        p.getAsJsonArray("history").add(h);
        onOrderChanged("prescription", str(p, "presId"), next, uid);
        return ok();
    }

    // ---------------------------------------------------------------- consult (inquiry) orders

    JsonObject order(String id) {
        JsonObject o = find(orders, "orderId", id);
        if (o == null) throw new ApiError("3001", "订单不存在");
        return o;
    }

    private String orderStateName(String state) {
        return str(seed.getAsJsonObject("orderStates"), state);
    }

    private JsonArray orderList(String uid, JsonObject b, boolean td) {
        JsonArray a = new JsonArray();
        for (JsonObject o : page(newestFirst(orders, o -> uid.equals(str(o, "doctorId"))), num(b, "pageNumber", 1), num(b, "pageSize", 20))) {
            JsonObject pt = patient(o), i = copy(new JsonObject(), o, "orderId", "mainSuit", "lastMsg");
            i.addProperty("userId", str(pt, "userId"));
            i.addProperty("patientId", str(pt, "id"));
            i.addProperty("patientName", str(pt, "name"));
            i.addProperty("patientSex", sex(pt));
            i.addProperty("patientAge", str(pt, "age"));
            i.addProperty("patientAvatarUrl", url(str(pt, "avatar")));
            i.addProperty("orderStatus", str(o, "orderState"));
            i.addProperty("orderStatusName", orderStateName(str(o, "orderState")));
            i.addProperty("orderCreateTime", str(o, "createTime"));
            i.addProperty("inquiryType", str(o, "visitType"));
            i.addProperty("inquiryTypeName", str(seed.getAsJsonObject("visitTypes"), str(o, "visitType")));
            // Unread counts are not tracked here; every order reports 0.
            i.addProperty("unreadCount", 0);
            i.add("timeout", seed.get("orderTimeoutSeconds"));
            if (td) {
                copy(i, o, "countTime");
                i.add("createTimeLong", o.get("createdAt"));
                i.addProperty("rxNum", find(prescriptions, "presId", str(o, "rxId")) == null ? "0" : "1");
            } else {
                copy(i, o, "price", "realPrice");
            }
            a.add(i);
        }
        return a;
    }

    private JsonObject inquiryInfo(JsonObject o) {
        JsonObject pt = patient(o), doc = find(pharmacists, "id", str(o, "doctorId"));
        JsonObject d = copy(new JsonObject(), o, "orderId", "visitId", "visitType", "mainSuit", "rxId", "countTime", "endTime");
        d.addProperty("orderState", str(o, "orderState"));
        d.addProperty("orderStateName", orderStateName(str(o, "orderState")));
        d.addProperty("userId", str(pt, "userId"));
        d.addProperty("patientId", str(pt, "id"));
        d.addProperty("patientName", str(pt, "name"));
        d.addProperty("patientSex", sex(pt));
        d.addProperty("patientAge", str(pt, "age"));
        d.addProperty("patientPhone", str(pt, "phone"));
        d.addProperty("patientAvatarUrl", url(str(pt, "avatar")));
        d.addProperty("drugAllergy", str(pt, "allergy"));
        d.addProperty("successfulCalledCount", String.valueOf(newestFirst(orders,
                x -> str(x, "patientId").equals(str(o, "patientId")) && !"6".equals(str(x, "orderState"))).size()));
        d.addProperty("isApplyTime", "0");
        d.addProperty("isEvaruated", "0");
        d.addProperty("serviceTime", now());
        JsonObject rx = find(prescriptions, "presId", str(o, "rxId"));
        if (rx != null) d.addProperty("rxAuditState", str(rx, "status"));
        if (doc != null) {
            d.addProperty("doctorId", str(doc, "id"));
            d.addProperty("doctorName", str(doc, "name"));
            d.addProperty("doctorImageUrl", url(str(doc, "avatar")));
        }
        return d;
    }

    /** operationType 1 accepts a waiting order ("6" to "7"), 4 finishes a running one ("7" to "8"). */
    private JsonObject operate(String uid, JsonObject o, String type) {
        if (!uid.equals(str(o, "doctorId"))) throw new ApiError("3003", "该订单不属于当前药师");
        String state = str(o, "orderState");
        if ("1".equals(type) && "6".equals(state)) {
            setOrderState(o, "7", uid);
        } else if ("4".equals(type) && "7".equals(state)) {
            setOrderState(o, "8", uid);
            o.addProperty("endTime", now());
        } else {
            throw new ApiError("3002", "订单当前状态为" + orderStateName(state) + "，不能执行该操作");
        }
        return ok();
    }

    private void setOrderState(JsonObject o, String state, String uid) {
        o.addProperty("orderState", state);
        o.addProperty("countTime", now());
        onOrderChanged("inquiryOrder", str(o, "orderId"), state, uid);
    }

    // ---------------------------------------------------------------- commodities

    private JsonObject searchCommodities(String uid, JsonObject b) {
        String name = str(b, "name") == null ? "" : str(b, "name").toLowerCase(), column = str(b, "columnId");
        JsonArray records = new JsonArray();
        for (JsonObject c : page(newestFirst(commodities, c -> (column == null || column.equals(str(c, "columnId")))
                && str(c, "name").toLowerCase().contains(name)), num(b, "current", 1), num(b, "size", 50))) {
            JsonObject i = copy(new JsonObject(), c, "id", "name", "commoditySalesBase", "realVolume", "price", "label", "sumVolume", "columnId");
            i.addProperty("imgUrl", url(str(c, "imgUrl")));
            i.addProperty("isSelected", false);
            i.addProperty("referrerId", uid);
            records.add(i);
        }
        JsonObject d = new JsonObject();
        d.add("records", records);
        return d;
    }

    // ---------------------------------------------------------------- helpers

    JsonObject patient(JsonObject owner) {
        return find(patients, "id", str(owner, "patientId"));
    }

    JsonObject pharmacist(String id) {
        return find(pharmacists, "id", id);
    }

    String url(String v) {
        return v != null && v.startsWith("/") ? baseUrl + v : v;
    }

    static String sex(JsonObject person) {
        return "1".equals(str(person, "gender")) ? "男" : "女";
    }

    static JsonObject ok() {
        JsonObject d = new JsonObject();
        d.addProperty("operationResult", "1");
        return d;
    }

    static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    static int num(JsonObject o, String k, int def) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : def;
    }

    static JsonObject copy(JsonObject dst, JsonObject src, String... keys) {
        for (String k : keys) if (src != null && src.has(k)) dst.add(k, src.get(k).deepCopy());
        return dst;
    }

    static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) if (value != null && value.equals(str(o, key))) return o;
        return null;
    }

    static List<JsonObject> newestFirst(List<JsonObject> list, Predicate<JsonObject> filter) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : list) if (filter.test(o)) r.add(o);
        Collections.sort(r, (a, b) -> Long.compare(b.has("createdAt") ? b.get("createdAt").getAsLong() : 0,
                a.has("createdAt") ? a.get("createdAt").getAsLong() : 0));
        return r;
    }

    static List<JsonObject> page(List<JsonObject> list, int pageNumber, int pageSize) {
        int from = (int) Math.min(list.size(), Math.max(0L, (long) (pageNumber - 1) * pageSize));
        return list.subList(from, (int) Math.min(list.size(), (long) from + pageSize));
    }

    static String now() {
        return format(System.currentTimeMillis());
    }

    static String format(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns a seed "minutesAgo" into a time string under field (and createdAt in ms). */
    private static void stamp(JsonObject o, String field) {
        if (!o.has("minutesAgo")) return;
        long at = System.currentTimeMillis() - o.remove("minutesAgo").getAsLong() * 60000L;
        o.addProperty(field, format(at));
        o.addProperty("createdAt", at);
    }

    private List<JsonObject> list(String key, String timeField) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (timeField != null) stamp(o, timeField);
            r.add(o);
        }
        return r;
    }
}
