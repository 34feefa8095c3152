// Stand-in for the Hyphenate IM SDK's com.hyphenate.chat.EMGroupManager, written from the app's callers.
// Groups live in the app's backend; this keeps only which groups' messages are blocked.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EMGroupManager {
    private final Set<String> blocked = new HashSet<>();

    EMGroupManager() {
    }

    /** Nothing to load: the stand-in holds no group list. */
    public void loadAllGroups() {
    }

    public List<EMGroup> getAllGroups() {
        return new ArrayList<>();
    }

    public synchronized void blockGroupMessage(String groupId) {
        blocked.add(groupId);
    }

    public synchronized void unblockGroupMessage(String groupId) {
        blocked.remove(groupId);
    }
}
