/*
 * Shows and edits the signed-in user's profile screen. It reads the user id and image file names
 * from the "userInfo" preferences, fetches the profile over HTTP with Volley and fills the text
 * rows. Tapping a row opens an editing activity, and onActivityResult writes the returned value
 * back into that row; for the address it also stores the value in preferences and sends it to the
 * server. Tapping the avatar or the header image starts a chain: pick or capture, then crop, then
 * display and upload. The type field remembers which image is being replaced across those separate
 * activity results.
 */
package com.obvozo.anan.Fragments;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.MainActivity;
import com.obvozo.anan.R;
import com.obvozo.anan.Utils.HttpConnection;
import com.obvozo.anan.Utils.LruImageCache;
import com.obvozo.anan.Utils.ParseXmlService;
import com.obvozo.anan.Utils.UpdateManager;
import com.obvozo.anan.activity.ChangePasswordPage;
import com.obvozo.anan.activity.ModifyDingSelect;
import com.obvozo.anan.activity.ModifyPerson;
import com.obvozo.anan.activity.ProvinceSelect;
import com.obvozo.anan.activity.RelatedAnAnPage;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面
 */
public class MyFragment extends Fragment {
    TextView tvRealName, tvNickName, tvSex, tvYears, tvOrganization, tvUserType, tvAddress, tvVersion, tvVolunteer;
    RelativeLayout rlModifyPass, rlUserType, rlNickName, rlSex, rlYears, rlOrganization, rlAddress, rlUpdate, rlRelated, rlVolunteer;
    RequestQueue queue;
    /**
     * A userId of 0 means no id is stored in preferences. type is 1 while the avatar is being
     * replaced and 2 for the header, and it is read again when the crop result returns.
     */
    int userId, type;
    View view;
    /**
     * Screen width in pixels. The header is width by two thirds of width, for example 1080 by 720,
     * and the header crop is a width by width square.
     */
    int width;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Fixed directory where cropped images are written. headImg and background are looked up here
     * as local files before falling back to the network.
     */
    private static final String IMAGE_FILE_LOCATION = "/sdcard/Anan/";
    private Uri imageUri;
    private Uri photoUri;
    /**
     * SELECT_PIC_BY_TACK_PHOTO has the same value as TAKE_PICTURE below, so either name matches
     * the camera result in onActivityResult.
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    ImageView ivHead, ivTitle;
    /**
     * File names from preferences. Each is used both as a file under IMAGE_FILE_LOCATION and as a
     * path appended to the url string resource for download.
     */
    String headImg, background;
    private static final int CROP_SMALL_PICTURE = 3;
    HttpConnection httpConnection;
    Toast toast;
    String address;
    String province;
    String city;
    /**
     * Built in onCreateView from the apiUrl string resource. noteUrl embeds userId, so it must be
     * rebuilt if userId changes.
     */
    String apiUrl,noteUrl,saveUrl,areaUrl;
    Button button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_my, container, false);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        // Preferences are read before initWidget because initWidget decodes headImg and background
        // and sizes the images from width.
        sp = getActivity().getSharedPreferences("userInfo", 0);
        userId = sp.getInt("userId", 0);
        headImg = sp.getString("headImg", "");
        background = sp.getString("background", "");
        // The queue must exist before initWidget, because getImg and getTitleImg hand it to an
        // ImageLoader when no local file is found.
        queue = Volley.newRequestQueue(getActivity());
        initWidget();
        // URLs can be built after initWidget because the widgets use them only inside click
        // handlers and result callbacks, which run later.
        apiUrl = getActivity().getResources().getString(R.string.apiUrl);
        noteUrl =apiUrl+"User/"+userId;
        saveUrl = apiUrl+"User";
        areaUrl = apiUrl+"Volunteer";
        // Without a stored id the profile request is skipped and the rows keep their layout
        // defaults.
        if (userId != 0) {
            getData(noteUrl);
        }
        return view;
    }

    /**
     * Looks up every view, loads the two images and wires each row's click to its editor. It must
     * run after view, width, sp, headImg, background and queue are set.
     */
    private void initWidget() {
        button = (Button) view.findViewById(R.id.my_out_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out removes the id and location keys but not headImg or background, then
                // returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP finishes any activities above
                // an existing MainActivity in the task.
                SharedPreferences sp = getActivity().getSharedPreferences("userInfo", 0);
                SharedPreferences.Editor editor = sp.edit();
                editor.remove("userId");
                editor.remove("province");
                editor.remove("city");
                editor.remove("area");
                editor.remove("imgUrl");
                editor.remove("picPath");
                editor.apply();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(view.getContext(), MainActivity.class);
                startActivity(intent);
            }
        });
        //创建存放图片的文件夹
        File file = new File(IMAGE_FILE_LOCATION);
        // mkdirs also creates missing parent directories. Its result is not checked, so a failure
        // shows up later only as a decode that returns null.
        if (!file.exists()) {
            file.mkdirs();
        }
        //头像
        ivHead = (ImageView)view.findViewById(R.id.my_title_head_img);
        // Places the avatar so its bottom edge lines up with the bottom of the header, which is
        // width * 2 / 3 tall.
        setLayoutY(ivHead, width * 2 / 3);
        // A readable local copy wins. Only when decoding fails and a name is stored is the image
        // fetched from the server; otherwise the default image is shown.
        Bitmap bt = BitmapFactory.decodeFile(IMAGE_FILE_LOCATION + headImg);
        if (bt != null) {
            @SuppressWarnings("deprecation")
            Drawable drawable = new BitmapDrawable(bt);
            ivHead.setImageDrawable(drawable);
        } else {
            if(!headImg.equals("")&&headImg!=null){
                getImg(getString(R.string.url) + headImg);
            }else{
                ivHead.setBackgroundResource(R.mipmap.defaulthead);
            }
        }
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the dialog opens so the later crop and upload know the avatar is
                // being replaced.
                type = 1;
                showChoosePicDialog("设置头像");
            }
        });
        //标题
        ivTitle = (ImageView) view.findViewById(R.id.my_title_bg);
        // The header fills the width at a 3:2 ratio; for example, 1080 wide gives 720 high.
        ViewGroup.LayoutParams params = ivTitle.getLayoutParams();
        params.width = width;
        params.height = width * 2 / 3;
        ivTitle.setLayoutParams(params);
        Bitmap bm = BitmapFactory.decodeFile(IMAGE_FILE_LOCATION + background);
        if (bm != null) {
            @SuppressWarnings("deprecation")
            Drawable drawable = new BitmapDrawable(bm);
            ivTitle.setImageDrawable(drawable);
        } else {
            if(!background.equals("")&&background!=null){
                // Passes the header size so Volley decodes the download scaled to fit within those
                // bounds.
                getTitleImg(getString(R.string.url) + background, width, width * 2 / 3);
            }else{
                ivTitle.setBackgroundResource(R.mipmap.defaultbackground);
            }
        }
        ivTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                showChoosePicDialog("设置背景");
            }
        });
        tvRealName = (TextView)view.findViewById(R.id.my_title_view_center);
        tvRealName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument is the row's position number, which onActivityResult matches
                // against the result code to decide which text view gets the edited value. The
                // positions are 4 real name, 5 nickname, 6 sex, 7 years, 8 organization, 9 address
                // and 11 user type.
                Modify(4, userId, tvRealName.getText().toString());
            }
        });
        tvNickName = (TextView)view.findViewById(R.id.my_layout1_text1s);
        rlNickName = (RelativeLayout)view.findViewById(R.id.my_layout1);
        rlNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Modify(5, userId, tvNickName.getText().toString());
            }
        });
        tvSex = (TextView)view.findViewById(R.id.my_layout2_text2s);
        rlSex = (RelativeLayout)view.findViewById(R.id.my_layout2);
        rlSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sex, years and user type are chosen from a list in ModifyDingSelect rather than
                // typed, so no current text is passed.
                ModifySelect(6, userId);
            }
        });
        tvYears = (TextView)view.findViewById(R.id.my_layout3_text3s);
        rlYears = (RelativeLayout)view.findViewById(R.id.my_layout3);
        rlYears.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifySelect(7, userId);
            }
        });

        tvOrganization = (TextView)view.findViewById(R.id.my_layout4_text4s);
        rlOrganization = (RelativeLayout)view.findViewById(R.id.my_layout4);
        rlOrganization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Modify(8, userId, tvOrganization.getText().toString());
            }
        });

        tvAddress = (TextView)view.findViewById(R.id.my_layout5_text5s);
        rlAddress = (RelativeLayout)view.findViewById(R.id.my_layout5);
        rlAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address picker returns province, city and county as separate extras rather
                // than one result string.
                ModifyAddress(9);
            }
        });

        tvUserType = (TextView)view.findViewById(R.id.my_layout6_text6s);
        rlUserType = (RelativeLayout)view.findViewById(R.id.my_layout6);
        rlUserType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifySelect(11, userId);
            }
        });

        rlModifyPass = (RelativeLayout)view.findViewById(R.id.my_layout8);
        rlModifyPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent m_intent = new Intent();
                m_intent.setClass(getActivity(), ChangePasswordPage.class);
                startActivity(m_intent);
            }
        });

        rlRelated = (RelativeLayout)view.findViewById(R.id.my_layout9);
        rlRelated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent m_intent = new Intent();
                m_intent.setClass(getActivity(), RelatedAnAnPage.class);
                startActivity(m_intent);
            }
        });

        tvVersion = (TextView)view.findViewById(R.id.my_layout10_texts);
        // The version row shows the label resource followed by the version name that
        // ParseXmlService reads for this app.
        tvVersion.setText(getString(R.string.version_name) + ParseXmlService.getVersionName(getActivity()));
        rlUpdate = (RelativeLayout)view.findViewById(R.id.my_layout10);
        rlUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateManager manager = new UpdateManager(getActivity());
                //检查软件更新
                try {
                    // checkUpdate can throw IOException. The exception is only logged, so a failed
                    // check shows nothing to the user.
                    manager.checkUpdate();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置view的显示高度
     */
    public static void setLayoutY(View view, int y){
        // Measuring with UNSPECIFIED specs gives the view's natural height regardless of its
        // parent's size.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int height =view.getMeasuredHeight();
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        // A top margin of y minus the measured height puts the bottom edge at y. For example, y of
        // 720 and a 200 pixel avatar give a top margin of 520. Left and right margins are kept
        // from the old params.
        margin.setMargins(margin.leftMargin, y - height, margin.rightMargin, margin.height+y);
        // Only the size and margins are copied into the new RelativeLayout params, so the view
        // must sit in a RelativeLayout. Alignment rules set on the old params in the layout file
        // are not carried over.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * 获取义工信息
     */
    private void getVolunteerData() {
        // Uses its own request queue instead of the shared queue field.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        // Asks the Volunteer endpoint for this user's single application record.
        StringRequest sr = new StringRequest(Request.Method.GET, areaUrl + "?UserId=" + userId, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(s).getString("error_code");
                    new JSONObject(s).getString("reason");
                    // Any error code other than "200" is shown as "not applied yet".
                    if (error_code.equals("200")) {
                        //仅限一条用户数据
                        JSONObject result = new JSONObject(s).getJSONObject("result");
                        if (result.get("Province") != null) {
                            province = result.getString("Province");
                        }
                        if (result.get("City") != null) {
                            city = result.getString("City");
                        }
                        int status = result.getInt("Status");
                        String statusText = "";
                        // Status 0 maps to under review, 1 to approved and 2 to rejected; any
                        // other value leaves the status text empty. For example, status 1 with
                        // province "A" and city "B" shows "AB 审核通过".
                        switch (status) {
                            case 0:
                                statusText = "申请正在审核中";
                                break;
                            case 1:
                                statusText = "审核通过";
                                break;
                            case 2:
                                statusText = "审核不通过";
                                break;
                            default:
                                break;
                        }
                        tvVolunteer.setText(province + city + " " + statusText);
                    }else{
                        tvVolunteer.setText("还未申请");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        requestQueue.add(sr);
    }

    /**
     * 获取用户信息
     */
    public void getData(String url) {
        // Fills the profile rows from the User endpoint reply. It runs on the shared queue, and
        // its callback also writes the location into preferences.
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String error_code = new JSONObject(s).getString("error_code");
                    String reason = new JSONObject(s).getString("reason");
                    if (error_code.equals("200")) {
                        // org.json returns the text "null" for a JSON null. That is why each field
                        // is compared with "null" as well as the empty string before it replaces
                        // the layout default.
                        JSONObject jsonObj = new JSONObject(s).getJSONObject("result");
                        String realName = jsonObj.getString("RealName");
                        String nickName = jsonObj.getString("NickName");
                        String sex = jsonObj.getString("Sex");
                        String year = jsonObj.getString("Years");
                        String organization = jsonObj.getString("Organization");
                        String place =  jsonObj.getString("Address");
                        if(!realName.equals("null")&&!realName.equals("")){
                            tvRealName.setText(realName);
                        }
                        if(!nickName.equals("null")&&!nickName.equals("")){
                            tvNickName.setText(nickName);
                        }
                        if(!sex.equals("null")&&!sex.equals("")){
                            tvSex.setText(sex);
                        }
                        if(!year.equals("null")&&!year.equals("")){
                            tvYears.setText(year);
                        }
                        if(!organization.equals("null")&&!organization.equals("")){
                            tvOrganization.setText(organization);
                        }
                        // A null province, city or address becomes an empty string, so the text
                        // below never shows "null". For example, province "P", city "C" and a null
                        // address show "PC".
                        if(!place.equals("null")){
                            address = jsonObj.getString("Address");
                        } else {
                            address = "";
                        }
                        if (!jsonObj.getString("Province").equals("null")){
                            province = jsonObj.getString("Province");
                        }else{
                            province = "";
                        }
                        if (!jsonObj.getString("City").equals("null")){
                            city = jsonObj.getString("City");
                        }else{
                            city = "";
                        }
                        tvAddress.setText(province + city + address);
                        // Stores the same three parts under the keys that onActivityResult writes
                        // and that logout removes.
                        editor = sp.edit();
                        editor.putString("province",province);
                        editor.putString("city",city);
                        editor.putString("area",address);
                        editor.apply();
                        // A value of "1" shows registered lawyer, and any other non-null value
                        // such as "0" shows non-registered. A null value leaves the row unchanged.
                        if(!jsonObj.getString("UserType").equals("null")){
                            if ( jsonObj.getString("UserType").equals("1")) {
                                tvUserType.setText("注册律师");
                            } else {
                                tvUserType.setText("非注册律师");
                            }
                        }
                    }  else {
                        // A reply other than "200" shows the server's reason text as a centred
                        // toast.
                        toast = Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        }){
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> parsedResponse;
                try {
                    // Decodes the body as UTF-8 instead of using the charset Volley would take
                    // from the response headers.
                    String s = new String(response.data, "UTF-8");
                    // Cache headers are still parsed so Volley's normal caching rules apply to
                    // this reply.
                    parsedResponse =  Response.success(s, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsedResponse = Response.error(new ParseError(e));
                } catch (Exception je) {
                    parsedResponse = Response.error(new ParseError(je));
                }
                return parsedResponse;
            }
        };
        queue.add(sr);
    }

    /**
     * 选择修改
     */
    private void Modify(int position, int id, String info) {
        // onActivityResult never checks request code 100; it dispatches on the result code
        // instead.
        Intent intent_s = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("userId",id);
        bundle.putString("info", info);
        intent_s.putExtras(bundle);
        intent_s.setClass(getActivity(),ModifyPerson.class);
        startActivityForResult(intent_s, 100);
    }

    /**
     * 选择修改
     */
    private void ModifySelect(int position, int id) {
        // onActivityResult does not check request code 200 either; the list editor's answer is
        // matched by the result code.
        Intent intent_s = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("userId", id);
        intent_s.putExtras(bundle);
        intent_s.setClass(getActivity(),ModifyDingSelect.class);
        startActivityForResult(intent_s, 200);
    }

    /**
     * 选择修改
     */
    private void ModifyAddress(int position) {
        // Request code 300 is likewise not checked by onActivityResult; the picker's answer is
        // handled under result code 9.
        Intent intent_s = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("modal", 0);
        intent_s.putExtras(bundle);
        intent_s.setClass(getActivity(),ProvinceSelect.class);
        startActivityForResult(intent_s, 300);
    }

    /**
     * 保存数据到服务器
     */
    public void SaveData(int id,int userId, String para1, String para2, String para3) {
        // The values are URL-encoded as UTF-8 into the query string. The id selects which
        // field the server updates, and 9 is the address.
        String url = saveUrl+"/?id="+id+"&UserId="+userId+"&para1="+encodeParam(para1)+"&para2="+encodeParam(para2)+"&para3="+encodeParam(para3);
        // Sends a PUT whose parameters travel in the query string, with no request body.
        StringRequest jr = new StringRequest(Request.Method.PUT,url,new Response.Listener<String>() {

            @Override
            public void onResponse(String jsonObject) {
                try {
                    String error_code = new JSONObject(jsonObject).getString("error_code");
                    String reason = new JSONObject(jsonObject).getString("reason");
                    // On a "200" reply the toast says the location was saved, which matches the
                    // one caller shown here, passing id 9.
                    if (error_code.equals("200")) {
                        toast = Toast.makeText(getActivity(), "位置保存成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        toast = Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP errors show a failure toast. A malformed JSON reply in the
                // success handler is only logged.
                volleyError.printStackTrace();
                toast = Toast.makeText(getActivity(), "位置保存失败", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        queue.add(jr);
    }

    /**
     * URLEncoder turns spaces into "+" and escapes non-ASCII text as percent-encoded UTF-8 bytes,
     * so "a b" becomes "a+b". String.valueOf turns a null argument into the text "null" before
     * encoding. The raw-text fallback is reached only if UTF-8 is unavailable, and every Java
     * platform supports UTF-8.
     */
    private static String encodeParam(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(s);
        }
    }

    /**
     * 获取背景图片
     */
    public void getTitleImg(String url, int x, int y) {
        // The listener shows the default background while loading and on error, and the loaded
        // bitmap replaces it. x and y cap the decoded size.
        ImageLoader imageLoader = new ImageLoader(queue, LruImageCache.instance(background));
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(ivTitle, R.mipmap.defaultbackground, R.mipmap.defaultbackground);
        imageLoader.get(url, listener, x, y);
    }
    /**
     * 获取头像图片
     */
    public void getImg(String url) {
        // Same as getTitleImg but for the avatar, with no size limit, so the image is decoded at
        // full size.
        ImageLoader imageLoader = new ImageLoader(queue, LruImageCache.instance(headImg));
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(ivHead,
                R.mipmap.defaulthead, R.mipmap.defaulthead);
        imageLoader.get(url, listener);
    }

    /**
     * These are the dialog item indices. TAKE_PICTURE is also the request code for the camera.
     */
    protected static final int TAKE_PICTURE = 1;
    protected static final int CHOOSE_PICTURE = 0;

    protected void showChoosePicDialog(String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        // The item order must match the constants: index 0 picks a local photo and index 1 takes a
        // new one.
        String[] items = {"选择本地照片","拍照"};
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    //选择本地照片
                    case CHOOSE_PICTURE:
                        pickPhoto();
                        break;
                    //拍照
                    case TAKE_PICTURE:
                        takePhoto();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    private void takePhoto() {
        // The camera writes into external storage. When it is not mounted, a toast reports that
        // there is no memory card.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            // Inserts an empty image row to get a content URI for the camera to write into. The
            // photo is later read from photoUri, not from the result intent, so photoUri is kept
            // in a field.
            photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, TAKE_PICTURE);
        } else {
            Toast.makeText(getActivity(), "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    private void pickPhoto() {
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setType("image/*");
        /* 使用Intent.ACTION_GET_CONTENT这个Action */
        intent.setAction(Intent.ACTION_GET_CONTENT);
        /* 取得相片后返回本画面 */
        startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
    }

    /**
     * 拍照或选择本地照片返回方法
     * @param requestCode 请求码SELECT_PIC_BY_TACK_PHOTO 拍照
     *                    SELECT_PIC_BY_PICK_PHOTO 选择本地照片
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Works in two passes. The first switch treats the result code as the edited row's
        // position (4 to 11). The second runs only for -1, Activity.RESULT_OK, and dispatches on
        // the request code through the image chain: camera or gallery, then crop, then display and
        // upload. Positions are positive, so an edit result never enters the image branch.
        super.onActivityResult(requestCode, resultCode, data);
        String name;
        switch (resultCode){
            case 4://取实名认证返回值
                // A missing or empty name restores the placeholder 姓名 instead of leaving the row
                // blank.
                name = data.getExtras().getString("result");
                if(name != null){
                    if(!name.equals("")){
                        tvRealName.setText(name);
                    } else {
                        tvRealName.setText("姓名");
                    }
                }else{
                    tvRealName.setText("姓名");
                }
                break;
            case 5://昵称返回值
                tvNickName.setText(data.getExtras().getString("result"));
                break;
            case 6://性别返回值
                tvSex.setText(data.getExtras().getString("result"));
                break;
            case 7://律龄返回值
                tvYears.setText(data.getExtras().getString("result"));
                break;
            case 8://所在组织返回值
                tvOrganization.setText(data.getExtras().getString("result"));
                break;
            case 9://所在城市返回值
                //请求省份名称
                String provinceName = data.getExtras().getString("province");
                //请求城市名称
                String cityName = data.getExtras().getString("city");
                //请求区域名称
                String county = data.getExtras().getString("county");
                // The new address is stored in preferences, shown in the row and sent to the
                // server as field 9, all in one step.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("province",provinceName);
                editor.putString("city",cityName);
                editor.putString("area",county);
                editor.apply();
                tvAddress.setText(provinceName+cityName+county);
                SaveData(9,userId,provinceName,cityName,county);
                break;
            case 11://是否注册律师返回值
                // This local type exists only inside the switch. The type tested below is the
                // field set when an image was tapped.
                String type = data.getExtras().getString("result");
                if (type != null) {
                    switch (type) {
                        //非注册律师
                        case "0":
                            tvUserType.setText("非注册律师");
                            break;
                        //注册律师
                        case "1":
                            tvUserType.setText("注册律师");
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
        if (resultCode == -1) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    if(type==1){
                        // The avatar is cropped to 380 by 380 and the header to width by width; on
                        // a 1080 pixel screen that is 1080 by 1080.
                        startPhotoZoom(photoUri, "head.jpg", 380);
                    }else{
                        startPhotoZoom( photoUri, "background.jpg", width);
                    }
                    break;
                case SELECT_PIC_BY_PICK_PHOTO:
                    if(type==1){
                        // For a gallery pick the source URI comes from the result intent rather
                        // than from photoUri.
                        startPhotoZoom(data.getData(), "head.jpg", 380);
                    }else {
                        startPhotoZoom( data.getData(), "background.jpg", width);
                    }
                    break;
                case CROP_SMALL_PICTURE:
                    // The cropped image is read back from the file written by the crop, and the
                    // intent only has to be present. A null intent shows an error toast instead.
                    if (data != null) {
                        setImageToView();
                    } else {
                        Toast.makeText(getActivity(), "选择图片文件出错", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 裁剪图片方法实现
     */
    protected void startPhotoZoom(Uri uri, String path, int with) {
        // Sends the source URI to the system crop action with a square aspect and a with by with
        // output, written as JPEG to IMAGE_FILE_LOCATION plus path. return-data is false, so the
        // result is read from that file rather than returned as a bitmap. The answer comes back
        // under CROP_SMALL_PICTURE.
        imageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION + path));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", with);
        intent.putExtra("outputY", with);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    /**
     * 裁剪图片方法实现
     */
    protected void startPhotoZoom3(Uri uri) {
        // Same as startPhotoZoom, with the path fixed to background.jpg and the output fixed to a
        // width by width square.
        imageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION + "background.jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", width);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    /**
     * 保存裁剪之后的图片数据
     */
    protected void setImageToView() {
        // Chooses the crop file by type, shows it, and uploads the same path. The file names must
        // match those passed to startPhotoZoom.
        if(type == 1){
            Bitmap photo = BitmapFactory.decodeFile(IMAGE_FILE_LOCATION + "head.jpg", null);
            ivHead.setImageBitmap(photo);
            Upload(IMAGE_FILE_LOCATION + "head.jpg");
        }else{
            Bitmap photo = BitmapFactory.decodeFile(IMAGE_FILE_LOCATION + "background.jpg", null);
            ivTitle.setImageBitmap(photo);
            Upload(IMAGE_FILE_LOCATION + "background.jpg");
        }
    }

    public void Upload(String path)
    {

        // Sends the file to the request_url string resource with one fixed form field, orderId.
        // userId and type go to the HttpConnection constructor, while the upload itself uses the
        // static uploadFile method.
        Map<String, String> params = new HashMap<>();
        params.put("orderId", "11111");
        File m_file = new File(path);
        httpConnection = new HttpConnection(getActivity(), userId, type);
        HttpConnection.uploadFile(getString(R.string.request_url), m_file, params);
    }
}
