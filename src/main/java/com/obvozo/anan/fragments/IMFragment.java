package com.obvozo.anan.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.letter.ChattingPage;
import com.obvozo.anan.activity.letter.ContactPage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息页：最近的单聊和群聊会话，点击进入聊天；标题右侧进入联系人
 */
public class IMFragment extends Fragment implements View.OnClickListener {
    private ListView listView;
    private TextView tvNothing;
    private List<EMConversation> conversations = new ArrayList<EMConversation>();
    private Map<String, String> names = new HashMap<String, String>();   //会话ID（用户名或群组ID）对应的昵称或群名
    private ConversationAdapter adapter;
    RequestQueue requestQueue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im, container, false);
        requestQueue = Volley.newRequestQueue(getActivity());
        view.findViewById(R.id.title_view_right).setOnClickListener(this);
        tvNothing = (TextView) view.findViewById(R.id.im_conversation_nothing);
        listView = (ListView) view.findViewById(R.id.im_conversation_list);
        listView.setEmptyView(tvNothing);
        adapter = new ConversationAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMConversation conversation = conversations.get(position);
                Intent intent = new Intent(getActivity(), ChattingPage.class);
                intent.putExtra("userId", conversation.conversationId());
                intent.putExtra("chatType", conversation.getType() == EMConversation.EMConversationType.GroupChat ? 2 : 1);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_view_right) {
            startActivity(new Intent(getActivity(), ContactPage.class));
        }
    }

    /**
     * 重新加载会话列表（有消息的会话，最新的在前）
     */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        conversations.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getLastMessage() != null) {
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation lhs, EMConversation rhs) {
                return Long.compare(rhs.getLastMessage().getMsgTime(), lhs.getLastMessage().getMsgTime());
            }
        });
        adapter.notifyDataSetChanged();
        int userId = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("userId", 0);
        if (userId != 0 && !conversations.isEmpty()) {
            getNames(userId);
        }
    }

    //联系人列表中的昵称和群名
    private void getNames(int userId) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.app.example:88/api/Contacts?userID=" + userId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getString("error_code").equals("200")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    names.put(jo.getString("friend"), jo.getString("nickname"));
                                }
                                adapter.notifyDataSetChanged();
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
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        requestQueue.add(stringRequest);
    }

    class ConversationAdapter extends BaseAdapter {
        private Context context;

        ConversationAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_conversation_item, parent, false);
            }
            EMConversation conversation = conversations.get(position);
            String id = conversation.conversationId();
            String name = names.get(id);
            if (name == null) {
                name = id.equals("admin") ? "案案律师助手" : id;
            }
            boolean group = conversation.getType() == EMConversation.EMConversationType.GroupChat;
            ((ImageView) convertView.findViewById(R.id.conversation_head_img))
                    .setImageResource(group ? R.drawable.ease_groups_icon : R.mipmap.default_head);
            ((TextView) convertView.findViewById(R.id.conversation_name)).setText(name);
            ((TextView) convertView.findViewById(R.id.conversation_message))
                    .setText(EaseCommonUtils.getMessageDigest(conversation.getLastMessage(), context));
            int unread = conversation.getUnreadMsgCount();
            TextView tvUnread = (TextView) convertView.findViewById(R.id.conversation_unread);
            tvUnread.setText(String.valueOf(unread));
            tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
