/*
 * Part of the backend stand-in (see Backend): the routes of the tools (calculators, income ledger) area.
 * Fees are computed from the amount by the schedules in reference.json "tools" (cumulative brackets:
 * a base fee up to "from", then a percentage of each further part; "of" reuses a named schedule, then
 * "factor", "cap", "min" and "noAmount" apply). Regional figures come from "areaStandards". Income
 * records are kept in the table "Income"; InComeStatic computes the yearly and monthly statistics
 * from them. Config texts are served by AccountApi.
 */
package com.obvozo.anan.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ToolsApi {
    private final Backend b;
    private final List<JSONObject> income;

    public ToolsApi(Backend b) {
        this.b = b;
        this.income = b.table("Income");
        b.route("GET", "Lawsuit", this::lawsuit);
        b.route("GET", "Custom/Common/GetLawyerArea", req -> types(tools().getJSONArray("lawyerAreas")));
        b.route("GET", "Lawyer", this::lawyer);
        b.route("GET", "Custom/Common/GetArbitralBody", req -> types(tools().getJSONArray("arbitralBodies")));
        b.route("GET", "ArbitralBody", this::arbitralBody);
        b.route("GET", "AreaConsume", this::areaConsume);
        b.route("GET", "Income", this::listIncome);
        b.route("POST", "Income", this::addIncome);
        b.route("PUT", "Income", this::modifyIncome);
        b.route("DELETE", "Income", this::deleteIncome);
        b.route("GET", "InComeStatic", this::statistics);
    }

    private JSONObject tools() throws JSONException {
        return b.ref.getJSONObject("tools");
    }

    // ------------------------------------------------------------------ fee schedules

    /** The amount sent, in yuan; a refusal when it is no number. */
    private static double money(Backend.Request req, String key) throws Backend.Refusal {
        String text = req.param(key);
        try {
            double value = Double.parseDouble(text.trim());
            if (value < 0 || Double.isNaN(value) || Double.isInfinite(value)) {
                throw new NumberFormatException(text);
            }
            return value;
        } catch (NullPointerException | NumberFormatException e) {
            throw new Backend.Refusal("请输入正确的金额");
        }
    }

    private JSONObject schedule(Object s) throws JSONException {
        return s instanceof String ? tools().getJSONObject("schedules").getJSONObject((String) s) : (JSONObject) s;
    }

    /** A value of a [low, high] pair, or the single value of [value]. */
    private static double side(JSONArray values, int index, int side) throws JSONException {
        return values.getDouble(Math.min(index + side, values.length() - 1));
    }

    /** The fee for the amount by the schedule; side 0 gives the lower bound, 1 the upper. */
    double fee(Object scheduleOrName, double amount, int side) throws JSONException {
        JSONObject s = schedule(scheduleOrName);
        if (amount <= 0 && s.has("noAmount")) {
            return side(s.getJSONArray("noAmount"), 0, side);
        }
        double value;
        if (s.has("of")) {
            value = fee(s.getString("of"), amount, side);
        } else {
            value = side(s.getJSONArray("base"), 0, side);
            double previous = s.getDouble("from");
            JSONArray brackets = s.getJSONArray("brackets");
            for (int i = 0; i < brackets.length() && amount > previous; i++) {
                JSONArray bracket = brackets.getJSONArray(i);
                double upTo = bracket.isNull(0) ? Double.MAX_VALUE : bracket.getDouble(0);
                value += (Math.min(amount, upTo) - previous) * side(bracket, 1, side) / 100;
                previous = upTo;
            }
        }
        if (s.has("factor")) {
            value *= s.getDouble("factor");
        }
        if (s.has("cap")) {
            value = Math.min(value, s.getDouble("cap"));
        }
        if (s.has("min")) {
            value = Math.max(value, side(s.getJSONArray("min"), 0, side));
        }
        return value;
    }

    /** The schedule as a person reads it (for the explanation pages). */
    private String describe(Object scheduleOrName) throws JSONException {
        JSONObject s = schedule(scheduleOrName);
        StringBuilder html = new StringBuilder("<ul>");
        if (s.has("of")) {
            html.append("<li>按").append(s.getString("of").equals("property") ? "财产案件" : "基本").append("标准计算：")
                    .append(describe(s.getString("of"))).append("</li>");
        } else {
            double previous = s.getDouble("from");
            html.append("<li>").append(previous > 0 ? "不超过" + yuan(previous) + "的部分：" : "基本费用：")
                    .append(range(s.getJSONArray("base"), 0, "元")).append("</li>");
            JSONArray brackets = s.getJSONArray("brackets");
            for (int i = 0; i < brackets.length(); i++) {
                JSONArray bracket = brackets.getJSONArray(i);
                html.append("<li>超过").append(yuan(previous));
                if (!bracket.isNull(0)) {
                    previous = bracket.getDouble(0);
                    html.append("至").append(yuan(previous));
                }
                html.append("的部分：按").append(range(bracket, 1, "%")).append("交纳</li>");
            }
        }
        if (s.has("factor")) {
            html.append("<li>按上述标准的").append(number(s.getDouble("factor") * 100)).append("%交纳</li>");
        }
        if (s.has("cap")) {
            html.append("<li>最高不超过").append(yuan(s.getDouble("cap"))).append("</li>");
        }
        if (s.has("min")) {
            html.append("<li>最低收费").append(range(s.getJSONArray("min"), 0, "元")).append("</li>");
        }
        if (s.has("noAmount")) {
            html.append("<li>不涉及财产的，每件").append(range(s.getJSONArray("noAmount"), 0, "元")).append("</li>");
        }
        return html.append("</ul>").toString();
    }

    private static String range(JSONArray values, int index, String unit) throws JSONException {
        String low = number(side(values, index, 0));
        String high = number(side(values, index, 1));
        return low.equals(high) ? low + unit : low + unit + "~" + high + unit;
    }

    private static String number(double value) {
        return new DecimalFormat("0.##").format(value);
    }

    private static String yuan(double value) {
        return value >= 10000 ? number(value / 10000) + "万元" : number(value) + "元";
    }

    /** A type list ({TypeId, TypeName, FileName}) of areas or bodies. */
    private static JSONArray types(JSONArray all) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            list.put(new JSONObject().put("TypeId", t.getString("TypeId")).put("TypeName", t.getString("TypeName"))
                    .put("FileName", t.getString("FileName")));
        }
        return list;
    }

    private static JSONObject byTypeId(JSONArray all, String id) throws JSONException {
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("TypeId").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    // Lawsuit?typeids=1001;1002&money=  ->  [{Code, PayFee, HighPayFee}]
    private Object lawsuit(Backend.Request req) throws Exception {
        double amount = money(req, "money");
        String typeIds = req.param("typeids");
        if (typeIds == null || typeIds.trim().isEmpty()) {
            throw new Backend.Refusal("请选择案件类型");
        }
        JSONObject rules = tools().getJSONObject("lawsuit");
        JSONArray fees = new JSONArray();
        for (String code : typeIds.split("[;,]")) {
            code = code.trim();
            if (!rules.has(code)) {
                throw new Backend.Refusal("未知的案件类型：" + code);
            }
            JSONObject rule = rules.getJSONObject(code);
            fees.put(new JSONObject().put("Code", code).put("PayFee", Math.round(fee(rule, amount, 0)))
                    .put("HighPayFee", Math.round(fee(rule, amount, 1))));
        }
        return fees;
    }

    // Lawyer?id=  ->  {FileContent};  Lawyer?ChargingType=&Money=  ->  {PayFee, HighPayFee}
    private Object lawyer(Backend.Request req) throws Exception {
        JSONArray areas = tools().getJSONArray("lawyerAreas");
        if (req.has("id")) {
            JSONObject area = byTypeId(areas, req.param("id"));
            if (area == null) {
                throw new Backend.Refusal("未找到该收费标准");
            }
            return new JSONObject().put("FileContent",
                    "<h3>" + area.getString("FileName") + "</h3><p>按争议标的额分段累计计算：</p>" + describe(area.get("fee")));
        }
        JSONObject area = byTypeId(areas, req.param("ChargingType"));
        if (area == null) {
            throw new Backend.Refusal("请选择收费地区");
        }
        double amount = money(req, "Money");
        return new JSONObject().put("PayFee", Math.round(fee(area.get("fee"), amount, 0)))
                .put("HighPayFee", Math.round(fee(area.get("fee"), amount, 1)));
    }

    // ArbitralBody?id=  ->  reason = the body's area kind ("0" none, "1" domestic, "2" foreign, "3" both),
    //                       result {FlieContent};
    // ArbitralBody?Money=&ArbitralID=&AreaType=  ->  {PayFee1 (受理费), PayFee2 (处理费)}
    private Object arbitralBody(Backend.Request req) throws Exception {
        JSONArray bodies = tools().getJSONArray("arbitralBodies");
        if (req.has("id")) {
            JSONObject body = byTypeId(bodies, req.param("id"));
            if (body == null) {
                throw new Backend.Refusal("未找到该仲裁机构");
            }
            StringBuilder html = new StringBuilder("<h3>" + body.getString("FileName") + "</h3>");
            JSONObject fees = body.getJSONObject("fees");
            for (String type : new String[]{"1", "2"}) {
                if (fees.has(type)) {
                    html.append("<h4>").append(type.equals("1") ? "国内案件" : "涉外案件").append("</h4><p>案件受理费：</p>")
                            .append(describe(fees.getJSONObject(type).get("accept"))).append("<p>案件处理费：</p>")
                            .append(describe(fees.getJSONObject(type).get("deal")));
                }
            }
            return new Backend.Reply(body.getString("AreaKind"), new JSONObject().put("FlieContent", html.toString()));
        }
        JSONObject body = byTypeId(bodies, req.param("ArbitralID"));
        if (body == null) {
            throw new Backend.Refusal("请选择仲裁机构");
        }
        double amount = money(req, "Money");
        String type = req.param("AreaType");
        JSONObject fees = body.getJSONObject("fees");
        if (type == null || !fees.has(type)) {
            throw new Backend.Refusal("该仲裁机构不受理此类案件");
        }
        JSONObject schedule = fees.getJSONObject(type);
        return new JSONObject().put("PayFee1", Math.round(fee(schedule.get("accept"), amount, 0)))
                .put("PayFee2", Math.round(fee(schedule.get("deal"), amount, 0)));
    }

    // AreaConsume?Cities=&Province=  ->  {AreaStandards: [...]} (ascending years), or null when none held
    private Object areaConsume(Backend.Request req) throws Exception {
        String province = req.param("Province");
        JSONObject standards = tools().getJSONObject("areaStandards");
        if (province == null || province.trim().isEmpty() || province.equals("null")) {
            return null;
        }
        for (java.util.Iterator<String> it = standards.keys(); it.hasNext(); ) {
            String name = it.next();
            if (name.startsWith(province.trim()) || province.trim().startsWith(name)) {
                return new JSONObject().put("AreaStandards", standards.getJSONArray(name));
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ income ledger

    /** inorout 1 is income, 2 expense; a record linked to a case (noteid != 0) is litigation. */
    static int litigationType(int inorout, int noteId) {
        return (inorout == 1 ? 0 : 2) + (noteId == 0 ? 1 : 0);
    }

    /** "2017-3-5", "2017-03-05" or "2017-03-05T10:00:00" as "2017-03-05T00:00:00". */
    private static String date(String text) throws Backend.Refusal {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d", Locale.US);
        in.setLenient(false);
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.US)
                    .format(in.parse(text.trim().split("T")[0]));
        } catch (ParseException | NullPointerException e) {
            throw new Backend.Refusal("请选择正确的日期");
        }
    }

    private JSONObject record(int id) {
        for (JSONObject r : income) {
            if (r.optInt("id") == id) {
                return r;
            }
        }
        return null;
    }

    private void fill(JSONObject r, Backend.Request req) throws Exception {
        int inorout = req.intParam("inorout", 1);
        if (inorout != 1 && inorout != 2) {
            throw new Backend.Refusal("请选择收入或支出");
        }
        double amount = money(req, "amount");
        if (amount == 0) {
            throw new Backend.Refusal("请输入金额");
        }
        int noteId = req.intParam("noteid", 0);
        String noteName = req.param("notename");
        r.put("AddDate", date(req.param("AddDate"))).put("amount", amount).put("inorout", inorout)
                .put("noteid", noteId).put("notename", noteId == 0 || noteName == null || noteName.equals("null") ? "" : noteName)
                .put("memo", req.param("memo") == null ? "" : req.param("memo"))
                .put("litigationType", litigationType(inorout, noteId));
    }

    private Object addIncome(Backend.Request req) throws Exception {
        int userId = req.intParam("userid", 0);
        JSONObject user = b.user(userId);
        if (user == null) {
            throw new Backend.Refusal("请先登录");
        }
        JSONObject r = new JSONObject().put("id", b.nextId("Income")).put("IsDeleted", false).put("userid", userId)
                .put("username", user.optString("UserName"));
        fill(r, req);
        income.add(r);
        return r;
    }

    private Object modifyIncome(Backend.Request req) throws Exception {
        JSONObject r = record(req.intParam("id", 0));
        if (r == null) {
            throw new Backend.Refusal("该收支记录不存在");
        }
        JSONObject changed = new JSONObject(r.toString());
        fill(changed, req);
        for (String key : new String[]{"AddDate", "amount", "inorout", "noteid", "notename", "memo", "litigationType"}) {
            r.put(key, changed.get(key));
        }
        return new Backend.Reply("收支记录修改成功！", r);
    }

    private Object deleteIncome(Backend.Request req) throws Exception {
        JSONObject r = record(req.intParam("id", 0));
        if (r == null) {
            throw new Backend.Refusal("该收支记录不存在");
        }
        income.remove(r);
        return null;
    }

    private static int year(JSONObject r) {
        return Integer.parseInt(r.optString("AddDate").substring(0, 4));
    }

    private List<JSONObject> records(int userId, int year) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : income) {
            if (r.optInt("userid") == userId && (year == 0 || year(r) == year)) {
                list.add(r);
            }
        }
        // newest first
        list.sort((x, y) -> y.optString("AddDate").compareTo(x.optString("AddDate")) != 0
                ? y.optString("AddDate").compareTo(x.optString("AddDate")) : y.optInt("id") - x.optInt("id"));
        return list;
    }

    // Income?UserId=&Year=&PageSize=&PageIndex=  ->  that year's records, newest first
    private Object listIncome(Backend.Request req) throws Exception {
        return page(records(req.intParam("UserId", 0), req.intParam("Year", 0)), req);
    }

    /** The page PageIndex (from 1) of PageSize items. */
    private static JSONArray page(List<JSONObject> list, Backend.Request req) {
        int size = Math.max(1, req.intParam("PageSize", 10));
        int index = Math.max(1, req.intParam("PageIndex", 1));
        JSONArray page = new JSONArray();
        for (int i = (index - 1) * size; i < list.size() && i < index * size; i++) {
            page.put(list.get(i));
        }
        return page;
    }

    private static double rate(double part, double all) {
        return all == 0 ? 0 : part * 100 / all;
    }

    // InComeStatic?UserId=&Year=&Month=1  ->  12 monthly income totals of that year;
    // InComeStatic?UserId=&PageSize=&PageIndex=  ->  one summary per past year with records, newest first
    private Object statistics(Backend.Request req) throws Exception {
        int userId = req.intParam("UserId", 0);
        if (req.has("Year")) {
            double[] months = new double[12];
            for (JSONObject r : records(userId, req.intParam("Year", 0))) {
                if (r.getInt("inorout") == 1) {
                    months[Integer.parseInt(r.getString("AddDate").substring(5, 7)) - 1] += r.getDouble("amount");
                }
            }
            JSONArray list = new JSONArray();
            for (double m : months) {
                list.put(m);
            }
            return list;
        }
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        java.util.TreeMap<Integer, double[]> years = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
        for (JSONObject r : records(userId, 0)) {
            if (year(r) < thisYear) {
                years.computeIfAbsent(year(r), y -> new double[4])[r.getInt("litigationType")] += r.getDouble("amount");
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (java.util.Map.Entry<Integer, double[]> e : years.entrySet()) {
            double[] t = e.getValue();
            double in = t[0] + t[1], out = t[2] + t[3];
            list.add(new JSONObject().put("Year", e.getKey())
                    .put("LitigationInCome", t[0]).put("NonLitigationInCome", t[1])
                    .put("LitigationInComeRate", rate(t[0], in)).put("NonLitigationInComeRate", rate(t[1], in))
                    .put("InALL", in)
                    .put("LitigationOut", t[2]).put("NonLitigationOut", t[3])
                    // the total of expenses is negative, the parts positive (as data.LastYearData describes)
                    .put("OutALL", -out)
                    .put("LitigationOutRate", rate(t[2], out)).put("NonLitigationOutRate", rate(t[3], out)));
        }
        return page(list, req);
    }
}
