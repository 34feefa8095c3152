/*
 * Part of the backend stand-in (see Backend): the routes of the IM contacts area.
 * Contacts (friends and groups of a user; search of members and groups; remove a friend), Systemnotice (a user's
 * applications and notices, with one of type 2 for each trade someone else published in the user's area; a friend
 * request, type 0; agreeing to it) and the User lookup of a lawyer's introduction
 * (User?username=&userID=, with isfriend). The other User lookups are AccountApi's; groups, join requests (type 1)
 * and the notices of groups are CommunityApi's.
 * Tables: "Contacts" {contactid, owner (phone), friend (phone)}, one row each way of a friendship;
 * "Systemnotice" {notice_id, from, to (the receiving user's phone), reson, type, status (0 pending, 1 agreed), groupId}.
 * Reads CommunityApi's "Groups" and "Groupmembers" for the groups a user is in, and its "Trading".
 */
package com.obvozo.anan.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ImApi {
    private final Backend b;
    private final List<JSONObject> contacts;
    private final List<JSONObject> notices;

    public ImApi(Backend b) {
        this.b = b;
        this.contacts = b.table("Contacts");
        this.notices = b.table(CommunityApi.NOTICES);
        b.route("GET", "Contacts", this::getContacts);
        b.route("DELETE", "Contacts", this::removeFriend);
        b.route("GET", "Systemnotice", this::getNotices);
        b.route("POST", "Systemnotice", this::friendRequest);
        b.route("PUT", "Systemnotice", this::agree);
        b.route("GET", "User", this::introduction);
    }

    private static String text(String s) {
        return s == null || s.equals("null") ? "" : s;
    }

    /** The name a person is shown as: the real name, else the phone. */
    private static String nameOf(JSONObject user) {
        String real = user.optString("RealName");
        return real.isEmpty() || real.equals("null") ? user.optString("UserName") : real;
    }

    private JSONObject userOf(Backend.Request req) throws Backend.Refusal {
        JSONObject user = b.user(req.intParam("userID", 0));
        if (user == null) {
            throw new Backend.Refusal("请先登录");
        }
        return user;
    }

    private boolean friends(String phone, String other) {
        for (JSONObject c : contacts) {
            if (c.optString("owner").equals(phone) && c.optString("friend").equals(other)) {
                return true;
            }
        }
        return false;
    }

    private void befriend(String phone, String other) throws JSONException {
        if (!friends(phone, other)) {
            contacts.add(new JSONObject().put("contactid", b.nextId("Contacts")).put("owner", phone).put("friend", other));
        }
    }

    private boolean member(String groupId, String phone) {
        for (JSONObject m : b.table("Groupmembers")) {
            if (m.optString("groupid").equals(groupId) && m.optString("userName").equals(phone)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- Contacts

    private Object getContacts(Backend.Request req) throws Exception {
        JSONObject me = userOf(req);
        String phone = me.optString("UserName");
        JSONArray list = new JSONArray();
        if (req.has("key")) {
            // 搜索: members (but oneself) and groups whose name, real name, nickname or phone holds the key
            String key = text(req.param("key")).trim();
            for (JSONObject u : b.users) {
                if (!u.optString("UserName").equals(phone) && (u.optString("UserName").contains(key)
                        || u.optString("RealName").contains(key) || u.optString("NickName").contains(key))) {
                    list.put(new JSONObject().put("type", 0).put("id", u.optString("UserName")).put("name", nameOf(u))
                            .put("head", u.optString("HeadImg")).put("isfriend", friends(phone, u.optString("UserName")) ? 1 : 0));
                }
            }
            for (JSONObject g : b.table("Groups")) {
                if (g.optString("name").contains(key)) {
                    list.put(new JSONObject().put("type", 1).put("id", g.optString("groupid")).put("name", g.optString("name"))
                            .put("head", g.optString("head")).put("isfriend", member(g.optString("groupid"), phone) ? 1 : 0));
                }
            }
            return list;
        }
        for (JSONObject c : contacts) {
            JSONObject friend = b.userByName(c.optString("friend"));
            if (c.optString("owner").equals(phone) && friend != null) {
                list.put(new JSONObject().put("contactid", c.optInt("contactid")).put("friend", c.optString("friend"))
                        .put("nickname", nameOf(friend)).put("head", friend.optString("HeadImg")).put("owner", phone)
                        .put("type", 0));
            }
        }
        for (JSONObject g : b.table("Groups")) {
            if (member(g.optString("groupid"), phone)) {
                list.put(new JSONObject().put("contactid", 0).put("friend", g.optString("groupid"))
                        .put("nickname", g.optString("name")).put("head", g.optString("head")).put("owner", g.optString("owner"))
                        .put("type", 1));
            }
        }
        return list;
    }

    /** 删除好友: DELETE Contacts?id=<my phone>&friend=<phone>; the friendship ends both ways. */
    private Object removeFriend(Backend.Request req) throws Exception {
        String phone = text(req.param("id"));
        String friend = text(req.param("friend"));
        if (!friends(phone, friend)) {
            throw new Backend.Refusal("对方不是您的好友");
        }
        for (JSONObject c : contacts) {
            if (c.optString("owner").equals(phone) && c.optString("friend").equals(friend)
                    || c.optString("owner").equals(friend) && c.optString("friend").equals(phone)) {
                contacts.remove(c);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- Systemnotice

    /** 申请与通知: the notices sent to the user, newest first, then the trades of the user's area, newest first. */
    private Object getNotices(Backend.Request req) throws Exception {
        JSONObject me = userOf(req);
        String phone = me.optString("UserName");
        JSONArray list = new JSONArray();
        for (int i = notices.size() - 1; i >= 0; i--) {
            JSONObject n = notices.get(i);
            if (n.optString("to").equals(phone)) {
                list.put(new JSONObject(n.toString()));
            }
        }
        List<JSONObject> trades = b.table("Trading");
        for (int i = trades.size() - 1; i >= 0; i--) {
            JSONObject t = trades.get(i);
            JSONObject publisher = b.user(t.optInt("UserID"));
            if (publisher != null && publisher != me && t.optString("Province").equals(me.optString("Province"))
                    && t.optString("City").equals(me.optString("City")) && t.optString("Area").equals(me.optString("Address"))) {
                list.put(new JSONObject().put("notice_id", 0).put("from", publisher.optString("UserName")).put("to", phone)
                        .put("reson", t.optString("TradName")).put("type", 2).put("status", 0).put("groupId", 0));
            }
        }
        return list;
    }

    /** 加好友申请 (type 0: from = the applicant's phone, to = the other's): kept as a notice for the other user. */
    private Object friendRequest(Backend.Request req) throws Exception {
        if (!"0".equals(req.param("type"))) {
            return Backend.PASS;
        }
        String from = text(req.param("from"));
        String to = text(req.param("to"));
        if (b.userByName(from) == null || b.userByName(to) == null) {
            throw new Backend.Refusal("该用户不存在");
        }
        if (from.equals(to)) {
            throw new Backend.Refusal("不能添加自己为好友");
        }
        notices.add(new JSONObject().put("notice_id", b.nextId(CommunityApi.NOTICES)).put("from", from).put("to", to)
                .put("reson", text(req.param("reson"))).put("type", 0).put("status", 0).put("groupId", 0));
        return null;
    }

    /** 同意: PUT Systemnotice?id=<notice_id>&status=1; an agreed friend request makes both friends. */
    private Object agree(Backend.Request req) throws Exception {
        for (JSONObject n : notices) {
            if (n.optInt("notice_id") == req.intParam("id", -1)) {
                int status = req.intParam("status", 0);
                n.put("status", status);
                if (status == 1 && n.optInt("type") == 0) {
                    befriend(n.optString("from"), n.optString("to"));
                    befriend(n.optString("to"), n.optString("from"));
                }
                return null;
            }
        }
        throw new Backend.Refusal("该申请不存在");
    }

    // ---------------------------------------------------------------- User

    /** 律师介绍: GET User?username=<phone>&userID=<my id>: the member as others see him, and whether he is a friend. */
    private Object introduction(Backend.Request req) throws Exception {
        if (!req.has("username") || !req.has("userID") || req.id() != null) {
            return Backend.PASS;
        }
        JSONObject user = b.userByName(text(req.param("username")));
        if (user == null) {
            throw new Backend.Refusal("该用户不存在");
        }
        JSONObject me = b.user(req.intParam("userID", 0));
        JSONObject open = new JSONObject(user.toString());
        open.remove("Password");
        for (String key : new String[]{"RealName", "Sex", "Years", "Organization", "Province", "City", "Address",
                "UserType", "HeadImg", "Background"}) {
            if (!open.has(key)) {
                open.put(key, "");
            }
        }
        return open.put("isfriend", me != null && friends(me.optString("UserName"), user.optString("UserName")) ? "1" : "0");
    }
}
