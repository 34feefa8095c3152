package com.obvozo.anan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.obvozo.anan.activity.GuidePage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The program's start here: runs the backend stand-in, opens the launcher activity (GuidePage) as a
 * launcher does, prints the visible texts of the screen and writes a picture of it to target/; then
 * goes on the guide's start button to MainActivity and does the same.
 * Run with: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends TestSupport {

    @Test
    public void start() throws IOException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("com.obvozo.anan", GuidePage.class.getName()));
        Activity guide = Robolectric.buildActivity(GuidePage.class, launch).setup().get();
        awaitFirstRequests();
        show(guide, "start-guide.png");

        // a person swipes to the last guide page and taps its start button
        ViewPager pager = guide.findViewById(R.id.view_page);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        show(guide, "start-guide-last.png");
        View startBtn = pager.findViewById(R.id.startBtn);
        startBtn.performClick();
        idle();
        Intent next = shadowOf(guide).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        awaitFirstRequests();
        show(main, "start-main.png");
    }

    /** Lets the screen's first requests come back from the backend. */
    private static void awaitFirstRequests() {
        for (int i = 0; i < 50; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void show(Activity activity, String png) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target");
        dir.mkdirs();
        File file = new File(dir, png);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            if (text.isEmpty() && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (view instanceof CompoundButton) {
                text = (((CompoundButton) view).isChecked() ? "(x) " : "( ) ") + text;
            } else if (view instanceof EditText) {
                text = "_" + text + "_";
            }
            if (!text.trim().isEmpty()) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
