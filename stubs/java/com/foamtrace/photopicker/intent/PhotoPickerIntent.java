/*
 * Stand-in for photopicker's PhotoPickerIntent (com.foamtrace.photopicker.intent); no registry here
 * serves the library. Written from the app's calls only (PhotoManagementPage): the intent that opens
 * the picker (PhotoPickerActivity), which answers RESULT_OK with the chosen paths in "select_result".
 */
package com.foamtrace.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.foamtrace.photopicker.PhotoPickerActivity;
import com.foamtrace.photopicker.SelectModel;

import java.util.ArrayList;

public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    public void setSelectModel(SelectModel model) {
        putExtra(PhotoPickerActivity.EXTRA_SELECT_MODE, model.ordinal());
    }

    public void setShowCarema(boolean show) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, show);
    }

    public void setMaxTotal(int total) {
        putExtra(PhotoPickerActivity.EXTRA_SELECT_COUNT, total);
    }

    public void setSelectedPaths(ArrayList<String> paths) {
        putStringArrayListExtra(PhotoPickerActivity.EXTRA_DEFAULT_SELECTED_LIST, new ArrayList<>(paths));
    }
}
