/*
 * Part of the backend stand-in (see Backend): the routes of the reminders area.
 * Reminders (table "Remind") and seal-up reminders (table "SealupRemind") take their ids from one
 * sequence, so a RemindShared record, an alarm or a notification naming an id names one record.
 * A user sees his own reminders and those shared with him (table "RemindShared").
 */
package com.obvozo.anan.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RemindApi {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final Backend b;

    public RemindApi(Backend b) {
        this.b = b;
        b.route("GET", "Custom/Common/GetRemindSpace", req -> b.ref.getJSONObject("remind").getJSONArray("space"));
        b.route("GET", "Custom/Common/GetRemindMatter", req -> b.ref.getJSONObject("remind").getJSONArray("matter"));
        b.route("GET", "Remind", this::getRemind);
        b.route("POST", "Remind", this::addRemind);
        b.route("PUT", "Remind", this::modifyRemind);
        b.route("DELETE", "Remind", req -> remove(b.table("Remind"), req.param("id")));
        b.route("GET", "SealupRemind", this::getSealup);
        b.route("POST", "SealupRemind", this::saveSealup);
        b.route("DELETE", "SealupRemind", req -> remove(b.table("SealupRemind"), req.param("id")));
        b.route("GET", "RemindShared", this::getShared);
        b.route("POST", "RemindShared", this::share);
        b.route("PUT", "RemindShared", this::setShareStatus);
        b.route("DELETE", "RemindShared", this::unshare);
    }

    // ---------------------------------------------------------------- helpers

    private static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    /** "2024-3-5 9:30" or "2024-03-05 09:30" (also with 'T' and seconds) as yyyy-MM-ddTHH:mm:ss. */
    static String stamp(String text) throws Backend.Refusal {
        try {
            String[] dayAndTime = text.trim().split("[ T]+");
            LocalDate day = day(dayAndTime[0]);
            String[] hm = dayAndTime.length > 1 ? dayAndTime[1].split(":") : new String[]{"0", "0"};
            return STAMP.format(day.atTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1])));
        } catch (RuntimeException e) {
            throw new Backend.Refusal("时间格式不正确：" + text);
        }
    }

    /** "2024-3-5" or "2024-03-05" (anything after the day is ignored). */
    static LocalDate day(String text) {
        String[] p = text.trim().split("-");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].split("\\D")[0]));
    }

    private static LocalDate dayOf(JSONObject r, String key) {
        return LocalDateTime.parse(r.optString(key), STAMP).toLocalDate();
    }

    private static JSONObject find(List<JSONObject> table, String key, int id) {
        for (JSONObject r : table) {
            if (r.optInt(key) == id) {
                return r;
            }
        }
        return null;
    }

    /** The reminder or seal-up reminder with this id. */
    private JSONObject anyRemind(int id) {
        JSONObject r = find(b.table("Remind"), "RemindId", id);
        return r != null ? r : find(b.table("SealupRemind"), "RemindId", id);
    }

    private List<JSONObject> sharesOf(int remindId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : b.table("RemindShared")) {
            if (s.optInt("RemindId") == remindId) {
                list.add(s);
            }
        }
        return list;
    }

    /** The user's own records of the table and those shared with him. */
    private List<JSONObject> visible(List<JSONObject> table, int userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : table) {
            boolean mine = r.optInt("UserId") == userId;
            for (JSONObject s : sharesOf(r.optInt("RemindId"))) {
                mine |= s.optInt("UserId") == userId;
            }
            if (mine) {
                list.add(r);
            }
        }
        return list;
    }

    /** The record with the note's sides and share facts added, as the pages read it. */
    private JSONObject shown(JSONObject r) throws JSONException {
        JSONObject copy = new JSONObject(r.toString());
        JSONObject note = find(b.table("Note"), "NoteId", r.optInt("NoteId"));
        copy.put("OurSide", note == null ? "" : note.optString("OurSide"));
        copy.put("OtherSide", note == null ? "" : note.optString("OtherSide"));
        int shared = sharesOf(r.optInt("RemindId")).size();
        copy.put("Shared", shared);
        copy.put("IsShared", shared > 0 ? 1 : 0);
        return copy;
    }

    private Object remove(List<JSONObject> table, String id) throws Backend.Refusal {
        JSONObject r = find(table, "RemindId", toInt(id));
        if (r == null) {
            throw new Backend.Refusal("该提醒不存在");
        }
        table.remove(r);
        b.table("RemindShared").removeAll(sharesOf(r.optInt("RemindId")));
        return null;
    }

    /** NoteIds as sent ("4", "0", ";4;7"): the linked notes, or [0] for none. */
    private static List<Integer> noteIds(String text) {
        List<Integer> ids = new ArrayList<>();
        for (String part : str(text).split("\\D+")) {
            if (toInt(part) > 0) {
                ids.add(toInt(part));
            }
        }
        if (ids.isEmpty()) {
            ids.add(0);
        }
        return ids;
    }

    // ---------------------------------------------------------------- Remind

    private Object getRemind(Backend.Request req) throws Exception {
        if (req.has("id")) {
            JSONObject r = find(b.table("Remind"), "RemindId", req.intParam("id", 0));
            if (r == null) {
                throw new Backend.Refusal("该提醒不存在");
            }
            return shown(r);
        }
        List<JSONObject> mine = visible(b.table("Remind"), req.intParam("userId", 0));
        mine.sort(Comparator.comparing(r -> r.optString("RemindTime")));
        if (req.has("type")) {
            // the days that have reminders, for the calendar's dots
            Set<String> days = new TreeSet<>();
            for (JSONObject r : mine) {
                days.add(r.optString("RemindTime"));
            }
            return new JSONArray(days);
        }
        JSONArray list = new JSONArray();
        for (JSONObject r : mine) {
            LocalDate d = dayOf(r, "RemindTime");
            boolean wanted = req.has("RemindTime") ? d.equals(day(req.param("RemindTime")))
                    : d.getYear() == req.intParam("year", 0) && d.getMonthValue() == req.intParam("month", 0);
            if (wanted) {
                list.put(shown(r));
            }
        }
        return list;
    }

    private Object addRemind(Backend.Request req) throws Exception {
        String time = stamp(str(req.param("RemindTime")));
        JSONArray ids = new JSONArray();
        for (int noteId : noteIds(req.param("NoteIds"))) {
            int id = b.nextId("Remind");
            JSONObject r = new JSONObject().put("RemindId", id).put("UserId", req.intParam("UserId", 0))
                    .put("NoteId", noteId).put("RemindTime", time)
                    .put("FirstNum", str(req.param("FirstNum"))).put("SecNum", str(req.param("SecNum")))
                    .put("Reason", str(req.param("Reason"))).put("Address", str(req.param("Address")))
                    .put("Memo", str(req.param("Memo")));
            b.table("Remind").add(r);
            ids.put(new JSONObject().put("RemindId", id));
        }
        return ids;
    }

    private Object modifyRemind(Backend.Request req) throws Exception {
        JSONObject r = find(b.table("Remind"), "RemindId", req.intParam("RemindId", 0));
        if (r == null) {
            throw new Backend.Refusal("该提醒不存在");
        }
        if (req.has("RemindTime")) {
            r.put("RemindTime", stamp(req.param("RemindTime")));
        }
        for (String key : new String[]{"FirstNum", "SecNum", "Reason", "Address", "Memo"}) {
            if (req.has(key)) {
                r.put(key, str(req.param(key)));
            }
        }
        if (req.has("NoteIds")) {
            r.put("NoteId", noteIds(req.param("NoteIds")).get(0));
        }
        return new JSONObject().put("RemindId", r.optInt("RemindId"));
    }

    // ---------------------------------------------------------------- SealupRemind

    private Object getSealup(Backend.Request req) throws Exception {
        if (req.has("id")) {
            JSONObject r = find(b.table("SealupRemind"), "RemindId", req.intParam("id", 0));
            if (r == null) {
                throw new Backend.Refusal("该提醒不存在");
            }
            return shown(r);
        }
        boolean expired = req.intParam("expire", 0) == 1;
        List<JSONObject> mine = visible(b.table("SealupRemind"), req.intParam("userid", 0));
        mine.sort(Comparator.comparing(r -> r.optString("EndDate")));
        JSONArray list = new JSONArray();
        for (JSONObject r : mine) {
            if (dayOf(r, "EndDate").isBefore(LocalDate.now()) == expired) {
                list.put(shown(r));
            }
        }
        return list;
    }

    private Object saveSealup(Backend.Request req) throws Exception {
        int id = req.intParam("RemindId", 0);
        JSONObject r;
        if (id == 0) {
            id = b.nextId("Remind");
            String now = STAMP.format(LocalDateTime.now());
            r = new JSONObject().put("RemindId", id).put("UserId", req.intParam("UserId", 0))
                    .put("AddDate", now).put("CreateDate", now);
            b.table("SealupRemind").add(r);
        } else {
            r = find(b.table("SealupRemind"), "RemindId", id);
            if (r == null) {
                throw new Backend.Refusal("该提醒不存在");
            }
        }
        r.put("StartDate", stamp(str(req.param("StartDate"))));
        r.put("EndDate", stamp(str(req.param("EndDate"))));
        for (String key : new String[]{"Proposer", "Transactor", "Address", "Memo"}) {
            r.put(key, str(req.param(key)));
        }
        r.put("NoteId", noteIds(req.param("NoteIds")).get(0));
        return new JSONObject().put("RemindId", id);
    }

    // ---------------------------------------------------------------- RemindShared

    /** The name a share list shows: the real name, else the account. */
    private JSONObject shareShown(JSONObject s) throws JSONException {
        JSONObject copy = new JSONObject(s.toString());
        JSONObject user = b.user(s.optInt("UserId"));
        String name = user == null ? "" : user.optString("RealName");
        copy.put("RealName", name.isEmpty() && user != null ? user.optString("UserName") : name);
        return copy;
    }

    private Object getShared(Backend.Request req) throws Exception {
        JSONArray list = new JSONArray();
        if (req.has("id")) {
            for (JSONObject s : sharesOf(req.intParam("id", 0))) {
                list.put(shareShown(s));
            }
            return list;
        }
        // the partners the user has shared his reminders with, most shared first
        int userId = req.intParam("userId", 0);
        List<Integer> partners = new ArrayList<>();
        for (JSONObject s : b.table("RemindShared")) {
            JSONObject r = anyRemind(s.optInt("RemindId"));
            if (r != null && r.optInt("UserId") == userId) {
                partners.add(s.optInt("UserId"));
            }
        }
        Set<Integer> order = new LinkedHashSet<>(partners);
        List<Integer> sorted = new ArrayList<>(order);
        sorted.sort(Comparator.comparing(u -> -java.util.Collections.frequency(partners, u)));
        for (int partner : sorted) {
            JSONObject user = b.user(partner);
            if (user != null) {
                list.put(new JSONObject().put("UserId", partner).put("RealName", user.optString("RealName"))
                        .put("UserName", user.optString("UserName")));
            }
        }
        return list;
    }

    private Object share(Backend.Request req) throws Exception {
        int remindId = req.intParam("RemindId", 0);
        JSONObject r = anyRemind(remindId);
        if (r == null) {
            throw new Backend.Refusal("该提醒不存在");
        }
        Set<Integer> ids = new LinkedHashSet<>();
        for (String part : str(req.param("UserId")).split(",")) {
            int userId = toInt(part);
            if (userId > 0 && userId != r.optInt("UserId") && b.user(userId) != null) {
                ids.add(userId);
            }
        }
        for (JSONObject s : sharesOf(remindId)) {
            ids.remove(s.optInt("UserId"));
        }
        JSONArray added = new JSONArray();
        for (int userId : ids) {
            JSONObject s = new JSONObject().put("ShareId", b.nextId("RemindShared")).put("RemindId", remindId)
                    .put("UserId", userId).put("Status", req.intParam("Status", 0));
            b.table("RemindShared").add(s);
            added.put(shareShown(s));
        }
        return added;
    }

    private Object setShareStatus(Backend.Request req) throws Exception {
        JSONObject s = find(b.table("RemindShared"), "ShareId", req.intParam("id", 0));
        if (s == null) {
            throw new Backend.Refusal("该共享不存在");
        }
        s.put("Status", req.intParam("status", 0));
        return shareShown(s);
    }

    private Object unshare(Backend.Request req) throws Exception {
        JSONObject s = find(b.table("RemindShared"), "ShareId", req.intParam("id", 0));
        if (s == null) {
            throw new Backend.Refusal("该共享不存在");
        }
        b.table("RemindShared").remove(s);
        return null;
    }
}
