/*
 * Tests the photo screen of an order. The last grid tile opens a popup for choosing the album or
 * the camera, and chosen photos join the grid. The save button uploads new photos to the backend's
 * InsurancePhoto table and deletes removed ones. Screens started for a result are either run for
 * real through answer, which builds the started activity from its intent and hands its result
 * back, or answered directly with receiveResult. MediaProvider answers the media store's calls so
 * that the camera path can build its output address. Each test places an order first, because open
 * and photos both use the orderId it stores.
 */
package com.obvozo.anan.guarantee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.foamtrace.photopicker.PhotoPickerActivity;
import com.foamtrace.photopicker.PhotoPreviewActivity;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.tool.PhotoManagementPage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** 拍照管理: photos of an order added from the album or the camera, uploaded, and deleted. */
public class PhotoManagementTest extends GuaranteeTestBase {

    /**
     * Set by each test before it calls open or photos, since both read it.
     */
    private String orderId;

    private PhotoManagementPage open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoManagementPage.class).putExtra("orderId", orderId);
        return Robolectric.buildActivity(PhotoManagementPage.class, intent).setup().get();
    }

    private static GridView grid(Activity page) {
        return page.findViewById(R.id.photo_management_pic);
    }

    /** Taps the add tile (the last one) and picks camera or album in the popup. */
    private static void add(PhotoManagementPage page, int button) {
        GridView grid = grid(page);
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, last, last);
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        idle();
    }

    /** Runs the screen the page started for a result, lets the person act on it, and hands its answer back. */
    private static <T extends Activity> void answer(PhotoManagementPage page, Class<T> screen, ActOn<T> person) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, started.intent).setup().get();
        person.act(opened);
        assertTrue(opened.isFinishing());
        shadowOf(page).receiveResult(started.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        idle();
    }

    /**
     * Lets each lambda throw checked exceptions.
     */
    interface ActOn<T> {
        void act(T screen) throws Exception;
    }

    /**
     * Writes 64 bytes into the cache directory, counting up from seed, so seeds 1 and 2 give files
     * with different contents (1 to 64 against 2 to 65).
     */
    private static File image(String name, int seed) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < 64; i++) {
                out.write(seed + i);
            }
        }
        return file;
    }

    /**
     * Returns the backend photo records whose EventId is this test's order, in table order.
     */
    private List<JSONObject> photos() {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : backend.table("InsurancePhoto")) {
            if (p.optString("EventId").equals(orderId)) {
                found.add(p);
            }
        }
        return found;
    }

    /**
     * Searches the view tree depth-first for the first TextView whose text is exactly text, and
     * returns null when none matches.
     */
    private static View byText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void albumPhotosAreUploadedAndAPhotoRemovedInThePreviewIsDeleted() throws Exception {
        int userId = signIn("13900000001", "123456");
        orderId = order(userId, note(userId, "张三", "李四", "民事案件", "一审", COURT), "700000", "700");
        File first = image("court.jpg", 1);
        File second = image("receipt.jpg", 2);

        PhotoManagementPage page = open();
        // A fresh order shows only the add tile, and the save button is hidden.
        waitUntil(() -> grid(page).getAdapter().getCount() == 1, "the add tile");
        assertEquals(View.GONE, page.findViewById(R.id.photo_management_determine).getVisibility());
        add(page, R.id.popup_windows_photo);
        // The picker asks the album through ACTION_GET_CONTENT. Two files come back as ClipData,
        // so the grid grows to 3: two photos and the add tile.
        answer(page, PhotoPickerActivity.class, picker -> {
            Intent album = shadowOf(picker).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
            Intent chosen = new Intent();
            ClipData clip = ClipData.newRawUri("", Uri.fromFile(first));
            clip.addItem(new ClipData.Item(Uri.fromFile(second)));
            chosen.setClipData(clip);
            shadowOf(picker).receiveResult(album, Activity.RESULT_OK, chosen);
        });
        assertEquals(3, grid(page).getAdapter().getCount());
        click(page, R.id.photo_management_determine);
        // Saving shows a toast, and the two uploads then arrive asynchronously.
        assertEquals("保存成功", shownToast());
        waitUntil(() -> photos().size() == 2, "the two uploads");
        // The upload order is not fixed, so the court photo is found by its title and the other
        // record is the receipt.
        JSONObject court = photos().get(0).optString("PhotoTitle").equals("court.jpg") ? photos().get(0) : photos().get(1);
        JSONObject receipt = court == photos().get(0) ? photos().get(1) : photos().get(0);
        // Fetching the stored file by its PhotoUrl returns exactly the uploaded bytes, and the
        // record belongs to the signed-in user.
        byte[] served = read(new URL("http://api.service.example/api/fileuploads?filename=" + court.getString("PhotoUrl")).openStream());
        assertArrayEquals(Files.readAllBytes(first.toPath()), served);
        assertEquals(userId, record("InsurancePhoto", "PhotoId", court.getString("PhotoId")).getInt("UserId"));

        // On reopening, the grid shows both stored photos as download addresses plus the add tile.
        PhotoManagementPage again = open();
        waitUntil(() -> grid(again).getAdapter().getCount() == 3, "the stored photos");
        String receiptUrl = "http://api.service.example/api/fileuploads?filename=" + receipt.getString("PhotoUrl");
        // The court photo's grid position is found from the end of its address.
        int courtAt = grid(again).getAdapter().getItem(0).toString().endsWith(court.getString("PhotoUrl")) ? 0 : 1;
        grid(again).performItemClick(null, courtAt, courtAt);
        // In the preview, 删除 removes the photo and 返回 finishes the preview with the result the
        // page then applies.
        answer(again, PhotoPreviewActivity.class, preview -> {
            View delete = byText(preview.getWindow().getDecorView(), "删除");
            delete.performClick();
            byText(preview.getWindow().getDecorView(), "返回").performClick();
        });
        // Only the receipt and the add tile remain; the removal reaches the backend only after
        // saving.
        assertEquals(2, grid(again).getAdapter().getCount());
        assertEquals(receiptUrl, grid(again).getAdapter().getItem(0));
        click(again, R.id.photo_management_determine);
        waitUntil(() -> photos().size() == 1, "the delete");
        assertEquals(receipt.getString("PhotoId"), photos().get(0).getString("PhotoId"));
    }

    /**
     * The system's media provider, which Robolectric lacks: the platform asks it to scan the file a camera is to
     * write; it answers with the file's own address, which the camera then gets.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraPhotoIsAddedAndUploadedOrRefusedWithoutACamera() throws Exception {
        int userId = signIn("13900000001", "123456");
        orderId = order(userId, note(userId, "张三", "李四", "民事案件", "一审", COURT), "700000", "700");
        PhotoManagementPage page = open();
        waitUntil(() -> grid(page).getAdapter().getCount() == 1, "the add tile");
        add(page, R.id.popup_windows_camera);
        // With no activity able to capture images, choosing the camera only shows a toast.
        assertEquals("没有可用的相机", shownToast());

        // The provider is registered under MediaStore.AUTHORITY, and a camera activity with an
        // image-capture filter is added. The filter needs the DEFAULT category because implicit
        // activity starts only match filters that carry it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
        add(page, R.id.popup_windows_camera);
        // The capture intent carries EXTRA_OUTPUT. The test writes the picture there itself and
        // answers RESULT_OK with no data, since the output file already holds the photo.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        File taken = new File(((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        byte[] picture = Files.readAllBytes(image("shot.jpg", 7).toPath());
        Files.write(taken.toPath(), picture);
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        // The taken file's absolute path becomes the first grid item, ahead of the add tile.
        assertEquals(taken.getAbsolutePath(), grid(page).getAdapter().getItem(0));

        click(page, R.id.photo_management_determine);
        waitUntil(() -> photos().size() == 1, "the upload");
        // The upload is titled with the taken file's name.
        assertEquals(taken.getName(), photos().get(0).getString("PhotoTitle"));
    }

    @Test
    public void aCancelledAlbumOrPreviewKeepsTheAddTileAndThePhotoIsUploaded() throws Exception {
        int userId = signIn("13900000001", "123456");
        orderId = order(userId, note(userId, "张三", "李四", "民事案件", "一审", COURT), "700000", "700");
        File first = image("court.jpg", 1);
        PhotoManagementPage page = open();
        waitUntil(() -> grid(page).getAdapter().getCount() == 1, "the add tile");
        add(page, R.id.popup_windows_photo);
        // A single photo returned as the intent's data, rather than as ClipData, is also added.
        answer(page, PhotoPickerActivity.class, picker -> shadowOf(picker).receiveResult(
                shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(first))));
        add(page, R.id.popup_windows_photo);
        // Backing out of the picker adds nothing, so one photo and the add tile remain.
        answer(page, PhotoPickerActivity.class, PhotoPickerActivity::onBackPressed);
        assertEquals(2, grid(page).getAdapter().getCount());
        // Tapping a photo opens the preview, and cancelling the preview leaves the grid unchanged.
        grid(page).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult preview = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(preview.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(2, grid(page).getAdapter().getCount());
        click(page, R.id.photo_management_determine);
        // Saving still uploads the one album photo.
        waitUntil(() -> photos().size() == 1, "the upload");
    }
}
