/*
 * Stand-in for photopicker's PhotoPreviewIntent (com.foamtrace.photopicker.intent); no registry here
 * serves the library. Written from the app's calls only (PhotoManagementPage): the intent that opens
 * the preview (PhotoPreviewActivity), which answers RESULT_OK with the paths kept in "preview_result".
 */
package com.foamtrace.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.foamtrace.photopicker.PhotoPreviewActivity;

import java.util.ArrayList;

public class PhotoPreviewIntent extends Intent {

    public PhotoPreviewIntent(Context packageContext) {
        super(packageContext, PhotoPreviewActivity.class);
    }

    public void setCurrentItem(int currentItem) {
        putExtra(PhotoPreviewActivity.EXTRA_CURRENT_ITEM, currentItem);
    }

    public void setPhotoPaths(ArrayList<String> paths) {
        putStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS, new ArrayList<>(paths));
    }
}
