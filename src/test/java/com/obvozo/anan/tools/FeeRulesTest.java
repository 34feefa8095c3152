package com.obvozo.anan.tools;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The backend's fee and ledger rules, with values worked by hand (bracket ends, caps, minimums, refusals). */
public class FeeRulesTest extends ToolsTestBase {

    /** "low~high" of each code, in the order asked. */
    private static String lawsuit(String codes, String money) {
        JSONObject reply = get("Lawsuit?typeids=" + codes + "&money=" + money);
        assertEquals(reply.toString(), "200", reply.optString("error_code"));
        JSONArray fees = reply.optJSONArray("result");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < fees.length(); i++) {
            JSONObject f = fees.optJSONObject(i);
            s.append(i == 0 ? "" : " ").append(f.optLong("PayFee")).append("~").append(f.optLong("HighPayFee"));
        }
        return s.toString();
    }

    @Test
    public void lawsuitBracketsCapsAndCasesWithoutAnAmount() {
        // property schedule: up to 1万 50; 10万: 50 + 9万×2.5%; 100万: 8800 + 50万×1%
        assertEquals("50~50 2300~2300 13800~13800", lawsuit("1002", "10000") + " " + lawsuit("1002", "100000")
                + " " + lawsuit("1002", "1000000"));
        // 3000万 runs through every bracket: 13800 + 9000 + 24000 + 35000 + 60000 + 1000万×0.5%
        assertEquals("191800~191800", lawsuit("1002", "30000000"));
        // bankruptcy: half of it; at 2亿 half of 1041800 is capped at 30万
        assertEquals("95900~95900 300000~300000", lawsuit("1005", "30000000") + " " + lawsuit("1005", "200000000"));
        // preservation: up to 1000 30; at 200万 30 + 990 + 190万×0.5% = 10520, capped at 5000
        assertEquals("30~30 5000~5000", lawsuit("1007", "800") + " " + lawsuit("1007", "2000000"));
        // execution at 2000万: 50 + 7350 + 45000 + 25000 + 1000万×0.1%
        assertEquals("87400~87400", lawsuit("1006", "20000000"));
        // nothing claimed: IP 500~1000, execution 50~500; divorce under 20万: 50~300
        assertEquals("500~1000 50~500 50~300", lawsuit("1004;1006;1003", "0"));
        assertEquals("50~300", lawsuit("1003", "100000"));
        JSONObject refused = get("Lawsuit?typeids=1002&money=abc");
        assertEquals("400", refused.optString("error_code"));
        assertEquals("请输入正确的金额", refused.optString("reason"));
    }

    @Test
    public void lawyerFeesHaveAMinimumAndCumulativeRates() {
        // 广东省: 1万 × 4%~6% is below the minimum 3000~5000
        JSONObject small = get("Lawyer?ChargingType=2&Money=10000").optJSONObject("result");
        assertEquals("3000~5000", small.optLong("PayFee") + "~" + small.optLong("HighPayFee"));
        // 200万: 10万×4% + 90万×3% + 100万×2% = 51000;  10万×6% + 90万×5% + 100万×4% = 91000
        JSONObject large = get("Lawyer?ChargingType=2&Money=2000000").optJSONObject("result");
        assertEquals("51000~91000", large.optLong("PayFee") + "~" + large.optLong("HighPayFee"));
        assertEquals("请选择收费地区", get("Lawyer?ChargingType=null&Money=100").optString("reason"));
    }

    @Test
    public void arbitrationMinimumCapAndAKindTheBodyDoesNotHear() {
        // 广州, domestic, 800: 受理费 100, 处理费 1500
        JSONObject small = get("ArbitralBody?Money=800&ArbitralID=1&AreaType=1").optJSONObject("result");
        assertEquals("100 1500", small.optLong("PayFee1") + " " + small.optLong("PayFee2"));
        // 北京, 1亿: 11060 + 9900万×0.25% = 258560; 处理费 2000 + 9990万×0.6% capped at 30万
        JSONObject large = get("ArbitralBody?Money=100000000&ArbitralID=2&AreaType=1").optJSONObject("result");
        assertEquals("258560 300000", large.optLong("PayFee1") + " " + large.optLong("PayFee2"));
        JSONObject refused = get("ArbitralBody?Money=800&ArbitralID=2&AreaType=2");
        assertEquals("该仲裁机构不受理此类案件", refused.optString("reason"));
        // the kind a body hears, in the reason of its detail
        assertEquals("1", get("ArbitralBody?id=2").optString("reason"));
    }

    @Test
    public void ledgerRecordsAreClassedAndRefusedByTheirFields() {
        int me = signIn("13900000001", "123456");
        JSONObject add = call("POST", "Income", json("AddDate", "2020-2-9", "inorout", "2", "amount", "88.5", "noteid", "7",
                "userid", String.valueOf(me), "notename", "王五", "memo", "差旅", "id", "0"));
        JSONObject r = add.optJSONObject("result");
        assertEquals("2020-02-09T00:00:00 2", r.optString("AddDate") + " " + r.optInt("litigationType"));
        // changed to income without a case: non-litigation income, the name dropped
        JSONObject put = call("PUT", "Income?inorout=1&amount=90.0&noteid=0&notename=null&memo=x&litigationType=2&AddDate=2020-02-10&id="
                + r.optInt("id"), null);
        assertEquals("200", put.optString("error_code"));
        JSONObject held = backend.table("Income").get(0);
        assertEquals("1 1 90.0 ", held.optInt("litigationType") + " " + held.optInt("inorout") + " " + held.optDouble("amount")
                + " " + held.optString("notename"));
        assertEquals("请输入金额", call("POST", "Income", json("AddDate", "2020-2-9", "inorout", "1", "amount", "0",
                "userid", String.valueOf(me))).optString("reason"));
        assertEquals("请先登录", call("POST", "Income", json("AddDate", "2020-2-9", "inorout", "1", "amount", "5",
                "userid", "0")).optString("reason"));
        assertEquals("该收支记录不存在", call("DELETE", "Income?id=999", null).optString("reason"));
    }
}
