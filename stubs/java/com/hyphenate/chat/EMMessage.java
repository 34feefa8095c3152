// Stand-in for the Hyphenate IM SDK's com.hyphenate.chat.EMMessage: a text message with string attributes.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * Only string attributes are held, where the SDK also takes ints, booleans and more, and getBody
 * is typed as the text body.
 */
public class EMMessage {
    public enum ChatType { Chat, GroupChat }

    private final String from;
    private final String to;
    private final String text;
    private ChatType chatType = ChatType.Chat;
    private final Map<String, String> attributes = new HashMap<>();

    private EMMessage(String from, String to, String text) {
        this.from = from;
        this.to = to;
        this.text = text;
    }

    /** A text message from the current user to a user name or group id. */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), username, content);
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : value;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public EMTextMessageBody getBody() {
        return new EMTextMessageBody(text);
    }
}
