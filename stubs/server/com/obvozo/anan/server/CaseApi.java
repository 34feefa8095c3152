/*
 * Part of the backend stand-in (see Backend): the routes of the notes (parties, case handlers, shares, evaluations) area.
 */
package com.obvozo.anan.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CaseApi {

    private static final String[] PARTY_FIELDS = {"PName", "LitigationStatus", "Sex", "Nation", "Address", "IDCard",
            "Phone", "PType", "Legal", "OrgCode", "Short", "Contacts"};

    private final Backend b;

    public CaseApi(Backend b) {
        this.b = b;
        partyRoutes();
        judgeRoutes();
        shareRoutes();
        evaluateRoutes();
        relatedRoutes();
        listRoutes();
    }

    private JSONObject note(int noteId) throws Backend.Refusal {
        for (JSONObject n : b.table("Note")) {
            if (n.optInt("NoteId") == noteId) {
                return n;
            }
        }
        throw new Backend.Refusal("笔记不存在");
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static String text(Backend.Request req, String key) {
        String v = req.param(key);
        return v == null ? "" : v.trim();
    }

    private int id(Backend.Request req) {
        return req.id() != null && req.id().matches("\\d+") ? Integer.parseInt(req.id()) : req.intParam("id", 0);
    }

    // ---------------------------------------------------------------------------------------------
    // Litigants (b.table("Ourside")): OSID, PID (0 our side, 1 other side), NoteId and PARTY_FIELDS.
    // A change rewrites the note's OurSide / OtherSide: the side's names joined by "、".

    private List<JSONObject> parties(int noteId, int pid) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : b.table("Ourside")) {
            if (p.optInt("NoteId") == noteId && p.optInt("PID") == pid) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparingInt(p -> p.optInt("OSID")));
        return found;
    }

    private void syncSide(int noteId, int pid) throws Exception {
        JSONObject n = note(noteId);
        StringBuilder names = new StringBuilder();
        for (JSONObject p : parties(noteId, pid)) {
            names.append(names.length() == 0 ? "" : "、").append(p.optString("PName"));
        }
        n.put(pid == 0 ? "OurSide" : "OtherSide", names.toString()).put("UpdateDate", NotesApi.now());
    }

    private void partyRoutes() {
        // Ourside/5?pid={side}&id={noteId} (the path id is a dummy)
        b.route("GET", "Ourside", req -> {
            JSONArray result = new JSONArray();
            for (JSONObject p : parties(req.intParam("id", 0), req.intParam("pid", 0))) {
                result.put(copy(p));
            }
            return result;
        });

        // upsert: ID (OSID, "0" = new), PID, NoteId, PARTY_FIELDS
        b.route("POST", "Ourside", req -> {
            int osId = req.intParam("ID", 0);
            JSONObject p = null;
            if (osId != 0) {
                for (JSONObject o : b.table("Ourside")) {
                    if (o.optInt("OSID") == osId) {
                        p = o;
                    }
                }
                if (p == null) {
                    throw new Backend.Refusal("当事人不存在");
                }
            } else {
                int noteId = note(req.intParam("NoteId", 0)).optInt("NoteId");
                p = new JSONObject().put("OSID", b.nextId("Ourside")).put("PID", req.intParam("PID", 0)).put("NoteId", noteId);
                b.table("Ourside").add(p);
            }
            for (String k : PARTY_FIELDS) {
                p.put(k, text(req, k));
            }
            syncSide(p.optInt("NoteId"), p.optInt("PID"));
            return copy(p);
        });

        // Ourside/{OSID}
        b.route("DELETE", "Ourside", req -> {
            int osId = id(req);
            for (JSONObject p : b.table("Ourside")) {
                if (p.optInt("OSID") == osId) {
                    b.table("Ourside").remove(p);
                    syncSide(p.optInt("NoteId"), p.optInt("PID"));
                    return null;
                }
            }
            throw new Backend.Refusal("当事人不存在");
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Case handlers of a note (b.table("NoteJudge")): Id, NoteId, JudgeId, Judge, Code, Tel, Position,
    // Remark, Court. The directory of handlers (b.table("Judge")): JudgeId, Judge, Court, Code, Tel,
    // seeded from reference.json notes.judges and kept up to date by every saved handler.

    private JSONObject handler(int id) throws Backend.Refusal {
        for (JSONObject j : b.table("NoteJudge")) {
            if (j.optInt("Id") == id) {
                return j;
            }
        }
        throw new Backend.Refusal("承办人不存在");
    }

    /** The directory entry of a name at a court, made or brought up to date with the code and phone given. */
    private JSONObject directory(String name, String court, String code, String tel) throws JSONException {
        JSONObject entry = null;
        for (JSONObject d : b.table("Judge")) {
            if (d.optString("Judge").equals(name) && d.optString("Court").equals(court)) {
                entry = d;
            }
        }
        if (entry == null) {
            entry = new JSONObject().put("JudgeId", b.nextId("Judge")).put("Judge", name).put("Court", court)
                    .put("Code", "").put("Tel", "");
            b.table("Judge").add(entry);
        }
        if (!tel.isEmpty()) {
            entry.put("Code", code).put("Tel", tel);
        }
        return entry;
    }

    private void judgeRoutes() {
        JSONArray seed = b.ref.optJSONObject("notes").optJSONArray("judges");
        for (int i = 0; seed != null && i < seed.length(); i++) {
            JSONObject j = seed.optJSONObject(i);
            try {
                directory(j.optString("Judge"), j.optString("Court"), j.optString("Code"), j.optString("Tel"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        // NoteJudge?NoteId= : the note's handlers; NoteJudge?id= : one handler
        b.route("GET", "NoteJudge", req -> {
            if (req.has("NoteId")) {
                int noteId = req.intParam("NoteId", 0);
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject j : b.table("NoteJudge")) {
                    if (j.optInt("NoteId") == noteId) {
                        found.add(j);
                    }
                }
                found.sort(Comparator.comparingInt(j -> j.optInt("Id")));
                JSONArray result = new JSONArray();
                for (JSONObject j : found) {
                    result.put(copy(j));
                }
                return result;
            }
            return copy(handler(req.intParam("id", 0)));
        });

        // upsert: Id ("0" = new), NoteId, Judge, Code, Tel, Remark, Position, JudgeId, Court
        b.route("POST", "NoteJudge", req -> {
            String name = text(req, "Judge");
            int id = req.intParam("Id", 0);
            JSONObject j;
            if (id == 0) {
                j = new JSONObject().put("Id", b.nextId("NoteJudge")).put("NoteId", note(req.intParam("NoteId", 0)).optInt("NoteId"));
                b.table("NoteJudge").add(j);
            } else {
                j = handler(id);
            }
            String court = text(req, "Court");
            JSONObject entry = directory(name, court, text(req, "Code"), text(req, "Tel"));
            j.put("Judge", name).put("Code", text(req, "Code")).put("Tel", text(req, "Tel"))
                    .put("Remark", text(req, "Remark")).put("Position", text(req, "Position"))
                    .put("Court", court).put("JudgeId", entry.optInt("JudgeId"));
            return copy(j);
        });

        b.route("DELETE", "NoteJudge", req -> {
            b.table("NoteJudge").remove(handler(id(req)));
            return null;
        });

        // Judge?name= : the directory's code and phone for a name (the most recently saved entry)
        b.route("GET", "Judge", req -> {
            String name = text(req, "name");
            JSONObject found = null;
            for (JSONObject d : b.table("Judge")) {
                if (!name.isEmpty() && d.optString("Judge").equals(name) && !d.optString("Tel").isEmpty()) {
                    found = d;
                }
            }
            if (found == null) {
                throw new Backend.Refusal("未找到该承办人");
            }
            return copy(found);
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Shares (b.table("Shared")): ShareId, NoteId, UserId (whom the note is shared with), Status (1 owner,
    // 0 not). Frequent partners (b.table("SharePartner")): UserId (who shared), PartnerId, Times.

    private JSONObject shareRow(JSONObject s) throws JSONException {
        return copy(s).put("RealName", b.displayName(s.optInt("UserId")));
    }

    private JSONObject share(int shareId) throws Backend.Refusal {
        for (JSONObject s : b.table("Shared")) {
            if (s.optInt("ShareId") == shareId) {
                return s;
            }
        }
        throw new Backend.Refusal("共享记录不存在");
    }

    private void shareRoutes() {
        b.route("GET", "Shared", req -> {
            JSONArray result = new JSONArray();
            if (req.has("userId")) {
                int userId = req.intParam("userId", 0);
                List<JSONObject> partners = new ArrayList<>();
                for (JSONObject p : b.table("SharePartner")) {
                    if (p.optInt("UserId") == userId && b.user(p.optInt("PartnerId")) != null) {
                        partners.add(p);
                    }
                }
                partners.sort(Comparator.comparingInt(p -> -p.optInt("Times")));
                for (JSONObject p : partners) {
                    JSONObject u = b.user(p.optInt("PartnerId"));
                    result.put(new JSONObject().put("UserId", u.optInt("UserId"))
                            .put("RealName", u.optString("RealName")).put("UserName", u.optString("UserName")));
                }
                return result;
            }
            int noteId = req.intParam("id", 0);
            for (JSONObject s : b.table("Shared")) {
                if (s.optInt("NoteId") == noteId) {
                    result.put(shareRow(s));
                }
            }
            return result;
        });

        // {NoteId, UserId: "id[,id...]" (empty and "null" tokens are skipped), Status}
        b.route("POST", "Shared", req -> {
            JSONObject n = note(req.intParam("NoteId", 0));
            int noteId = n.optInt("NoteId");
            int owner = n.optInt("UserId");
            boolean self = false;
            boolean already = false;
            JSONArray created = new JSONArray();
            for (String token : text(req, "UserId").split(",")) {
                token = token.trim();
                if (!token.matches("\\d+") || b.user(Integer.parseInt(token)) == null) {
                    continue;
                }
                int userId = Integer.parseInt(token);
                if (userId == owner) {
                    self = true;
                    continue;
                }
                boolean exists = false;
                for (JSONObject s : b.table("Shared")) {
                    exists |= s.optInt("NoteId") == noteId && s.optInt("UserId") == userId;
                }
                if (exists) {
                    already = true;
                    continue;
                }
                JSONObject s = new JSONObject().put("ShareId", b.nextId("Shared")).put("NoteId", noteId)
                        .put("UserId", userId).put("Status", req.intParam("Status", 0));
                b.table("Shared").add(s);
                created.put(shareRow(s));
                partnerUsed(owner, userId);
            }
            if (created.length() == 0) {
                throw new Backend.Refusal(self ? "不能共享给自己" : already ? "已共享给该会员" : "请选择要共享的会员！");
            }
            return created;
        });

        // Shared?id={shareId}&status=1|0 : owner (所有权人) or not
        b.route("PUT", "Shared", req -> {
            share(id(req)).put("Status", req.intParam("status", 0) == 1 ? 1 : 0);
            return null;
        });

        b.route("DELETE", "Shared", req -> {
            b.table("Shared").remove(share(id(req)));
            return null;
        });
    }

    private void partnerUsed(int userId, int partnerId) throws JSONException {
        for (JSONObject p : b.table("SharePartner")) {
            if (p.optInt("UserId") == userId && p.optInt("PartnerId") == partnerId) {
                p.put("Times", p.optInt("Times") + 1);
                return;
            }
        }
        b.table("SharePartner").add(new JSONObject().put("UserId", userId).put("PartnerId", partnerId).put("Times", 1));
    }

    // ---------------------------------------------------------------------------------------------
    // Ratings of a handler (b.table("Evaluate")): UserId, NoteId, CourtName, JudeName, Point (1 excellent,
    // 2 good, 3 poor), Anonymous, AddDate. One rating per user and handler: a new one replaces it.

    private JSONObject stats(String court, String judge) throws JSONException {
        int[] counts = new int[4];
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : b.table("Evaluate")) {
            if (e.optString("CourtName").equals(court) && e.optString("JudeName").equals(judge)) {
                counts[e.optInt("Point")]++;
                found.add(e);
            }
        }
        found.sort(Comparator.comparing((JSONObject e) -> e.optString("AddDate")).reversed());
        int total = found.size();
        DecimalFormat pct = new DecimalFormat("0.##");
        String[] words = {"", "好评", "一般", "差评"};
        JSONArray comments = new JSONArray();
        for (JSONObject e : found) {
            String who = e.optBoolean("Anonymous") ? "匿名用户" : b.displayName(e.optInt("UserId"));
            comments.put(who + "：" + words[e.optInt("Point")] + "  " + e.optString("AddDate").split("T")[0]);
        }
        return new JSONObject()
                .put("Excellent", counts[1]).put("Good", counts[2]).put("Poor", counts[3])
                .put("ScaleExcellent", total == 0 ? "0" : pct.format(counts[1] * 100.0 / total))
                .put("ScaleGood", total == 0 ? "0" : pct.format(counts[2] * 100.0 / total))
                .put("ScalePoor", total == 0 ? "0" : pct.format(counts[3] * 100.0 / total))
                .put("Evaluates", comments);
    }

    private void evaluateRoutes() {
        b.route("GET", "Evaluate", req -> stats(text(req, "CourtName"), text(req, "JudeName")));

        // {NoteId, UserId, CourtName, JudeName, Point, Anonymous}
        b.route("POST", "Evaluate", req -> {
            int point = req.intParam("Point", 0);
            String court = text(req, "CourtName");
            String judge = text(req, "JudeName");
            int userId = req.intParam("UserId", 0);
            b.table("Evaluate").removeIf(e -> e.optInt("UserId") == userId
                    && e.optString("CourtName").equals(court) && e.optString("JudeName").equals(judge));
            b.table("Evaluate").add(new JSONObject().put("UserId", userId).put("NoteId", req.intParam("NoteId", 0))
                    .put("CourtName", court).put("JudeName", judge).put("Point", point)
                    .put("Anonymous", "true".equals(text(req, "Anonymous"))).put("AddDate", NotesApi.now()));
            return stats(court, judge);
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Related cases: NoteSearch?id={noteId}&name={litigant} (the keyword form, Key=, is NotesApi's).
    // Every note not in the trash with a litigant of that name (the note itself included, first),
    // Isseft 0 for the notes of the same lawyer, 1 for others'. IDCard is the litigant's ID number
    // where it is the one the same-named litigant of this note has.

    private void relatedRoutes() {
        b.route("GET", "NoteSearch", req -> {
            if (req.param("name") == null) {
                return Backend.PASS;
            }
            String name = text(req, "name");
            JSONObject self = note(req.intParam("id", 0));
            String idCard = "";
            for (JSONObject p : b.table("Ourside")) {
                if (p.optInt("NoteId") == self.optInt("NoteId") && p.optString("PName").equals(name)) {
                    idCard = p.optString("IDCard");
                }
            }
            List<JSONObject> notes = new ArrayList<>(b.table("Note"));
            notes.sort(Comparator.comparingInt((JSONObject n) -> n == self ? 0 : 1).thenComparingInt(n -> n.optInt("NoteId")));
            JSONArray result = new JSONArray();
            for (JSONObject n : notes) {
                if (n.optInt("IsDeleted") == 1) {
                    continue;
                }
                JSONObject party = null;
                for (JSONObject p : b.table("Ourside")) {
                    if (party == null && p.optInt("NoteId") == n.optInt("NoteId") && p.optString("PName").equals(name)) {
                        party = p;
                    }
                }
                if (party == null) {
                    continue;
                }
                StringBuilder judges = new StringBuilder();
                for (JSONObject j : b.table("NoteJudge")) {
                    if (j.optInt("NoteId") == n.optInt("NoteId")) {
                        judges.append(judges.length() == 0 ? "" : "、").append(j.optString("Judge"));
                    }
                }
                String other = n.optString("OtherSide");
                result.put(new JSONObject()
                        .put("NoteId", n.optInt("NoteId"))
                        .put("OurSide", n.optString("OurSide") + (other.isEmpty() ? "" : "，" + other))
                        .put("LitigationStatus", party.optString("LitigationStatus"))
                        .put("Amount", n.optString("Amount").isEmpty() ? "0" : n.optString("Amount"))
                        .put("Judges", judges.toString())
                        .put("Lawyer", b.displayName(n.optInt("UserId")))
                        .put("Isseft", n.optInt("UserId") == self.optInt("UserId") ? 0 : 1)
                        .put("IDCard", !idCard.isEmpty() && idCard.equals(party.optString("IDCard")) ? idCard : ""));
            }
            return result;
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Reference lists read by the party and handler pages

    private void listRoutes() {
        String[][] lists = {{"Custom/Common/GetLitigationStatus", "litigationStatus"},
                {"Custom/Common/GetNationals", "nationals"}, {"Custom/Common/GetPostTypes", "postTypes"}};
        for (String[] l : lists) {
            b.route("GET", l[0], req -> {
                JSONArray names = b.ref.optJSONObject("notes").optJSONArray(l[1]);
                JSONArray result = new JSONArray();
                for (int i = 0; i < names.length(); i++) {
                    result.put(new JSONObject().put("TypeId", String.valueOf(i + 1)).put("TypeName", names.optString(i)));
                }
                return result;
            });
        }
    }
}
