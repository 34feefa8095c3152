/*
 * Shows the signed-in user's contacts screen. On creation it reads the stored user ID, fetches the
 * contact list with Volley and splits the entries by their type field into a friend list and a
 * group list. Each list is shown in a ListView sized to its children. A chat-SDK contact listener
 * posts MSG_TOAST to mHandler on every friend event, and the handler then reveals the
 * new-application marker; opening the application page hides it again. Other taps open the
 * assistant chat, a member search page or a province selection page, or close the screen.
 * onDestroy unregisters the listener, drops pending handler messages and stops the request queue
 * before calling super.
 */
package com.obvozo.anan.activity.letter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.SelectProvince;
import com.obvozo.anan.adapter.ContactAdapter;
import com.obvozo.anan.data.ContactData;
import com.obvozo.anan.utils.ListViewUtils;
import com.hyphenate.EMContactListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseContactList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactPage extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate and stopped in onDestroy; getContactData queues its single GET request
     * here.
     */
    RequestQueue requestQueue;
    ListViewUtils listViewUtils;
    private TextView tvBack;
    private TextView tvTitle;
    private EditText etSearch;
    private Button btnSearch;
    /**
     * Read from the userInfo preferences, and 0 when nothing is stored; the value still goes into
     * the request URL either way.
     */
    private int userId;
    private ImageView ivClear;
    private RelativeLayout rlSearch;
    private LinearLayout layoutAssistant;
    private LinearLayout layoutApplication;
    private TextView tvNewApplication;
    private ListView groupList;
    private ListView friendList;
    private TextView tvNoGroup;
    /**
     * One Intent shared by the onClick branches; each branch changes its target class and puts
     * extras before starting it, so extras put by an earlier click stay on it.
     */
    Intent intent;
    /**
     * Holds entries whose type is 0, in server order; its indexes match friendList rows, so
     * mItemClickListener looks entries up by row position.
     */
    private List<ContactData> contactData=new ArrayList<ContactData>();
    /**
     * Holds entries of every other type, in server order; groupList rows index into it the same
     * way.
     */
    private List<ContactData> groupData=new ArrayList<ContactData>();
    /**
     * Read by getContactList under its own lock; while it is null, getContactList leaves
     * contactList empty.
     */
    private Map<String, EaseUser> contactsMap;
    ContactAdapter contactAdapter;
    protected List<EaseUser> contactList;
    protected List<EMGroup> grouplist;
    EaseContactList contactListLayout;
    /**
     * The only message code mHandler acts on; all five contact callbacks send it.
     */
    private static final int MSG_TOAST = 100;
    private EMContactListener contactListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        grouplist = EMClient.getInstance().groupManager().getAllGroups();
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        userId = sharedPreferences.getInt("userId", 0);
        intent = new Intent();
        requestQueue = Volley.newRequestQueue(this);
        // initWidget must run before getContactData, because the response callback sets adapters
        // on groupList and friendList, which are only assigned in initWidget.
        initWidget();
        getContactData();
        //设置好友监听，被加为好友、好友删除、好友同意等
        contactListener = new EMContactListener() {
            @Override
            public void onContactAdded(String s) {
                Message.obtain(mHandler, MSG_TOAST).sendToTarget();
            }

            @Override
            public void onContactDeleted(String s) {
                Message.obtain(mHandler, MSG_TOAST).sendToTarget();
            }

            @Override
            public void onContactInvited(String s, String s1) {
                // Same effect as the other callbacks: the message is built without a target and
                // then sent through mHandler.
                Message msg = Message.obtain();
                msg.what = MSG_TOAST;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFriendRequestAccepted(String s) {
                Message.obtain(mHandler, MSG_TOAST).sendToTarget();
            }

            @Override
            public void onFriendRequestDeclined(String s) {
                Message.obtain(mHandler, MSG_TOAST).sendToTarget();
            }
        };
        // onDestroy removes this same listener instance, so the reference is kept in a field.
        EMClient.getInstance().contactManager().setContactListener(contactListener);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops new SDK callbacks; removeCallbacksAndMessages(null) then drops
        // every queued MSG_TOAST, so none reaches handleMessage after the views are gone.
        EMClient.getInstance().contactManager().removeContactListener(contactListener);
        mHandler.removeCallbacksAndMessages(null);
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Binds the views, routes clicks to onClick and sets up the search-box and list listeners; it
     * also builds contactListLayout from contactList.
     */
    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.note_detail_title_view_left);
        tvTitle = (TextView) findViewById(R.id.note_detail_title_view_center);
        etSearch = (EditText) findViewById(R.id.contact_search_et);
        btnSearch = (Button) findViewById(R.id.contact_search_btn);
        ivClear = (ImageView) findViewById(R.id.contact_search_clear);
        rlSearch = (RelativeLayout) findViewById(R.id.contact_area_search_layout);
        layoutAssistant = (LinearLayout) findViewById(R.id.contact_assistant_layout);
        layoutApplication = (LinearLayout) findViewById(R.id.contact_application_layout);
        tvNewApplication = (TextView) findViewById(R.id.contact_new_application);
        tvNoGroup = (TextView) findViewById(R.id.contact_no_group);
        groupList = (ListView) findViewById(R.id.contact_group_list);
        friendList = (ListView) findViewById(R.id.contact_friends_list);
        tvTitle.setText("联系人");
        //添加监听
        tvBack.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        rlSearch.setOnClickListener(this);
        layoutAssistant.setOnClickListener(this);
        layoutApplication.setOnClickListener(this);
        //发现没有群组的时候显示暂无群组
        groupList.setEmptyView(tvNoGroup);
        //监听搜索框变化时间
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text enables the search button and shows the clear icon; text
                // cleared to empty disables the button and hides the icon again.
                if (editable.length() > 0) {
                    btnSearch.setEnabled(true);
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    btnSearch.setEnabled(false);
                    ivClear.setVisibility(View.GONE);
                }
            }
        });
        friendList.setOnItemClickListener(mItemClickListener);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {               //列表点击进去的事件处理

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                // A tapped group row opens ChattingPage as chat type 2, passing that group entry's
                // friend field as userId; position indexes groupData, which backs this list's
                // adapter.
                Intent intent=new Intent(ContactPage.this, ChattingPage.class);
                intent.putExtra("chatType", 2);
                intent.putExtra("userId",groupData.get(position).getFriend());
                startActivity(intent);
            }
        });
        contactListLayout = (EaseContactList) findViewById(R.id.contact_friend_list);
        contactList = new ArrayList<EaseUser>();
        getContactList();
        // getContactList fills contactList before init receives it; refresh then redraws the list
        // from it.
        contactListLayout.init(contactList);
        //刷新好友列表
        contactListLayout.refresh();
    }

    //事件监听
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contact_application_layout:   //点击好友申请时，进入好友申请页
                // Hides the marker that mHandler shows on contact events, before opening the
                // application page.
                tvNewApplication.setVisibility(View.GONE);
                intent.setClass(this, ApplicationPage.class);
                startActivity(intent);
                break;
            case R.id.contact_area_search_layout:   //点击搜索
                // Extras position 9 and modal 3 are passed unchanged to SelectProvince.
                intent.putExtra("position", 9);
                intent.putExtra("modal", 3);
                intent.setClass(this, SelectProvince.class);
                startActivity(intent);
                break;
            case R.id.contact_assistant_layout:     //点击助理，进入聊天页面
                intent.setClass(this, ChattingPage.class);
                intent.putExtra("userId","admin");
                startActivity(intent);
                break;
            case R.id.contact_search_btn:
                intent.setClass(this, MemberListPage.class);
                intent.putExtra("pageType", 2);                         //搜索列表模式
                // The watcher enables this button only while the text is non-empty, so the search
                // theme passed on has at least one character.
                intent.putExtra("theme", etSearch.getText().toString()); //搜索内容传递
                startActivity(intent);
                break;
            case R.id.contact_search_clear:
                // Clearing the text also fires the watcher, which disables the search button; the
                // icon is hidden here directly as well.
                etSearch.getText().clear();
                ivClear.setVisibility(View.GONE);
                break;
            case R.id.note_detail_title_view_left:
                finish();
                break;
        }
    }

    /**
     * 获取联系人列表，并过滤掉黑名单和排序
     */
    protected void getContactList() {
        // Cleared first, so a repeated call rebuilds the list instead of appending duplicates.
        contactList.clear();
        if(contactsMap == null){
            return;
        }
        // Iterates while holding the map's own lock, so other code that also locks the map cannot
        // change it during the loop.
        synchronized (contactsMap) {
            Iterator<Map.Entry<String, EaseUser>> iterator = contactsMap.entrySet().iterator();
            List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
            while (iterator.hasNext()) {
                Map.Entry<String, EaseUser> entry = iterator.next();
                // 排除黑名单里的联系人
                if (!entry.getKey().equals("item_new_friends")
                        && !entry.getKey().equals("item_groups")
                        && !entry.getKey().equals("item_chatroom")
                        && !entry.getKey().equals("item_robots")
                        && !blackList.contains(entry.getKey())) {
                    EaseUser user = entry.getValue();
                    EaseCommonUtils.setUserInitialLetter(user);
                    contactList.add(user);
                }
            }
        }

        // 排序
        Collections.sort(contactList, new Comparator<EaseUser>() {

            @Override
            public int compare(EaseUser lhs, EaseUser rhs) {
                // Same initial: ordered by nickname. Different initials: "#" always sorts last,
                // otherwise initials compare as strings. Example: initials B, #, A sort to A, B,
                // #; nicknames Amy and Alex under A sort Alex first.
                if(lhs.getInitialLetter().equals(rhs.getInitialLetter())){
                    return lhs.getNick().compareTo(rhs.getNick());
                 }else{
                    if("#".equals(lhs.getInitialLetter())){
                        return 1;
                    }else if("#".equals(rhs.getInitialLetter())){
                        return -1;
                    }
                    return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                }

            }
        });
    }

    //Volley 获取好友和群组信息，并创建UI
    public void getContactData() {
        // GET on the Contacts endpoint with userId as the query parameter; the response is handled
        // on Volley's delivery thread, which updates the lists.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.app.example:88/api/Contacts?userID=" + userId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The code is compared as text, so only a value reading 200 goes on;
                            // any other code leaves both lists and adapters unchanged.
                            String error_code = jsonObject.getString("error_code");
                            if (error_code.equals("200")) {
                                jsonObject = new JSONObject(s);
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                int count = jsonArray.length();
                                // A missing key throws JSONException, caught below; entries parsed
                                // before it stay in the lists, but no adapter is set.
                                for(int i=0;i<count;i++) {
                                    JSONObject jo = (JSONObject) jsonArray.get(i);
                                    ContactData cd = new ContactData();
                                    cd.setContactid(jo.getInt("contactid"));
                                    cd.setFriend(jo.getString("friend"));
                                    cd.setNickname(jo.getString("nickname"));
                                    cd.setHead(jo.getString("head"));
                                    cd.setOwner(jo.getString("owner"));
                                    cd.setType(jo.getInt("type"));
                                    // Type 0 goes to the friend list and any other value goes to
                                    // the group list.
                                    if(jo.getInt("type")==0)
                                        contactData.add(cd);
                                    else
                                        groupData.add(cd);
                                }
                                // Created on the first successful response and reused afterwards.
                                if (listViewUtils == null)
                                    listViewUtils = new ListViewUtils();
                                // contactAdapter is reassigned below, so it ends up pointing at
                                // the friend adapter; the group adapter stays reachable only
                                // through groupList.
                                contactAdapter = new ContactAdapter(ContactPage.this, groupData);
                                groupList.setAdapter(contactAdapter);
                                // Called after setAdapter, since the height is worked out from the
                                // adapter that was just set.
                                listViewUtils.setListViewHeightBasedOnChildren(groupList);
                                contactAdapter = new ContactAdapter(ContactPage.this, contactData);
                                friendList.setAdapter(contactAdapter);
                                listViewUtils.setListViewHeightBasedOnChildren(friendList);
                            }
                        } catch (JSONException e) {
                            // Parse errors are only printed, and no message is shown to the user.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are only printed; with no adapter set, groupList shows tvNoGroup
                // as its empty view.
                volleyError.printStackTrace();
            }
        });
        requestQueue.add(stringRequest);
    }
    //刷新好友列表提示
    android.os.Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other message code is ignored.
            switch (msg.what) {
                case MSG_TOAST:
                    tvNewApplication.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A tapped friend row opens LawyerIntroductionPage with that contact's friend field as
     * friendId and type 2; position indexes contactData.
     */
    AdapterView.OnItemClickListener mItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(ContactPage.this, LawyerIntroductionPage.class);
            intent.putExtra("friendId", contactData.get(position).getFriend());
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    };

    //保存邀请请求对象（好友和好友回复）
    class InviteInfo {
        /**
         * Holds the name and reason of one invitation or reply.
         */
        String strReason;
        String strName;

        /**
         * The constructor takes the name first and then the reason, the reverse of the field
         * declaration order.
         */
        public InviteInfo(String strName, String strReason) {
            this.strName = strName;
            this.strReason = strReason;
        }
    }
}
