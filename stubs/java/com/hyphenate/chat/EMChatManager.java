// Stand-in for the Hyphenate IM SDK's com.hyphenate.chat.EMChatManager, written from the app's callers.
// Keeps, in memory while the program runs, each user's conversations and the messages sent in them; a single-chat
// message sent is also put in the receiver's conversation with the sender, as if delivered. A group's conversation is
// one, shared by every user who opens it. No message comes from outside the program, so message listeners are never
// called and none is kept.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<>();
    private final Map<String, EMConversation> groupConversations = new HashMap<>();

    EMChatManager() {
    }

    private synchronized Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> conversations = conversationsByUser.get(user);
        if (conversations == null) {
            conversations = new LinkedHashMap<>();
            conversationsByUser.put(user, conversations);
        }
        return conversations;
    }

    /** Conversations are held in memory already: nothing to load. */
    public void loadAllConversations() {
    }

    /** The current user's conversations, by conversation id (peer user name or group id). */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(conversationsOf(EMClient.getInstance().getCurrentUser())));
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        Map<String, EMConversation> conversations = conversationsOf(EMClient.getInstance().getCurrentUser());
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            boolean group = type == EMConversation.EMConversationType.GroupChat;
            conversation = group ? groupConversations.get(id) : null;
            if (conversation == null) {
                conversation = new EMConversation(id, type);
                if (group) {
                    groupConversations.put(id, conversation);
                }
            }
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public synchronized void sendMessage(EMMessage message) {
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        getConversation(message.getTo(), group ? EMConversation.EMConversationType.GroupChat
                : EMConversation.EMConversationType.Chat, true).appendMessage(message);
        String from = message.getFrom();
        if (!group && from != null && !from.equals(message.getTo())) {
            Map<String, EMConversation> theirs = conversationsOf(message.getTo());
            EMConversation conversation = theirs.get(from);
            if (conversation == null) {
                conversation = new EMConversation(from, EMConversation.EMConversationType.Chat);
                theirs.put(from, conversation);
            }
            conversation.appendMessage(message);
        }
    }

    public void addMessageListener(EMMessageListener listener) {
    }

    public void removeMessageListener(EMMessageListener listener) {
    }
}
