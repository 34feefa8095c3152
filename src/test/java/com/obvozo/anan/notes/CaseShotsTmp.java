package com.obvozo.anan.notes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.note.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaseShotsTmp extends CaseSupport {
    static void shot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/case_" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        int uid = signIn("13800000001", "pw");
        int noteId = newNote(uid, "民事案件", "张三");
        party(noteId, 0, "华达", "法人", "被告", "");
        PartyInformationPage p = open(PartyInformationPage.class, new Intent().putExtra("position", 1).putExtra("whichSide", 0).putExtra("noteId", noteId).putExtra("caseType", "民事案件"));
        ListView l = p.findViewById(R.id.party_info_list);
        waitUntil(() -> l.getAdapter() != null, "x");
        idle();
        shot(p, "parties");
        ModifyPartyInfoPage f = open(ModifyPartyInfoPage.class, new Intent().putExtra("type", 1).putExtra("noteId", noteId).putExtra("caseType", "民事案件").putExtra("pType", "自然人"));
        waitUntil(() -> ((android.widget.Spinner) f.findViewById(R.id.modify_party_info_nation_text)).getAdapter() != null, "y");
        idle();
        shot(f, "partyform");
        SharePage s = open(SharePage.class, new Intent().putExtra("position", 8).putExtra("NoteId", noteId).putExtra("our", "张三、华达").putExtra("other", "李四"));
        later(500);
        idle();
        shot(s, "share");
        ContractorEvaluationPage e = open(ContractorEvaluationPage.class, new Intent().putExtra("noteId", noteId).putExtra("id", 0).putExtra("name", "陈静").putExtra("court", "杭州市西湖区人民法院"));
        later(500);
        idle();
        shot(e, "evaluation");
        ModifyContractorPage c = open(ModifyContractorPage.class, new Intent().putExtra("isNew", 1).putExtra("position", 7).putExtra("NoteId", noteId).putExtra("duty", "0").putExtra("court", "广州市天河区人民法院"));
        later(500);
        idle();
        shot(c, "contractor");
        ModifyJurisdictionPage j = open(ModifyJurisdictionPage.class, new Intent().putExtra("courts", "广州市天河区人民法院").putExtra("position", 5).putExtra("noteId", noteId));
        shot(j, "jurisdiction");
    }
}
