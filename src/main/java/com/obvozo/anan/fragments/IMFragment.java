/*
 * Lists the chat conversations that have at least one message and opens a chat when one is tapped.
 * The fragment and ConversationAdapter share the same conversations list, so refresh clears and
 * refills it from the chat manager and then notifies the adapter. onResume refreshes only while
 * the fragment is not hidden. A tap passes the conversation id and a chat type to ChattingPage.
 * refresh uses adapter, so it can only run after onCreateView has created the adapter.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.letter.ChattingPage;
import com.obvozo.anan.activity.letter.ContactPage;
import com.obvozo.anan.adapter.BaseCommonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页：有消息的单聊和群聊会话，点击进入聊天；标题右侧进入联系人
 */
public class IMFragment extends Fragment implements View.OnClickListener {
    /**
     * The list is changed in place and never replaced, because the adapter keeps a reference to
     * this same list.
     */
    private List<EMConversation> conversations = new ArrayList<EMConversation>();
    private ConversationAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im, container, false);
        view.findViewById(R.id.title_view_right).setOnClickListener(this);
        ListView listView = (ListView) view.findViewById(R.id.im_conversation_list);
        adapter = new ConversationAdapter(getActivity(), conversations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMConversation conversation = conversations.get(position);
                Intent intent = new Intent(getActivity(), ChattingPage.class);
                intent.putExtra("userId", conversation.conversationId());
                // Group conversations are sent as chatType 2, and every other conversation type is
                // sent as 1.
                intent.putExtra("chatType", conversation.getType() == EMConversation.EMConversationType.GroupChat ? 2 : 1);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips the reload here, so its list keeps the contents from the last
        // refresh.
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
     * 重新加载会话列表（有消息的会话）
     */
    public void refresh() {
        conversations.clear();
        // The order follows the chat manager's map values, not the time of the last message.
        // Conversations without a last message are left out.
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getLastMessage() != null) {
                conversations.add(conversation);
            }
        }
        adapter.notifyDataSetChanged();
    }

    class ConversationAdapter extends BaseCommonAdapter<EMConversation> {

        ConversationAdapter(Context context, List<EMConversation> conversations) {
            super(context, conversations);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_conversation_item, parent, false);
            }
            // The name line shows the raw conversation id, and the second line shows the SDK's
            // text digest of the last message.
            EMConversation conversation = getItem(position);
            ((TextView) convertView.findViewById(R.id.conversation_name)).setText(conversation.conversationId());
            ((TextView) convertView.findViewById(R.id.conversation_message))
                    .setText(EaseCommonUtils.getMessageDigest(conversation.getLastMessage(), mContext));
            return convertView;
        }
    }
}
