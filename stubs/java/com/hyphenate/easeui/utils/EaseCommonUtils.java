// Stand-in for EaseUI's com.hyphenate.easeui.utils.EaseCommonUtils, written from the app's callers.
package com.hyphenate.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseCommonUtils {
    /** The nick's first letter upper-cased, "#" when it does not start with a letter A-Z. */
    public static void setUserInitialLetter(EaseUser user) {
        String nick = user.getNick();
        char first = nick == null || nick.isEmpty() ? '#' : Character.toUpperCase(nick.charAt(0));
        user.setInitialLetter(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
    }

    /** The text a list shows for a message. */
    public static String getMessageDigest(EMMessage message, Context context) {
        return message.getBody().getMessage();
    }
}
