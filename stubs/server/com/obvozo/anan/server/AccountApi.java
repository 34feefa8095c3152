/*
 * Part of the backend stand-in (see Backend): the routes of the account area.
 * User (log in, look up, register, change/reset password, profile fields, address), Sms (the codes
 * it "sends" are kept in the table "Sms" and printed as "SMS to <phone>: <code>"), Address (the
 * province/city/county tree), Volunteer (applications, table "Volunteer"), Config (about, agreement
 * and explanation texts) and Custom/Common/GetLevelOfTrial. Reference data: reference.json "account".
 */
package com.obvozo.anan.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;

public class AccountApi {
    /** SMS type of a code for registering; "0" is for resetting a password. */
    static final String SMS_REGISTER = "1";
    static final String SMS_RESET = "0";

    private final Backend b;
    private final List<JSONObject> sms;
    private final List<JSONObject> volunteers;
    private final SecureRandom random = new SecureRandom();

    public AccountApi(Backend b) {
        this.b = b;
        this.sms = b.table("Sms");
        this.volunteers = b.table("Volunteer");
        b.route("GET", "User", this::getUser);
        b.route("POST", "User", this::register);
        b.route("PUT", "User", this::modifyUser);
        b.route("POST", "Sms", this::sendSms);
        b.route("GET", "Address", this::address);
        b.route("GET", "Volunteer", this::getVolunteer);
        b.route("POST", "Volunteer", this::apply);
        b.route("GET", "Config", this::config);
        b.route("GET", "Custom/Common/GetLevelOfTrial", req -> account().getJSONArray("levelOfTrial"));
    }

