// Stand-in for EaseUI's com.hyphenate.easeui.model.EaseNotifier. The stand-in SDK receives no messages from
// outside the program, so there is nothing to notify of.
package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMMessage;

public class EaseNotifier {
    public void onNewMsg(EMMessage message) {
    }
}
