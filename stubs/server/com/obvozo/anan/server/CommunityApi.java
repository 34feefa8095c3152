/*
 * Part of the backend stand-in (see Backend): the routes of the community (groups, announcements, trades) area.
 * Groups (a group's page, search by area, create), Groupmembers (invite, leave), Systemnotice type 1 (a request to
 * join a group, admitted at once), GroupNotice (announcements), Trading (trades: list with filters and paging, mine,
 * detail, create, edit) and Custom/Common/GetAmountSides, GetTradingTypes, GetExpdates.
 * Tables: "Groups" {groupid, name, owner (phone), head, type (0 自由群, 1 律所群, 2 地区群), Province, City, Address,
 * desc}, "Groupmembers" {gmId, groupid, userName}, "GroupNotice" {noteid, groupid, title, Memo, userid, AddDate},
 * "Trading" {TradingID, TradName, Memo, IsFirst, Country, Province, City, Area, Amount, TradingType, Days, UserID,
 * AddDate}. Notices for users go into the IM area's table "Systemnotice" {notice_id, from, to (the user's phone),
 * reson, type, status, groupId}: 1 an invitation into a group (from = the group id), 3 a new announcement of a group
 * (from = the group id); ImApi adds type 2 (a trade in the user's area) from "Trading" when it lists them.
 * Reference data: reference.json "community" (the amount, trade-type and validity lists, the law firms' lawyers, the
 * law firms' groups with their members, the first being the owner, and trades the lawyers published).
 */
