/*
 * Hosts the chat screen by putting a ChatFragment into chatting_container and handing it the
 * launching intent's extras unchanged as its arguments.
 */
package com.obvozo.anan.activity.letter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obvozo.anan.R;
import com.obvozo.anan.fragments.ChatFragment;

/**
 * 聊天页：承载ChatFragment，extras为userId（对方用户名、群组ID或admin）和chatType（1单聊，2群聊）
 */
public class ChattingPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_chatting);
        // On recreation the fragment manager restores the earlier fragment, so adding one only
        // when there is no saved state keeps a single copy.
        if (savedInstanceState == null) {
            ChatFragment chatFragment = new ChatFragment();
            chatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.chatting_container, chatFragment).commit();
        }
    }
}
