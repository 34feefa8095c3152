// Stand-in for the Hyphenate IM SDK's com.hyphenate.chat.EMGroupManager, written from the app's callers.
// Groups live in the app's backend; no group message comes from outside the program, so there is none to block.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
    EMGroupManager() {
    }

    /** Nothing to load: the stand-in holds no group list. */
    public void loadAllGroups() {
    }

    public List<EMGroup> getAllGroups() {
        return new ArrayList<>();
    }

    public void blockGroupMessage(String groupId) {
    }

    public void unblockGroupMessage(String groupId) {
    }
}
