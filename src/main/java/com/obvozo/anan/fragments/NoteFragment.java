/*
 * Hosts the notes home screen: a search bar, a title bar with new-note and menu actions, and a tab
 * strip with one NoteTabFragment per case type fetched from the backend. Each onResume calls
 * getTabData, which fetches the type list for the stored userId and passes it to addFragments.
 * addFragments rebuilds the pages when TypeIsChanged finds the list differs from the copy saved
 * under "typeList" or when no pages exist yet, then saves the new list. The popup menu posts
 * NoteEvent sort requests on EventBus or opens the archived and deleted screens. Tab pages call
 * back through MyInterface to hide or show the search bar.
 */
package com.obvozo.anan.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.MyInterface;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.note.ArchivedAty;
import com.obvozo.anan.activity.note.DeletedNote;
import com.obvozo.anan.activity.note.NewNoteAty;
import com.obvozo.anan.activity.note.SearchResultPage;
import com.obvozo.anan.adapter.NoteTabFragmentAdapter;
import com.obvozo.anan.adapter.PopupAdapter;
import com.obvozo.anan.data.CommonTypeData;
import com.obvozo.anan.data.NoteEvent;
import com.obvozo.anan.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteFragment extends BaseFragment implements View.OnClickListener, MyInterface {

    private View view;
    RelativeLayout note_search_layout;
    private TextView tvNewNote, tvTitle, tvFunction;
    private ImageView ivClear;
    private Button btnSearch;
    private ProgressDialog pd;
    private EditText etTheme;
    /**
     * Holds the four menu labels from the note_function array, in the same order as the positions
     * handled in ShowPopup.
     */
    private List<String> popupData = new ArrayList<>();
    private PopupWindow popupWindow;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The list is reused across requests and cleared only on a "200" reply. Any other reply leaves
     * the previous types in place for addFragments.
     */
    private List<CommonTypeData> caseType = new ArrayList<>();
    /**
     * The pager adapter receives this same list, so the code changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private NoteTabFragmentAdapter pagerAdapter;
    /**
     * One Intent object is shared by the new-note and search clicks, so an extra put by one click
     * stays on it for the next.
     */
    Intent intent;
    //排序标志
    private int sort1 = 1;
    private int sort2 = 1;
    RequestQueue requestQueue;
    private int userId;//用户ID

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_notes, container, false);
        //创建请求队列
        requestQueue = Volley.newRequestQueue(getActivity());
        intent = new Intent();
        SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // If no login has stored an id yet, the default 0 is used.
        userId = sp.getInt("userId", 0);
        String[] note_function = getActivity().getResources().getStringArray(R.array.note_function);
        // Clearing first stops a re-created view from doubling the menu. Indices 0 to 3 are read,
        // so the array must hold at least four items.
        popupData.clear();
        popupData.add(note_function[0]);
        popupData.add(note_function[1]);
        popupData.add(note_function[2]);
        popupData.add(note_function[3]);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The widgets are wired here, after onCreateView has inflated the view they are looked up
        // in.
        initWidget();
    }

    private void initWidget() {
        note_search_layout = view.findViewById(R.id.note_search_layout);
        tvNewNote = view.findViewById(R.id.title_view_left);
        tvTitle = view.findViewById(R.id.title_view_text_center);
        tvFunction = view.findViewById(R.id.title_view_right);
        //设置字体的粗细
        tvFunction.getPaint().setFakeBoldText(true);
        btnSearch = view.findViewById(R.id.note_search_btn);
        etTheme = view.findViewById(R.id.note_search_et);
        ivClear = view.findViewById(R.id.note_search_clear);
        //Tablayout
        tabLayout = view.findViewById(R.id.note_tab);
        viewPager = view.findViewById(R.id.note_viewpager);

        setTitle("＋", "律师笔记、律师专属", "···");
        tvNewNote.setOnClickListener(this);
        tvFunction.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        etTheme.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search button is enabled and the clear icon shown only while the text is
                // non-empty. Clearing the text disables the button and hides the icon again.
                boolean enable = s.length() > 0;
                if (enable) {
                    btnSearch.setEnabled(true);
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    btnSearch.setEnabled(false);
                    ivClear.setVisibility(View.GONE);
                }
            }
        });
        //Fragments
        pagerAdapter = new NoteTabFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        //设定TabLayout和Viewpager关联
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                tab.getPosition();
            }
        });


    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The type list is fetched again on every resume, so coming back from another screen picks
        // up added or renamed types.
        getTabData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the tag set in getTabData, so only this fragment's requests are cancelled.
        requestQueue.cancelAll(this);
    }

    //主页标签
    public void getTabData() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.lawnotes.example:88/api/CaseType?UserId=" + userId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //JSON数据转换
                        try {
                            String state = new JSONObject(response).getString("error_code");
                            if (state.equals("200")) {
                                //清除已有数据
                                caseType.clear();
                                //获取JSON数组
                                JSONArray arr = new JSONObject(response).getJSONArray("result");
                                int arrno = arr.length();
                                for (int i = 0; i < arrno; i++) {
                                    JSONObject js;
                                    js = (JSONObject) arr.get(i);
                                    CommonTypeData type = new CommonTypeData();
                                    type.setTypeId(js.getString("TypeId"));
                                    type.setTypeName(js.getString("TypeName"));
                                    caseType.add(type);
                                }
                            }
                            // The call is made even when the code is not "200", so the previous
                            // list is passed and compared again.
                            addFragments(caseType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        //把请求添加进请求队列中
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);
    }

    //添加fragments视图
    public void addFragments(List<CommonTypeData> caseType) {
        // Rebuilds every page when the names differ from the saved list. For example, saved names
        // A, B and new names A, C differ at index 1, so two new pages replace the old ones.
        if (TypeIsChanged(caseType)) {
            fragments.clear();
            for (int i = 0; i < caseType.size(); i++) {
                NoteTabFragment fragment = NoteTabFragment.newInstance(caseType.get(i).getTypeName());
                fragment.setMyInterface(this);
                fragments.add(fragment);
            }
            pagerAdapter.notifyDataSetChanged();
            //绑定fragment到viewpager中
            viewPager.setOffscreenPageLimit(fragments.size());
            // Tabs are regenerated from the adapter's pages, and scrollable mode lets many types
            // fit in the strip.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        //首次添加fragments
        if (fragments.size() == 0) {
            for (int i = 0; i < caseType.size(); i++) {
                NoteTabFragment fragment = NoteTabFragment.newInstance(caseType.get(i).getTypeName());
                fragment.setMyInterface(this);
                fragments.add(fragment);
            }
            pagerAdapter.notifyDataSetChanged();
            //绑定fragment到viewpager中
            viewPager.setOffscreenPageLimit(fragments.size());
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // The list is saved after each reply and becomes the baseline for the next TypeIsChanged
        // check.
        SharedPreUtils.setDataList(getActivity(), "typeList", caseType);
    }

    //判断标签组是否变化
    public boolean TypeIsChanged(List<CommonTypeData> caseType) {
        List<CommonTypeData> list = SharedPreUtils.getDataList(getActivity(), "typeList");
        // If either list is null or empty, the result is treated as changed. For example, with no
        // saved list yet it returns true.
        if (list != null && list.size() != 0 && caseType != null && caseType.size() != 0) {
            if (caseType.size() != list.size()) {
                return true;
            } else {
                // Types are compared by name and position only. TypeId is ignored, and a reordered
                // list such as B, A against A, B counts as changed.
                for (int i = 0; i < list.size(); i++) {
                    if (!caseType.get(i).getTypeName().equals(list.get(i).getTypeName())) {
                        return true;
                    }
                }
                return false;
            }
        } else {
            return true;
        }
    }

    //更换状态栏显示内容
    public void setTitle(String left, String center, String right) {
        tvNewNote.setText(left);
        tvTitle.setText(center);
        tvFunction.setText(right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_view_left://新建笔记
                // Request code 1 marks a return from the new-note screen; onActivityResult uses it
                // to refetch the tabs.
                intent.putExtra("item", 1);
                intent.setClass(getActivity(), NewNoteAty.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.note_search_btn:
                intent.setClass(getActivity(), SearchResultPage.class);
                // The search screen receives the current search box text as "theme".
                intent.putExtra("theme", etTheme.getText().toString());
                startActivity(intent);
                break;
            case R.id.title_view_right:
                ShowPopup();
                break;
            case R.id.note_search_clear://清除搜索关键字
                etTheme.getText().clear();
                ivClear.setVisibility(View.GONE);
                break;
        }
    }

    //弹出菜单
    private void ShowPopup() {
        // A second tap on the menu button while the popup is showing closes it instead of opening
        // another.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            return;
        }
        //否则，新建并显示popup菜单
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window, null, false);
        ListView lvMenu = popupView.findViewById(R.id.lv_popup);
        lvMenu.setAdapter(new PopupAdapter(getActivity(), popupData));
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
                // Positions follow popupData: 0 is sort by name, 1 is sort by time, 2 opens the
                // archived screen, and 3 opens the deleted screen.
                switch (positon) {//0按名称排序，1按时间排序，2已归档，3已删除
                    case 0:
                        // The event carries the current flag, and only then is the flag toggled,
                        // so the next tap sends the opposite direction.
                        EventBus.getDefault().post(new NoteEvent(sort1, "name"));
                        sort1 = changeInt(sort1);
                        break;
                    case 1:
                        EventBus.getDefault().post(new NoteEvent(sort2, "time"));
                        sort2 = changeInt(sort2);
                        break;
                    case 2://进入已归档
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ArchivedAty.class);
                        // Request code 100 is used for both the archived and deleted screens.
                        // onActivityResult posts the refresh event for it without refetching tabs.
                        startActivityForResult(intent, 100);
                        break;
                    case 3:
                        Intent intent1 = new Intent();
                        intent1.setClass(getActivity(), DeletedNote.class);
                        startActivityForResult(intent1, 100);
                        break;
                }
                //消失菜单界面
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        popupWindow = new PopupWindow(popupView);
        // The width is fixed at 400 pixels, while the height follows the list.
        popupWindow.setWidth(400);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // 触摸菜单内容时关闭菜单
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //再次点击后消失
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return true;
            }
        });
        //设置popupwindow显示位置
        popupWindow.showAsDropDown(tvFunction, 0, 1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the new-note screen reruns onResume, which fetches the tab list
        // again.
        if (requestCode == 1) {
            onResume();
            viewPager.refreshDrawableState();
        }
        //新建、撤回或恢复笔记后刷新各标签列表
        EventBus.getDefault().post(new NoteEvent(0, "time"));
    }

    //向上滑动部分消失
    @Override
    public void onPageUp() {
        // Called by a tab page through MyInterface when its list scrolls up, to hide the search
        // bar.
        note_search_layout.setVisibility(View.GONE);
    }

    //向下滑动部分显示
    @Override
    public void onPageDown() {
        // Called by a tab page when its list scrolls down, to show the search bar again.
        note_search_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Maps 0 to 1 and any other value to 0. For example, 1 becomes 0, and 5 also becomes 0.
     */
    public int changeInt(int sort1) {
        if (sort1 == 0) return 1;
        else return 0;
    }
}
