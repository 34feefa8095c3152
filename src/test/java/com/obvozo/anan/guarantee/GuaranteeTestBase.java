package com.obvozo.anan.guarantee;

import android.view.View;
import android.widget.ListView;

import com.obvozo.anan.TestSupport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** What the guarantee tests share: cases and orders held by the backend, and reading list rows. */
abstract class GuaranteeTestBase extends TestSupport {

    static final String COURT = "广州市天河区人民法院";

    /** A case of the user, as the notes area keeps it. */
    int note(int userId, String our, String other, String caseType, String level, String court) throws JSONException {
        int id = backend.nextId("Note");
        String time = "2024-03-0" + id + "T09:00:00";
        backend.table("Note").add(new JSONObject().put("NoteId", id).put("UserId", userId)
                .put("OurSide", our).put("OtherSide", other).put("CaseType", caseType).put("TrialLevel", level)
                .put("Court", court).put("CourtType", "").put("CourtAddress", "").put("CaseNo", "")
                .put("CreateDate", "").put("Amount", "").put("Status", 0).put("FileType", "").put("IsDeleted", 0)
                .put("AddDate", time).put("UpdateDate", time).put("DeleteDate", "").put("FileDate", "")
                .put("Stars", new JSONArray()).put("Viewed", new JSONArray()));
        return id;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    /** An order placed as ServiceProviderPage places it (provider 1, 诉讼前); answers its OrderId. */
    String order(int userId, int noteId, String ensureRmb, String price) throws Exception {
        JSONObject reply = call("POST", "Insurance", new JSONObject().put("FWArchiveId", "1")
                .put("NoteId", String.valueOf(noteId)).put("OrderName", "张三、李四-一审").put("TrialLevel", "一审")
                .put("Jurisdiction", COURT).put("OrderType", "1").put("EnsureRMB", ensureRmb).put("OrderPrice", price)
                .put("CaseNo", "").put("UserId", String.valueOf(userId)));
        return reply.getJSONObject("result").getString("OrderId");
    }

    /** The first record of a backend table whose key holds the value. */
    JSONObject record(String table, String key, String value) {
        for (JSONObject o : backend.table(table)) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Row i of a list as shown (laid out by the adapter). */
    static View row(ListView list, int i) {
        View shown = list.getChildAt(i - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(i, null, list);
    }
}
