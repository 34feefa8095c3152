/*
 * Shows an order's photos in a grid and lets the user add, preview, remove and save them. Photos
 * already on the server are fetched by getData and shown as download URLs, while new ones come
 * from the camera or a multi-select picker as local file paths. Every rebuild of the grid goes
 * through loadAdapter, which keeps a "default_photo_path" marker at the end of imagePaths so that
 * the last cell is the add button. On confirm, local paths are uploaded and any fetched URL that
 * is no longer in the grid has its photo id deleted. uploadedPaths and deletedIds stop a second
 * confirm tap from sending the same request again.
 */
package com.obvozo.anan.activity.tool;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.utils.ErrorUtils;
import com.obvozo.anan.utils.HttpConnection;
import com.obvozo.anan.utils.LruImageCache;
import com.obvozo.anan.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.foamtrace.photopicker.ImageCaptureManager;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.foamtrace.photopicker.intent.PhotoPreviewIntent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片管理
 */
public class PhotoManagementPage extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used both as the camera-permission request code and as the picker's request code; a camera
     * capture comes back with the literal code 1 instead.
     */
    private static final int REQUEST_CAMERA_CODE = 11;
    private static final int REQUEST_PREVIEW_CODE = 22;

    private TextView tvBack, tvTitle;
    private Button btnDetermine;
    private GridView gridView;
    private GridAdapter gridAdapter;
    /**
     * Side length in pixels of each square grid cell, computed in initWidget and applied by
     * GridAdapter when it inflates a cell.
     */
    private int columnWidth;
    private PopupWindow pop = null;
    private LinearLayout layoutPop;
    private View parentView;
    private ImageCaptureManager captureManager;
    /**
     * Path restored from saved state, so a camera result can still be found if the activity was
     * recreated while the camera was open and captureManager is null again.
     */
    private String capturePhotoPath;
    /**
     * Null until the first loadAdapter call; after that it always ends with the add-button marker,
     * and GridAdapter holds this same list object.
     */
    private ArrayList<String> imagePaths = null;
    /**
     * Empty list, so the first loadAdapter call shows only the add button.
     */
    private ArrayList<String> defaultPaths = new ArrayList<String>();
    private String orderId;
    RequestQueue requestQueue;
    /**
     * Remote image URLs from getData, index-aligned with photoIds: the id for list.get(i) is
     * photoIds.get(i).
     */
    ArrayList<String> list=new ArrayList<>();
    ArrayList<String> photoIds=new ArrayList<>();
    ArrayList<String> uploadedPaths=new ArrayList<>();
    /**
     * Ids whose delete request has been sent; a failed request removes its id again so the next
     * confirm retries it.
     */
    ArrayList<String> deletedIds=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            capturePhotoPath = savedInstanceState.getString("capturePhotoPath");
        }
        // Kept as the anchor view for showing the popup at the bottom of the screen.
        parentView = getLayoutInflater().inflate(R.layout.page_photograph_management, null);
        setContentView(parentView);
        requestQueue =Volley.newRequestQueue(this);
        orderId = getIntent().getStringExtra("orderId");
        // Must run before getData, because the response handler calls loadAdapter, which needs
        // gridView and btnDetermine to be assigned.
        initWidget();
        getData();
    }


    /**
     * Fetches this order's photos; on error_code "200" it appends one download URL to list and one
     * PhotoId to photoIds per result entry, then shows them; any other code, a JSON parse failure
     * or a network error only shows a toast.
     */
    private void getData() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,"http://api.service.example:88/api/InsurancePhoto//" + orderId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A missing error_code or reason key throws JSONException, which is handled by
                    // the catch below.
                    String error_code = new JSONObject(response).getString("error_code");
                    String reason = new JSONObject(response).getString("reason");
                    if (error_code.equals("200")) {
                        JSONArray jsonarry = new JSONObject(response).getJSONArray("result");
                        int count = jsonarry.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject object = (JSONObject) jsonarry.get(i);
                            String photoId = object.getString("PhotoId");
                            String photoTitle = object.getString("PhotoTitle");
                            String photoUrl = object.getString("PhotoUrl");
                            String eventId = object.getString("EventId");
                            // The stored URL contains "http", which is how GridAdapter and the
                            // confirm handler tell server photos from local files.
                            list.add("http://api.service.example/api/fileuploads?filename="+photoUrl);
                            photoIds.add(photoId);
                        }
                        // Replaces the whole grid with the fetched URLs followed by the add
                        // button.
                        loadAdapter(list);
                    } else {
                        ErrorUtils.ErrorToast(PhotoManagementPage.this, reason);
                    }
                } catch (JSONException e) {
                    ErrorUtils.ErrorToast(PhotoManagementPage.this, e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorUtils.ErrorToast(PhotoManagementPage.this,volleyError.toString());
            }
        });
        requestQueue.add(stringRequest);
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        gridView = (GridView) findViewById(R.id.photo_management_pic);
        btnDetermine = (Button) findViewById(R.id.photo_management_determine);
        //设置popupwindow
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.photo_management_popupwindows, null);
        layoutPop = (LinearLayout) view.findViewById(R.id.popup_layout);
        pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // focusable popup.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        // The popup's root layout is itself a click target; a tap on it outside the three buttons
        // dismisses the popup in onClick.
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.photo_management_layout);
        Button paizhao = (Button) view.findViewById(R.id.popup_windows_camera);
        Button xiangce = (Button) view.findViewById(R.id.popup_windows_photo);
        Button quxiao = (Button) view.findViewById(R.id.popup_windows_cancel);
        parent.setOnClickListener(this);
        paizhao.setOnClickListener(this);
        xiangce.setOnClickListener(this);
        quxiao.setOnClickListener(this);
        //设置标题栏标题
        tvTitle.setText("拍照管理");
        //注册标题栏点击事件
        tvBack.setOnClickListener(this);
        btnDetermine.setOnClickListener(this);

        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        // Screen width in inches, with at least 4 columns. Example: 1080 px at 480 dpi gives 2,
        // which is raised to 4; with an 8 px space_size the width is (1080 - 3*8) / 4 = 264 px.
        int gridNum = screenWidth / densityDpi;
        if (gridNum < 4) gridNum = 4;
        gridView.setNumColumns(gridNum);
        columnWidth = (screenWidth - (getResources().getDimensionPixelOffset(R.dimen.space_size) * (gridNum - 1))) / gridNum;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = imagePaths.get(position);
                // Only the last cell holds the marker, so this branch opens the camera/album
                // chooser.
                if (path.equals("default_photo_path")) {
                    //弹出选择拍照或相册的窗口
                    Animation enterAnimation = AnimationUtils.loadAnimation(PhotoManagementPage.this, R.anim.activity_translate_in);
                    layoutPop.startAnimation(enterAnimation);
                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                } else {
                    ArrayList<String> previewPaths = new ArrayList<>(imagePaths);
                    // The marker is dropped before previewing; because it is always last, position
                    // still indexes the same photo.
                    previewPaths.remove(previewPaths.size() - 1);
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(PhotoManagementPage.this);
                    intent.setCurrentItem(position);
                    intent.setPhotoPaths(previewPaths);
                    startActivityForResult(intent, REQUEST_PREVIEW_CODE);
                }
            }
        });
        loadAdapter(defaultPaths);
        // Asks for camera permission at startup; the grid works without it, but capture may fail.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_CODE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //标题栏返回事件
            case R.id.note_detail_title_view_left:
                finish();
                break;
            //确定拍照事件
            case R.id.photo_management_determine:
                // Counts the real photos only, so the loop below skips the trailing marker.
                int a=imagePaths.size()-1;
                for (int i=0;i<a;i++){
                    String  b=imagePaths.get(i);
                    // Paths without "http" are local files; each is uploaded at most once per
                    // activity instance.
                    if(!b.contains("http") && !uploadedPaths.contains(b)){
                        Upload(b);
                        uploadedPaths.add(b);
                    }
                }
                // A fetched URL that is missing from the grid was removed by the user. Example:
                // list [u0, u1] with ids [7, 9], and u1 removed in preview, leads to
                // DeletePhoto("9").
                for(String i: list){
                    String photoId = photoIds.get(list.indexOf(i));
                    if(!imagePaths.contains(i) && !deletedIds.contains(photoId)){
                        DeletePhoto(photoId);
                        deletedIds.add(photoId);
                    }
                }
                // Shown at once, before the asynchronous upload and delete requests finish.
                ToastUtils.showCenter(this,"保存成功");
                break;
            //点击弹窗外部区域关闭PopupWindow
            case R.id.photo_management_layout:
                pop.dismiss();
                layoutPop.clearAnimation();
                break;
            //调用相机事件
            case R.id.popup_windows_camera:
                try {
                    // Created lazily and then reused, so onActivityResult and onSaveInstanceState
                    // can read the path of the photo being taken.
                    if (captureManager == null) {
                        captureManager = new ImageCaptureManager(this);
                    }
                    // Throws IOException when the capture cannot be prepared, which leads to the
                    // no-camera toast below.
                    Intent intent = captureManager.dispatchTakePictureIntent();
                    startActivityForResult(intent, 1);

                } catch (IOException e) {
                    ToastUtils.showShort(this, R.string.msg_no_camera);
                    e.printStackTrace();
                }
                pop.dismiss();
                layoutPop.clearAnimation();
                break;
            //调用相册事件
            case R.id.popup_windows_photo:
                // Current grid entries minus the marker are passed as pre-selected, so the picker
                // returns the full new selection, capped at 9.
                ArrayList<String> selectedPaths = new ArrayList<>(imagePaths);
                selectedPaths.remove(selectedPaths.size() - 1);
                PhotoPickerIntent intent = new PhotoPickerIntent(PhotoManagementPage.this);
                intent.setSelectModel(SelectModel.MULTI);
                intent.setShowCarema(true);
                intent.setMaxTotal(9);
                intent.setSelectedPaths(selectedPaths);
                startActivityForResult(intent, REQUEST_CAMERA_CODE);
                pop.dismiss();
                layoutPop.clearAnimation();
                break;
            case R.id.popup_windows_cancel:
                pop.dismiss();
                layoutPop.clearAnimation();
                break;
        }
    }

    //删除
    public void DeletePhoto(final String photoId){
        // Sends a DELETE for one photo id; on success the id stays in deletedIds, and on any
        // failure it is removed so a later confirm sends it again.
        StringRequest stringRequest=new StringRequest(Request.Method.DELETE, "http://api.service.example:88/api/InsurancePhoto/"+"?"+"id="+photoId, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(s));
                    String error_code = jsonObject.getString("error_code");
                    if (error_code.equals("200")) {

                    } else {
                        deletedIds.remove(photoId);
                        ErrorUtils.ErrorToast(PhotoManagementPage.this, jsonObject.optString("reason"));
                    }
                } catch (JSONException e) {
                    deletedIds.remove(photoId);
                    ErrorUtils.ErrorToast(PhotoManagementPage.this, e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                deletedIds.remove(photoId);
                ErrorUtils.ErrorToast(PhotoManagementPage.this, volleyError.toString());
                volleyError.printStackTrace();
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * 上传照片到服务器
     *  参数：imagePath 本地照片路径
     * **/
    public void Upload(String imagePath){
        // Sends one file with the order id as a form parameter; the user id is read from the
        // "userInfo" preferences and defaults to 0 when absent.
        Map<String,String> params = new HashMap<String,String>();
        params.put("orderId", orderId);//订单ID
        File file1 = new File(imagePath);
        new HttpConnection( this,getSharedPreferences("userInfo", 0).getInt("userId", 0),0).uploadFile("http://api.service.example/api/fileuploads",file1,params);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending camera photo path so that case 1 of onActivityResult can still find it
        // after the activity is recreated.
        outState.putString("capturePhotoPath", captureManager != null ? captureManager.getCurrentPhotoPath() : capturePhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves the grid unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The picker returns the whole selection under "select_result", which replaces the
                // grid contents.
                case REQUEST_CAMERA_CODE:
                    //获取从相册界面返回的数据
                    //下面是一个根据用户勾选图片后预览图片，并显示在GridView中的例子
                    loadAdapter(data.getStringArrayListExtra("select_result"));
                    break;
                case 1:
                    String photoPath = captureManager != null ? captureManager.getCurrentPhotoPath() : capturePhotoPath;
                    if (photoPath != null) {
                        // Adds the new file to the system gallery, but only when the capture
                        // manager still exists in this instance.
                        if (captureManager != null) captureManager.galleryAddPic();
                        // The marker is stripped before the new photo is appended, and loadAdapter
                        // puts it back at the end.
                        imagePaths.remove(imagePaths.size()-1);
                        // A separate list is needed because loadAdapter clears imagePaths before
                        // copying from its argument; passing imagePaths itself would empty the
                        // grid.
                        ArrayList<String> paths = new ArrayList<>();
                        paths.addAll(imagePaths);
                        paths.add(photoPath);
                        loadAdapter(paths);
                    }
                    break;
                case REQUEST_PREVIEW_CODE:
                    // Preview returns the paths that remain after the user removed some, replacing
                    // the grid.
                    loadAdapter(data.getStringArrayListExtra("preview_result"));
                    break;
            }
        }
    }

    /**
     * Renders the cells of the list it was given, which is imagePaths, so notifyDataSetChanged in
     * loadAdapter picks up later changes to that list.
     */
    private class GridAdapter extends BaseAdapter {
        private ArrayList<String> listUrls;

        public GridAdapter(ArrayList<String> listUrls) {
            this.listUrls = listUrls;
        }
        @Override
        public int getCount() {
            return listUrls.size();
        }

        @Override
        public String getItem(int position) {
            return listUrls.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // The ImageView is stored as the cell's tag so recycled cells skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_photo_select, null);
                //将控件放入缓存中
                imageView=(ImageView)convertView.findViewById(R.id.imageView);
                convertView.setTag(imageView);
                //设置添加图片的布局
                imageView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));
            } else {
                imageView = (ImageView) convertView.getTag();
            }
            //当界面初始化时添加添加图片按钮，否则执行后续的操作
            if (listUrls.get(position).equals("default_photo_path")) {
                Glide
                        .with(PhotoManagementPage.this)
                        .load(R.mipmap.add_contact)
                        .asBitmap()
                        .into(imageView);
            } else {
                //添加图片
                String path = getItem(position);
                // Remote URLs load through Volley's ImageLoader with an LruImageCache named after
                // the URL; local paths load from disk through Glide.
                if(path.contains("http")){
                        getTitleImg(path, imageView, path);
                }else {
                    Glide
                            .with(PhotoManagementPage.this)
                            .load(new File(path))
                            .placeholder(R.mipmap.default_error)
                            .error(R.mipmap.default_error)
                            .centerCrop()
                            .crossFade()
                            .into(imageView);
                }
            }
            return convertView;
        }
        //获取照片
        public void getTitleImg(String url, final ImageView imgViewId, String imgFileNmme) {
            // A new ImageLoader is built on each call; the listener shows default_error both while
            // loading and on failure.
            ImageLoader imageLoader = new ImageLoader(requestQueue, LruImageCache.instance(imgFileNmme));
             imageLoader.get(url, ImageLoader.getImageListener(imgViewId,R.mipmap.default_error,R.mipmap.default_error));
        }
    }

    /**
     * Rebuilds imagePaths as the given paths plus the trailing marker, and shows the confirm
     * button only when there is at least one real photo. Example: an empty argument gives size 1,
     * so the button is hidden.
     */
    private void loadAdapter(ArrayList<String> paths) {
        if (imagePaths == null) {
            imagePaths = new ArrayList<String>();
        }
        imagePaths.clear();
        imagePaths.addAll(paths);
        imagePaths.add("default_photo_path");
        if (imagePaths.size() - 1 > 0) {
            btnDetermine.setVisibility(View.VISIBLE);
        } else {
            btnDetermine.setVisibility(View.GONE);
        }
        try {
            // Logs the current paths as a JSON array; any failure is only printed.
            JSONArray obj = new JSONArray(imagePaths);
            Log.e("--", obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter is created once on the first call; later calls only notify it, since it
        // already holds imagePaths.
        if (gridAdapter == null) {
            gridAdapter = new GridAdapter(imagePaths);
            gridView.setAdapter(gridAdapter);
        } else {
            gridAdapter.notifyDataSetChanged();
        }
    }

}
