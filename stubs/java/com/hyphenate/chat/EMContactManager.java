// Stand-in for the Hyphenate IM SDK's com.hyphenate.chat.EMContactManager, written from the app's callers.
// Friend requests and friendships live in the app's backend (Systemnotice/Contacts); nothing is kept here, and
// no contact event comes from outside the program, so the listener is never called.
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    EMContactManager() {
    }

    public void setContactListener(EMContactListener listener) {
    }

    public void removeContactListener(EMContactListener listener) {
    }

    public List<String> getBlackListUsernames() {
        return new ArrayList<>();
    }

    /** The request itself is stored by the app's backend; the stand-in has nobody to send it to. */
    public void addContact(String username, String reason) {
    }
}
