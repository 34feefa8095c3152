// Stand-in for EaseUI's com.hyphenate.easeui.domain.EaseUser (a contact with a nick and the initial letter it sorts by).
package com.hyphenate.easeui.domain;

public class EaseUser {
    private final String username;
    private String initialLetter;

    public EaseUser(String username) {
        this.username = username;
    }

    /** The stand-in holds no nicknames: the user name. */
    public String getNick() {
        return username;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }
}
