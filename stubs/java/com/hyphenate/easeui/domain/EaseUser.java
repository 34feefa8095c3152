// Stand-in for EaseUI's com.hyphenate.easeui.domain.EaseUser (a contact with a nick and the initial letter it sorts by).
package com.hyphenate.easeui.domain;

public class EaseUser {
    private final String username;
    private String nick;
    private String initialLetter;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick == null ? username : nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }
}
