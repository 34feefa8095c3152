// Stand-in for EaseUI's com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider (the app only names the type
// and returns null for it, so the stand-in's chat shows its plain rows).
package com.hyphenate.easeui.widget.chatrow;

public interface EaseCustomChatRowProvider {
}
