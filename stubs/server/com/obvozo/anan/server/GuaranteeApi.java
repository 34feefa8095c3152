/*
 * Part of the backend stand-in (see Backend): the routes of the guarantee orders area (财产保全担保):
 * guarantee types, service providers with prices derived from the court and the amount, orders
 * (create, list, detail, submit, cancel, pay, urge, evaluate), the providers' pay accounts, the order
 * photos and the file store behind fileuploads. Reference data: reference.json, key "guarantee".
 */
package com.obvozo.anan.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GuaranteeApi {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final Backend b;
    private final JSONObject ref;
    /** Uploaded files by stored name (served back at fileuploads?filename=). */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public GuaranteeApi(Backend b) {
        this.b = b;
        this.ref = b.ref.optJSONObject("guarantee");
        JSONObject images = ref.optJSONObject("images");
        for (Iterator<String> it = images.keys(); it.hasNext(); ) {
            String name = it.next();
            files.put(name, Base64.getDecoder().decode(images.optString(name)));
        }
        listRoutes();
        providerRoutes();
        orderRoutes();
        photoRoutes();
    }

    // ---------------------------------------------------------------------------------------------
    // Orders (b.table("Insurance")): OrderId, OrderCode, NoteId, UserId, FWArchiveId, FWUserId, OrderName,
    // TrialLevel, Jurisdiction, OrderType ("0" 诉讼中 / "1" 诉讼前), EnsureRMB, OrderPrice, CaseNo, Judge,
    // CourtClerk, OrderState ("0".."7", names in reference "states"), PayType, PayTime, LetterTime,
    // LetterReceiver, ReceiverRule, ReceiverTel, Comment, Score, UrgeCount, UrgeTime, hasnew (1 while the
    // provider's latest change is unread), AddDate.
    // The provider's side (review: 1 -> 2 or 6; letter issued: 3 -> 4 with LetterTime/LetterReceiver/
    // ReceiverTel) is not part of the app; it is done on the record itself.
    // Photos (b.table("InsurancePhoto")): PhotoId, PhotoTitle (the uploaded file's name), PhotoUrl (stored
    // name), EventId (OrderId), UserId.

    private static String now() {
        return LocalDateTime.now().format(ISO);
    }

    private String stateName(String state) {
        return ref.optJSONArray("states").optString(Integer.parseInt(state));
    }

    private JSONObject provider(String id) {
        JSONArray providers = ref.optJSONArray("providers");
        for (int i = 0; i < providers.length(); i++) {
            if (providers.optJSONObject(i).optString("FWArchiveId").equals(id)) {
                return providers.optJSONObject(i);
            }
        }
        return null;
    }

    /** Whether the provider takes cases of this court: the court's name holds one of its regions. */
    private static boolean serves(JSONObject provider, String court) {
        JSONArray regions = provider.optJSONArray("Regions");
        for (int i = 0; court != null && i < regions.length(); i++) {
            if (court.contains(regions.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static double amount(String text) throws Backend.Refusal {
        try {
            double v = Double.parseDouble(text.trim());
            if (v > 0) {
                return v;
            }
        } catch (NullPointerException | NumberFormatException e) {
            // refused below
        }
        throw new Backend.Refusal("请输入正确的担保金额");
    }

    /** The premium without invoice: the amount times the provider's rate, at least its minimum fee. */
    static long price(JSONObject provider, double ensureRmb) {
        return Math.max(provider.optLong("MinFee"), Math.round(ensureRmb * provider.optDouble("Rate")));
    }

    /** The premium with an invoice: the price plus the invoice tax. */
    long invoicePrice(long price) {
        return Math.round(price * (1 + ref.optDouble("invoiceRate")));
    }

    private JSONObject order(String id) throws Backend.Refusal {
        for (JSONObject o : b.table("Insurance")) {
            if (o.optString("OrderId").equals(id)) {
                return o;
            }
        }
        throw new Backend.Refusal("订单不存在");
    }

    private String score(JSONObject provider) {
        double sum = 0;
        int n = 0;
        for (JSONObject o : b.table("Insurance")) {
            if (o.optString("FWArchiveId").equals(provider.optString("FWArchiveId")) && o.optString("OrderState").equals("5")) {
                sum += o.optInt("Score");
                n++;
            }
        }
        return n == 0 ? provider.optString("Score") : String.format("%.1f", sum / n);
    }

    private String busyness(JSONObject provider) {
        int open = 0;
        for (JSONObject o : b.table("Insurance")) {
            int state = o.optInt("OrderState");
            if (o.optString("FWArchiveId").equals(provider.optString("FWArchiveId")) && state >= 1 && state <= 3) {
                open++;
            }
        }
        return open >= ref.optInt("busyOrders") ? "繁忙" : "空闲";
    }

    private void listRoutes() {
        b.route("GET", "Custom/Common/GetInsuranceType", req -> ref.optJSONArray("types"));

        b.route("GET", "Custom/Common/GetArchivePayAccount", req -> {
            JSONObject p = provider(req.param("FWArchiveId"));
            if (p == null) {
                throw new Backend.Refusal("服务商不存在");
            }
            return p.optJSONArray("Accounts");
        });
    }

    private void providerRoutes() {
        // Court, EnsureRMB: the providers taking the court's cases, cheapest first, with their prices
        b.route("GET", "FWArchive", req -> {
            String court = req.param("Court");
            double ensure = amount(req.param("EnsureRMB"));
            List<JSONObject> found = new ArrayList<>();
            JSONArray providers = ref.optJSONArray("providers");
            for (int i = 0; i < providers.length(); i++) {
                JSONObject p = providers.optJSONObject(i);
                if (serves(p, court)) {
                    long price = price(p, ensure);
                    found.add(new JSONObject()
                            .put("FWArchiveId", p.optString("FWArchiveId"))
                            .put("Company", p.optString("Company"))
                            .put("Photo", "api/fileuploads?filename=" + p.optString("Logo"))
                            .put("Score", score(p))
                            .put("AVGVerifyTime", p.optString("AVGVerifyTime"))
                            .put("AVGCompleteTime", p.optString("AVGCompleteTime"))
                            .put("FeeScale", String.valueOf(p.optDouble("Rate")))
                            .put("OrderPrice", String.valueOf(price))
                            .put("InvoiceOrderPrice", String.valueOf(invoicePrice(price)))
                            .put("BusynessState", busyness(p)));
                }
            }
            found.sort(Comparator.comparingLong((JSONObject o) -> Long.parseLong(o.optString("OrderPrice")))
                    .thenComparing(o -> o.optString("FWArchiveId")));
            return new JSONArray(found);
        });
    }

    private JSONObject listRow(JSONObject o) throws JSONException {
        return new JSONObject()
                .put("OrderId", o.optString("OrderId"))
                .put("FWUserId", o.optString("FWUserId"))
                .put("FWArchiveId", o.optString("FWArchiveId"))
                .put("OrderCode", o.optString("OrderCode"))
                .put("OrderType", o.optString("OrderType"))
                .put("OrderState", o.optString("OrderState"))
                .put("OrderStateStr", stateName(o.optString("OrderState")))
                .put("hasnew", o.optInt("hasnew"));
    }

    private int photoCount(String orderId) {
        int n = 0;
        for (JSONObject p : b.table("InsurancePhoto")) {
            if (p.optString("EventId").equals(orderId)) {
                n++;
            }
        }
        return n;
    }

    private JSONObject detail(JSONObject o) throws JSONException {
        JSONObject p = provider(o.optString("FWArchiveId"));
        JSONObject clerk = p.optJSONObject("Clerk");
        JSONObject row = new JSONObject();
        for (String key : new String[]{"FWUserId", "FWArchiveId", "CaseNo", "Judge", "CourtClerk", "LetterTime",
                "LetterReceiver", "ReceiverRule", "ReceiverTel", "OrderName", "Jurisdiction", "EnsureRMB", "OrderPrice",
                "Comment", "Score"}) {
            row.put(key, o.optString(key));
        }
        return row.put("OrderType", o.optInt("OrderType"))
                .put("TotalItemCount", photoCount(o.optString("OrderId")))
                .put("FW_Archive", new JSONObject().put("Company", p.optString("Company")))
                .put("FW_User", new JSONObject()
                        .put("HeadImg", "/api/fileuploads?filename=" + clerk.optString("HeadImg"))
                        .put("RealName", clerk.optString("RealName"))
                        .put("Phone", clerk.optString("Phone"))
                        .put("Tel", clerk.optString("Tel")));
    }

    private void orderRoutes() {
        // create: {FWArchiveId, NoteId, OrderName, TrialLevel, Jurisdiction, OrderType, EnsureRMB, OrderPrice, CaseNo, UserId}
        b.route("POST", "Insurance", req -> {
            int userId = req.intParam("UserId", 0);
            int noteId = req.intParam("NoteId", 0);
            if (b.user(userId) == null) {
                throw new Backend.Refusal("用户不存在");
            }
            boolean noteFound = false;
            for (JSONObject n : b.table("Note")) {
                noteFound |= n.optInt("NoteId") == noteId && n.optInt("UserId") == userId;
            }
            if (!noteFound) {
                throw new Backend.Refusal("案件不存在");
            }
            JSONObject p = provider(req.param("FWArchiveId"));
            if (p == null || !serves(p, req.param("Jurisdiction"))) {
                throw new Backend.Refusal("该服务商不受理此管辖机关的案件");
            }
            String type = req.param("OrderType");
            boolean typeFound = false;
            JSONArray types = ref.optJSONArray("types");
            for (int i = 0; i < types.length(); i++) {
                typeFound |= types.optJSONObject(i).optString("TypeId").equals(type);
            }
            if (!typeFound) {
                throw new Backend.Refusal("请选择担保类型");
            }
            double ensure = amount(req.param("EnsureRMB"));
            long price = price(p, ensure);
            long chosen;
            try {
                chosen = Math.round(Double.parseDouble(req.param("OrderPrice")));
            } catch (NullPointerException | NumberFormatException e) {
                chosen = -1;
            }
            if (chosen != price && chosen != invoicePrice(price)) {
                throw new Backend.Refusal("报价已变更，请重新选择");
            }
            int id = b.nextId("Insurance");
            String time = now();
            JSONObject o = new JSONObject()
                    .put("OrderId", String.valueOf(id))
                    .put("OrderCode", "BH" + time.substring(0, 10).replace("-", "") + String.format("%04d", id))
                    .put("NoteId", noteId).put("UserId", userId)
                    .put("FWArchiveId", p.optString("FWArchiveId"))
                    .put("FWUserId", p.optJSONObject("Clerk").optString("FWUserId"))
                    .put("OrderName", req.param("OrderName")).put("TrialLevel", req.param("TrialLevel"))
                    .put("Jurisdiction", req.param("Jurisdiction")).put("OrderType", type)
                    .put("EnsureRMB", req.param("EnsureRMB").trim()).put("OrderPrice", String.valueOf(chosen))
                    .put("CaseNo", req.param("CaseNo") == null ? "" : req.param("CaseNo"))
                    .put("Judge", "").put("CourtClerk", "").put("OrderState", "0").put("PayType", "").put("PayTime", "")
                    .put("LetterTime", "").put("LetterReceiver", "").put("ReceiverRule", "").put("ReceiverTel", "")
                    .put("Comment", "").put("Score", "").put("UrgeCount", 0).put("UrgeTime", "").put("hasnew", 0)
                    .put("AddDate", time);
            b.table("Insurance").add(o);
            return new JSONObject().put("OrderId", o.optString("OrderId")).put("OrderState", "0")
                    .put("OrderStateStr", stateName("0"));
        });

        // list: NoteId, PageSize, PageIndex; newest first.  detail: Insurance/<id> (marks it read)
        b.route("GET", "Insurance", req -> {
            if (req.id() != null) {
                JSONObject o = order(req.id());
                JSONObject d = detail(o);
                o.put("hasnew", 0);
                return d;
            }
            int noteId = req.intParam("NoteId", 0);
            int size = Math.max(1, req.intParam("PageSize", 10));
            int index = Math.max(1, req.intParam("PageIndex", 1));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject o : b.table("Insurance")) {
                if (o.optInt("NoteId") == noteId) {
                    found.add(o);
                }
            }
            found.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("OrderId")).reversed());
            JSONArray result = new JSONArray();
            for (int i = (index - 1) * size; i < found.size() && i < index * size; i++) {
                result.put(listRow(found.get(i)));
            }
            return result;
        });

        // change: optType 1 submit (0 -> 1), 2 cancel (0/1/2 -> 7), 3 paid (2 -> 3), 4 evaluate (4 -> 5),
        // 8 urge the letter (3, state kept)
        b.route("PUT", "Insurance", req -> {
            JSONObject o = order(req.id());
            String state = o.optString("OrderState");
            String opt = req.param("optType") == null ? "" : req.param("optType");
            switch (opt) {
                case "1":
                    if (!state.equals("0")) {
                        throw new Backend.Refusal("订单已提交");
                    }
                    copy(req, o, "CaseNo", "Judge", "CourtClerk");
                    o.put("OrderState", "1");
                    break;
                case "2":
                    if (!(state.equals("0") || state.equals("1") || state.equals("2"))) {
                        throw new Backend.Refusal("订单当前状态不能取消");
                    }
                    o.put("OrderState", "7");
                    break;
                case "3": {
                    if (!state.equals("2")) {
                        throw new Backend.Refusal("订单当前状态不能支付");
                    }
                    String payType = req.param("PayType");
                    boolean known = false;
                    JSONArray accounts = provider(o.optString("FWArchiveId")).optJSONArray("Accounts");
                    for (int i = 0; i < accounts.length(); i++) {
                        known |= accounts.optJSONObject(i).optString("AccountType").equals(payType);
                    }
                    if (!known) {
                        throw new Backend.Refusal("请选择支付方式");
                    }
                    o.put("OrderState", "3").put("PayType", payType).put("PayTime", now());
                    break;
                }
                case "4": {
                    if (!state.equals("4")) {
                        throw new Backend.Refusal("保函出具后才能评价");
                    }
                    int score = req.intParam("Score", 0);
                    String comment = req.param("Comment");
                    if (score < 1 || score > 5) {
                        throw new Backend.Refusal("评分应为1至5分");
                    }
                    if (comment == null || comment.trim().isEmpty()) {
                        throw new Backend.Refusal("请填写评语！");
                    }
                    o.put("OrderState", "5").put("Score", String.valueOf(score)).put("Comment", comment.trim());
                    break;
                }
                case "8":
                    if (!state.equals("3")) {
                        throw new Backend.Refusal("支付保费后才能催函");
                    }
                    copy(req, o, "CaseNo", "Judge", "CourtClerk");
                    o.put("UrgeCount", o.optInt("UrgeCount") + 1).put("UrgeTime", now());
                    break;
                default:
                    throw new Backend.Refusal("操作类型有误");
            }
            return new JSONObject().put("OrderStateStr", stateName(o.optString("OrderState")));
        });
    }

    private static void copy(Backend.Request req, JSONObject o, String... keys) throws JSONException {
        for (String key : keys) {
            if (req.param(key) != null) {
                o.put(key, req.param(key));
            }
        }
    }

    private void photoRoutes() {
        // the app asks InsurancePhoto//<orderId> (two slashes), so the name before the id ends with one
        b.route("GET", "InsurancePhoto/", req -> {
            order(req.id());
            JSONArray result = new JSONArray();
            for (JSONObject p : b.table("InsurancePhoto")) {
                if (p.optString("EventId").equals(req.id())) {
                    result.put(new JSONObject().put("PhotoId", p.optString("PhotoId"))
                            .put("PhotoTitle", p.optString("PhotoTitle")).put("PhotoUrl", p.optString("PhotoUrl"))
                            .put("EventId", p.optString("EventId")));
                }
            }
            return result;
        });

        b.route("DELETE", "InsurancePhoto", req -> {
            String id = req.param("id");
            for (JSONObject p : b.table("InsurancePhoto")) {
                if (p.optString("PhotoId").equals(id)) {
                    b.table("InsurancePhoto").remove(p);
                    files.remove(p.optString("PhotoUrl"));
                    return id;
                }
            }
            throw new Backend.Refusal("照片不存在");
        });

        // upload: multipart/form-data with a "file" part and form fields (orderId for an order photo,
        // userId, type); answers the stored file name
        b.route("POST", "fileuploads", req -> {
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> parts = new HashMap<>();
            Map<String, String> fileNames = new HashMap<>();
            multipart(req, fields, parts, fileNames);
            byte[] data = parts.get("file");
            if (data == null) {
                throw new Backend.Refusal("没有收到文件");
            }
            String original = fileNames.get("file");
            String orderId = fields.get("orderId");
            if (orderId != null) {
                order(orderId);
            }
            int dot = original.lastIndexOf('.');
            String name = now().replaceAll("[^0-9]", "") + "_" + b.nextId("File") + (dot < 0 ? "" : original.substring(dot));
            files.put(name, data);
            if (orderId != null) {
                b.table("InsurancePhoto").add(new JSONObject().put("PhotoId", String.valueOf(b.nextId("InsurancePhoto")))
                        .put("PhotoTitle", original).put("PhotoUrl", name).put("EventId", orderId)
                        .put("UserId", fields.get("userId")));
            }
            return name;
        });

        b.route("GET", "fileuploads", req -> {
            byte[] data = req.param("filename") == null ? null : files.get(req.param("filename"));
            if (data == null) {
                throw new Backend.Refusal("文件不存在");
            }
            return data;
        });
    }

    /** Splits a multipart/form-data body into its text fields and its file parts (with their file names). */
    private static void multipart(Backend.Request req, Map<String, String> fields, Map<String, byte[]> parts,
                                  Map<String, String> fileNames) throws Backend.Refusal {
        int at = req.contentType.indexOf("boundary=");
        if (at < 0) {
            throw new Backend.Refusal("请以 multipart/form-data 上传");
        }
        String boundary = "--" + req.contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the bytes
        String text = new String(req.raw, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int headStart = start + boundary.length();
            if (text.startsWith("--", headStart)) {
                break;
            }
            headStart += 2;
            int headEnd = text.indexOf("\r\n\r\n", headStart);
            int next = text.indexOf("\r\n" + boundary, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(req.raw, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] body = java.util.Arrays.copyOfRange(req.raw, headEnd + 4, next);
            String name = headerValue(head, "name");
            String fileName = headerValue(head, "filename");
            if (fileName != null) {
                parts.put(name, body);
                fileNames.put(name, fileName);
            } else if (name != null) {
                fields.put(name, new String(body, StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
    }

    private static String headerValue(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
