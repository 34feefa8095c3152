// Stand-in for the Hyphenate IM SDK's com.hyphenate.chat.EMGroup (ContactPage only names the type).
package com.hyphenate.chat;

public class EMGroup {
}