package com.obvozo.anan.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CommunityApi {
    static final String NOTICES = "Systemnotice";
    /** Group ids are numbers (a notice carries one as an int), counted from here. */
    private static final int FIRST_GROUP = 1000;

    private final Backend b;
    private final List<JSONObject> groups;
    private final List<JSONObject> members;
    private final List<JSONObject> announcements;
    private final List<JSONObject> trades;

    public CommunityApi(Backend b) {
        this.b = b;
        this.groups = b.table("Groups");
        this.members = b.table("Groupmembers");
        this.announcements = b.table("GroupNotice");
        this.trades = b.table("Trading");
        try {
            JSONArray lawyers = community().getJSONArray("lawyers");
            for (int i = 0; i < lawyers.length(); i++) {
                b.users.add(new JSONObject(lawyers.getJSONObject(i).toString()).put("UserId", b.nextId("User")));
            }
            JSONArray firms = community().getJSONArray("lawFirms");
            for (int i = 0; i < firms.length(); i++) {
                JSONObject firm = new JSONObject(firms.getJSONObject(i).toString());
                JSONArray phones = (JSONArray) firm.remove("members");
                groups.add(firm.put("groupid", newGroupId()).put("owner", phones.getString(0)).put("head", "").put("type", 1));
                for (int j = 0; j < phones.length(); j++) {
                    addMember(firm.getString("groupid"), phones.getString(j));
                }
            }
            JSONArray seeded = community().getJSONArray("trades");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject trade = new JSONObject(seeded.getJSONObject(i).toString());
                JSONObject publisher = b.userByName((String) trade.remove("publisher"));
                trades.add(trade.put("TradingID", String.valueOf(b.nextId("Trading")))
                        .put("UserID", publisher.getInt("UserId")).put("AddDate", now()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        b.route("GET", "Groups", this::getGroups);
        b.route("POST", "Groups", this::createGroup);
        b.route("POST", "Groupmembers", this::invite);
        b.route("PUT", "Groupmembers", this::leave);
        b.route("POST", "Systemnotice", this::joinRequest);
        b.route("GET", "GroupNotice", this::getAnnouncements);
        b.route("POST", "GroupNotice", this::publishAnnouncement);
        b.route("GET", "Trading", this::getTrades);
        b.route("POST", "Trading", this::saveTrade);
        b.route("GET", "Custom/Common/GetAmountSides", req -> community().getJSONArray("amountSides"));
        b.route("GET", "Custom/Common/GetTradingTypes", req -> community().getJSONArray("tradingTypes"));
        b.route("GET", "Custom/Common/GetExpdates", req -> community().getJSONArray("expdates"));
    }

    private JSONObject community() throws JSONException {
        return b.ref.getJSONObject("community");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    private String newGroupId() {
        return String.valueOf(FIRST_GROUP + b.nextId("Groups"));
    }

    /** A value the app sends for "no choice": missing, empty, JSON null, 不限 or the id -1. */
    private static boolean none(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null") || s.equals("不限") || s.equals("-1");
    }

    private static String text(String s) {
        return s == null || s.equals("null") ? "" : s;
    }

    /** The name a person is shown as: the real name, else the phone. */
    private static String nameOf(JSONObject user) {
        String real = user.optString("RealName");
        return real.isEmpty() || real.equals("null") ? user.optString("UserName") : real;
    }

    private JSONObject group(String groupId) throws Backend.Refusal {
        for (JSONObject g : groups) {
            if (g.optString("groupid").equals(groupId)) {
                return g;
            }
        }
        throw new Backend.Refusal("该群不存在");
    }

    private List<JSONObject> membersOf(String groupId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : members) {
            if (m.optString("groupid").equals(groupId)) {
                list.add(m);
            }
        }
        return list;
    }

    private boolean isMember(String groupId, String phone) {
        for (JSONObject m : membersOf(groupId)) {
            if (m.optString("userName").equals(phone)) {
                return true;
            }
        }
        return false;
    }

    private void addMember(String groupId, String phone) throws JSONException {
        if (!isMember(groupId, phone)) {
            members.add(new JSONObject().put("gmId", b.nextId("Groupmembers")).put("groupid", groupId).put("userName", phone));
        }
    }

    private void notice(String from, String to, String reason, int type, String groupId) throws JSONException {
        b.table(NOTICES).add(new JSONObject().put("notice_id", b.nextId(NOTICES)).put("from", from).put("to", to)
                .put("reson", reason).put("type", type).put("status", 0)
                .put("groupId", Integer.parseInt(groupId)));
    }

    // ---------------------------------------------------------------- Groups

    private Object getGroups(Backend.Request req) throws Exception {
        if (req.has("id")) {
            return groupPage(group(req.param("id")), b.user(req.intParam("userId", 0)));
        }
        // 按地区检索: the law firms' and areas' groups of the place; free groups are not listed
        JSONArray found = new JSONArray();
        for (JSONObject g : groups) {
            if (g.optInt("type") != 0 && same(req.param("Province"), g.optString("Province"))
                    && same(req.param("City"), g.optString("City")) && same(req.param("Address"), g.optString("Address"))) {
                found.put(new JSONObject().put("groupid", g.optString("groupid")).put("name", g.optString("name"))
                        .put("owner", g.optString("owner")).put("head", g.optString("head")).put("type", g.optInt("type"))
                        .put("Province", g.optString("Province")).put("City", g.optString("City"))
                        .put("Address", g.optString("Address")).put("desc", g.optString("desc")));
            }
        }
        return found;
    }

    private static boolean same(String wanted, String held) {
        return none(wanted) || wanted.equals(held);
    }

    private JSONObject groupPage(JSONObject g, JSONObject viewer) throws JSONException {
        String groupId = g.optString("groupid");
        JSONObject owner = b.userByName(g.optString("owner"));
        JSONArray list = new JSONArray();
        for (JSONObject m : membersOf(groupId)) {
            JSONObject user = b.userByName(m.optString("userName"));
            list.put(new JSONObject().put("gmId", m.optInt("gmId")).put("groupid", groupId)
                    .put("userName", m.optString("userName")).put("head", user == null ? "" : user.optString("HeadImg"))
                    .put("Realname", user == null ? m.optString("userName") : nameOf(user)));
        }
        return new JSONObject().put("groupid", groupId).put("name", g.optString("name"))
                .put("ownerName", owner == null ? "" : nameOf(owner)).put("head", g.optString("head"))
                .put("type", g.optInt("type"))
                .put("isfriend", viewer != null && isMember(groupId, viewer.optString("UserName")) ? 1 : 0)
                .put("saddress", g.optString("Province") + g.optString("City") + g.optString("Address"))
                .put("desc", g.optString("desc")).put("Members", list);
    }

    /** Picked friends arrive as ",a,b,null,": empty and null entries are no one. */
    private Set<String> picked(String otherIds) {
        Set<String> phones = new LinkedHashSet<>();
        for (String id : text(otherIds).split(",")) {
            if (!none(id) && b.userByName(id.trim()) != null) {
                phones.add(id.trim());
            }
        }
        return phones;
    }

    /** 发起群聊: a free group of the creator and the picked friends, named after the creator. */
    private Object createGroup(Backend.Request req) throws Exception {
        JSONObject creator = b.userByName(text(req.param("username")));
        if (creator == null) {
            throw new Backend.Refusal("该用户不存在");
        }
        String groupId = newGroupId();
        groups.add(new JSONObject().put("groupid", groupId).put("name", nameOf(creator) + "等人的群")
                .put("owner", creator.optString("UserName")).put("head", "").put("type", 0)
                .put("Province", creator.optString("Province")).put("City", creator.optString("City"))
                .put("Address", creator.optString("Address")).put("desc", ""));
        addMember(groupId, creator.optString("UserName"));
        for (String phone : picked(req.param("otherids"))) {
            addMember(groupId, phone);
            notice(groupId, phone, nameOf(creator) + "邀请你加入" + nameOf(creator) + "等人的群", 1, groupId);
        }
        return new JSONObject().put("groupid", groupId);
    }

    /** 邀请会员入群: the picked friends become members and are told so. */
    private Object invite(Backend.Request req) throws Exception {
        JSONObject g = group(text(req.param("groupid")));
        JSONObject inviter = b.userByName(text(req.param("username")));
        String by = inviter == null ? "" : nameOf(inviter);
        for (String phone : picked(req.param("otherids"))) {
            if (!isMember(g.optString("groupid"), phone)) {
                addMember(g.optString("groupid"), phone);
                notice(g.optString("groupid"), phone, by + "邀请你加入" + g.optString("name"), 1, g.optString("groupid"));
            }
        }
        return null;
    }

    /** 退出群组: PUT Groupmembers?id=<phone>&group=<groupid>. */
    private Object leave(Backend.Request req) throws Exception {
        String groupId = group(text(req.param("group"))).optString("groupid");
        for (JSONObject m : membersOf(groupId)) {
            if (m.optString("userName").equals(req.param("id"))) {
                members.remove(m);
                return null;
            }
        }
        throw new Backend.Refusal("您不是该群成员");
    }

    /**
     * 加群申请 (type 1: from = the applicant's phone, to = the group id): the applicant joins the group (a law firm's,
     * an area's or a free group) at once. Other notices are the IM area's.
     */
    private Object joinRequest(Backend.Request req) throws Exception {
        if (!"1".equals(req.param("type"))) {
            return Backend.PASS;
        }
        JSONObject g = group(text(req.param("to")));
        JSONObject applicant = b.userByName(text(req.param("from")));
        if (applicant == null) {
            throw new Backend.Refusal("该用户不存在");
        }
        addMember(g.optString("groupid"), applicant.optString("UserName"));
        return null;
    }

    // ---------------------------------------------------------------- GroupNotice

    private Object getAnnouncements(Backend.Request req) throws Exception {
        if (req.has("id")) {
            for (JSONObject n : announcements) {
                if (n.optInt("noteid") == req.intParam("id", -1)) {
                    JSONObject publisher = b.user(n.optInt("userid"));
                    return new JSONObject().put("title", n.optString("title")).put("Memo", n.optString("Memo"))
                            .put("AddDate", n.optString("AddDate")).put("publish", publisher == null ? "" : nameOf(publisher));
                }
            }
            throw new Backend.Refusal("该公告不存在");
        }
        JSONArray list = new JSONArray();
        for (int i = announcements.size() - 1; i >= 0; i--) {
            JSONObject n = announcements.get(i);
            if (n.optString("groupid").equals(req.param("groupid"))) {
                list.put(new JSONObject(n.toString()));
            }
        }
        return list;
    }

    /** 发布公告: kept for the group, and every other member is told of it. */
    private Object publishAnnouncement(Backend.Request req) throws Exception {
        JSONObject g = group(text(req.param("groupid")));
        JSONObject publisher = b.user(req.intParam("userid", 0));
        String groupId = g.optString("groupid");
        announcements.add(new JSONObject().put("noteid", b.nextId("GroupNotice")).put("groupid", groupId)
                .put("title", req.param("title")).put("Memo", req.param("Memo"))
                .put("userid", req.intParam("userid", 0)).put("AddDate", now()));
        for (JSONObject m : membersOf(groupId)) {
            if (publisher == null || !m.optString("userName").equals(publisher.optString("UserName"))) {
                notice(groupId, m.optString("userName"), req.param("title"), 3, groupId);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- Trading

    private Object getTrades(Backend.Request req) throws Exception {
        if ("1".equals(req.param("type"))) {
            for (JSONObject t : trades) {
                if (t.optString("TradingID").equals(req.param("id"))) {
                    return new JSONObject(t.toString());
                }
            }
            throw new Backend.Refusal("该信息不存在");
        }
        List<JSONObject> found = new ArrayList<>();
        for (int i = trades.size() - 1; i >= 0; i--) {
            JSONObject t = trades.get(i);
            boolean wanted;
            if ("0".equals(req.param("type"))) {
                // 我发布的信息
                wanted = t.optInt("UserID") == req.intParam("id", -1);
            } else {
                wanted = !expired(t);
                for (String key : new String[]{"Country", "Province", "City", "Area", "Amount", "TradingType"}) {
                    wanted &= same(req.param(key), t.optString(key));
                }
                wanted &= !"1".equals(req.param("IsFirst")) || "1".equals(t.optString("IsFirst"));
            }
            if (wanted) {
                found.add(t);
            }
        }
        int size = req.intParam("PageSize", 10);
        int from = (req.intParam("PageIndex", 1) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = Math.max(from, 0); i < found.size() && i < from + size; i++) {
            JSONObject t = found.get(i);
            page.put(new JSONObject().put("TradingID", t.optString("TradingID")).put("TradName", t.optString("TradName"))
                    .put("Amount", t.optString("Amount")));
        }
        return page;
    }

    /** A trade is listed for its validity period (Days, in days) from when it was published. */
    private static boolean expired(JSONObject trade) throws ParseException {
        int days;
        try {
            days = Integer.parseInt(trade.optString("Days"));
        } catch (NumberFormatException e) {
            return false;
        }
        Date added = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(trade.optString("AddDate"));
        return added.getTime() + days * 86400000L < System.currentTimeMillis();
    }

    /** 发布 (TradingID "0") or 修改 a trade; the users of its area are told of it by their notice list (ImApi). */
    private Object saveTrade(Backend.Request req) throws Exception {
        JSONObject publisher = b.user(req.intParam("UserID", 0));
        if (publisher == null) {
            throw new Backend.Refusal("该用户不存在");
        }
        String id = text(req.param("TradingID"));
        JSONObject trade = null;
        if (id.isEmpty() || id.equals("0")) {
            trade = new JSONObject().put("TradingID", String.valueOf(b.nextId("Trading")))
                    .put("UserID", publisher.optInt("UserId")).put("AddDate", now());
        } else {
            for (JSONObject t : trades) {
                if (t.optString("TradingID").equals(id)) {
                    trade = t;
                }
            }
            if (trade == null) {
                throw new Backend.Refusal("该信息不存在");
            }
        }
        for (String key : new String[]{"TradName", "Memo", "Country", "Province", "City", "Area", "Amount", "TradingType", "Days"}) {
            trade.put(key, text(req.param(key)));
        }
        trade.put("IsFirst", "1".equals(req.param("IsFirst")) ? "1" : "0");
        if (!trades.contains(trade)) {
            trades.add(trade);
        }
        return null;
    }
}