    private JSONObject account() throws JSONException {
        return b.ref.getJSONObject("account");
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The record as others may see it: without the password. */
    private static JSONObject open(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("Password");
        return copy;
    }

    // ---------------------------------------------------------------- User

    private Object getUser(Backend.Request req) throws Exception {
        if (req.id() != null) {
            JSONObject user = userById(req.id());
            if (user == null) {
                throw new Backend.Refusal("该用户不存在");
            }
            return open(user);
        }
        if (req.has("loginName")) {
            JSONObject user = b.userByName(req.param("loginName"));
            if (user == null) {
                throw new Backend.Refusal("该用户不存在");
            }
            if (!user.optString("Password").equals(req.param("loginPass"))) {
                throw new Backend.Refusal("密码错误");
            }
            return new JSONObject(user.toString());
        }
        if (req.has("username") && !req.has("userID")) {
            JSONObject user = b.userByName(req.param("username"));
            if (user == null) {
                throw new Backend.Refusal("该用户不存在");
            }
            return open(user);
        }
        return Backend.PASS;
    }

    private JSONObject userById(String id) {
        try {
            return b.user(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Object register(Backend.Request req) throws Exception {
        String phone = req.param("UserName");
        String password = req.param("Password");
        if (empty(phone) || !phone.matches("1\\d{10}")) {
            throw new Backend.Refusal("手机号格式不正确");
        }
        if (b.userByName(phone) != null) {
            throw new Backend.Refusal("该手机号已注册");
        }
        if (empty(password)) {
            throw new Backend.Refusal("请输入密码");
        }
        useCode(phone, req.param("AutoGuid"), SMS_REGISTER, req.param("PhoneCode"));
        JSONObject user = new JSONObject();
        user.put("UserId", b.nextId("User"));
        user.put("UserName", phone);
        user.put("Password", password);
        user.put("UserType", req.intParam("UserType", 0));
        for (String key : new String[]{"RealName", "NickName", "Sex", "Years", "Organization",
                "Province", "City", "Address", "HeadImg", "Background"}) {
            user.put(key, JSONObject.NULL);
        }
        b.users.add(user);
        return new JSONObject().put("UserId", user.getInt("UserId"));
    }

    /** Field set by PUT User/?id=<op>&UserId=..&para1=.. */
    private static String field(int op) {
        switch (op) {
            case 4: return "RealName";
            case 5: return "NickName";
            case 6: return "Sex";
            case 7: return "Years";
            case 8: return "Organization";
            case 11: return "UserType";
            default: return null;
        }
    }

    private Object modifyUser(Backend.Request req) throws Exception {
        int op = req.intParam("id", 0);
        if (op == 2) {
            // 找回密码: by phone and SMS code
            String phone = req.param("UserName");
            JSONObject user = empty(phone) ? null : b.userByName(phone);
            if (user == null) {
                throw new Backend.Refusal("该用户不存在");
            }
            if (empty(req.param("Password"))) {
                throw new Backend.Refusal("请输入密码");
            }
            useCode(phone, req.param("AutoGuid"), SMS_RESET, req.param("PhoneCode"));
            user.put("Password", req.param("Password"));
            return new JSONObject().put("UserId", user.getInt("UserId"));
        }
        if (op != 1 && op != 9 && field(op) == null) {
            return Backend.PASS;
        }
        JSONObject user = b.user(req.intParam("UserId", 0));
        if (user == null) {
            throw new Backend.Refusal("该用户不存在");
        }
        if (op == 1) {
            if (!user.optString("Password").equals(req.param("OldPassword"))) {
                throw new Backend.Refusal("原密码错误");
            }
            if (empty(req.param("Password"))) {
                throw new Backend.Refusal("请输入密码");
            }
            user.put("Password", req.param("Password"));
            return new JSONObject().put("UserId", user.getInt("UserId"));
        }
        if (op == 9) {
            if (empty(req.param("para1")) || empty(req.param("para2"))) {
                throw new Backend.Refusal("请选择地区");
            }
            user.put("Province", req.param("para1"));
            user.put("City", req.param("para2"));
            user.put("Address", req.param("para3") == null ? JSONObject.NULL : req.param("para3"));
            if (req.has("para4")) {
                user.put("Organization", req.param("para4"));
            }
            if (req.has("para5")) {
                user.put("DetailAddress", req.param("para5"));
            }
            return null;
        }
        String value = req.param("para1");
        if (value == null) {
            throw new Backend.Refusal("缺少修改内容");
        }
        if (op == 11) {
            if (!value.equals("0") && !value.equals("1")) {
                throw new Backend.Refusal("会员类型不正确");
            }
            user.put("UserType", Integer.parseInt(value));
        } else {
            user.put(field(op), value);
        }
        return null;
    }

    // ---------------------------------------------------------------- Sms

    private Object sendSms(Backend.Request req) throws Exception {
        String phone = req.param("Tel");
        String type = req.param("Type");
        if (empty(phone) || !phone.matches("1\\d{10}")) {
            throw new Backend.Refusal("手机号格式不正确");
        }
        if (SMS_REGISTER.equals(type) && b.userByName(phone) != null) {
            throw new Backend.Refusal("该手机号已注册");
        }
        if (SMS_RESET.equals(type) && b.userByName(phone) == null) {
            throw new Backend.Refusal("该用户不存在");
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        sms.add(new JSONObject().put("Tel", phone).put("AutoGuid", req.param("AutoGuid"))
                .put("Type", type).put("Code", code));
        System.out.println("SMS to " + phone + ": " + code);
        return null;
    }

    /** Checks the code last sent to the phone for this AutoGuid and type, and uses it up. */
    private void useCode(String phone, String autoGuid, String type, String code) throws Backend.Refusal {
        if (empty(code)) {
            throw new Backend.Refusal("请输入验证码");
        }
        JSONObject last = null;
        for (JSONObject s : sms) {
            if (s.optString("Tel").equals(phone) && s.optString("AutoGuid").equals(String.valueOf(autoGuid))
                    && s.optString("Type").equals(type)) {
                last = s;
            }
        }
        if (last == null || !last.optString("Code").equals(code.trim())) {
            throw new Backend.Refusal("验证码错误");
        }
        sms.remove(last);
    }

    // ---------------------------------------------------------------- Address

    /**
     * Provinces, or the children of the area with the given TypeId; a placeholder item comes first.
     * An unknown id (-1 = 不限) or a county has no children: the placeholder alone.
     */
    private Object address(Backend.Request req) throws Exception {
        JSONArray areas = account().getJSONArray("areas");
        if (req.has("id")) {
            JSONObject area = findArea(areas, req.param("id"));
            areas = area == null ? null : area.optJSONArray("children");
        }
        JSONArray list = new JSONArray();
        list.put(new JSONObject().put("TypeId", "0").put("TypeName", "请选择"));
        for (int i = 0; areas != null && i < areas.length(); i++) {
            JSONObject a = areas.getJSONObject(i);
            list.put(new JSONObject().put("TypeId", a.getString("TypeId")).put("TypeName", a.getString("TypeName")));
        }
        return list;
    }

    private static JSONObject findArea(JSONArray areas, String id) throws JSONException {
        for (int i = 0; areas != null && i < areas.length(); i++) {
            JSONObject a = areas.getJSONObject(i);
            if (a.getString("TypeId").equals(id)) {
                return a;
            }
            JSONObject found = findArea(a.optJSONArray("children"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- Volunteer

    private JSONObject applicationOf(int userId) {
        JSONObject last = null;
        for (JSONObject v : volunteers) {
            if (v.optInt("UserId") == userId) {
                last = v;
            }
        }
        return last;
    }

    /** The application holding the area: pending (0) or approved (1); rejected ones (2) free it. */
    private JSONObject volunteerOf(String province, String city) {
        for (JSONObject v : volunteers) {
            if (v.optString("Province").equals(province) && v.optString("City").equals(city)
                    && v.optInt("Status") != 2) {
                return v;
            }
        }
        return null;
    }

    private Object getVolunteer(Backend.Request req) throws Exception {
        if (req.has("UserId")) {
            JSONObject v = applicationOf(req.intParam("UserId", 0));
            if (v == null) {
                throw new Backend.Refusal("暂无申请记录");
            }
            return v;
        }
        JSONObject v = volunteerOf(String.valueOf(req.param("Province")), String.valueOf(req.param("City")));
        if (v == null) {
            throw new Backend.Refusal("该地区暂无志愿者");
        }
        return v;
    }

    private Object apply(Backend.Request req) throws Exception {
        int userId = req.intParam("UserId", 0);
        String province = req.param("Province");
        String city = req.param("City");
        if (b.user(userId) == null) {
            throw new Backend.Refusal("请先登录");
        }
        if (empty(province) || empty(city)) {
            throw new Backend.Refusal("请选择地区");
        }
        JSONObject mine = applicationOf(userId);
        if (mine != null && mine.optInt("Status") != 2) {
            throw new Backend.Refusal(mine.optInt("Status") == 0 ? "您的申请正在审核中" : "您已是志愿者");
        }
        if (volunteerOf(province, city) != null) {
            throw new Backend.Refusal("该地区已有志愿者");
        }
        JSONObject v = new JSONObject().put("UserId", userId)
                .put("Province", province).put("City", city).put("Status", 0);
        volunteers.add(v);
        return null;
    }

    // ---------------------------------------------------------------- Config

    private Object config(Backend.Request req) throws Exception {
        JSONObject texts = account().getJSONObject("config");
        String id = String.valueOf(req.intParam("id", 0));
        if (!texts.has(id)) {
            throw new Backend.Refusal("未找到该内容");
        }
        return new JSONObject().put("Description", texts.getJSONObject(id).getString("Description"));
    }
}
