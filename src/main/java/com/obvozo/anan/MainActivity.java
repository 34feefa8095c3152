/*
 * Hosts five main tabs as fragments inside one container and switches between them from a bottom
 * radio group. Fragments are added once and all hidden, then shown one at a time, with
 * currentFragment recording the visible one. A stored user id of 0 sends the notes, reminder and
 * IM buttons to the login fragment, while the tool tab is always reachable. Incoming chat messages
 * and contact or group broadcasts both end in refreshUIWithMessage.
 */
package com.obvozo.anan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioGroup;

import com.obvozo.anan.fragments.IMFragment;
import com.obvozo.anan.fragments.LoginFragment;
import com.obvozo.anan.fragments.NoteFragment;
import com.obvozo.anan.fragments.RemindFragment;
import com.obvozo.anan.fragments.ToolFragment;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private RadioGroup radioGroup;
    /**
     * Show relies on a fixed index order: 0 notes, 1 reminders, 2 tools, 3 IM, 4 login.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private Fragment currentFragment;
    /**
     * These five fields are filled only by onAttachFragment, in attach order, and are read when
     * rebuilding the list after a restore.
     */
    private Fragment LoginFragment;
    private Fragment noteFragment;
    private Fragment remindFragment;
    private Fragment toolFragment;
    private IMFragment imFragment;
    private BroadcastReceiver broadcastReceiver;

    private int userId;
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPreferences userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // The user id is read only here, with 0 as the default when nothing is stored. Every tab
        // check treats 0 as logged out.
        userId = userInfo.getInt("userId", 0);
        // On recreation, the saved fragments are reattached during super.onCreate and
        // onAttachFragment stores them. A non-null LoginFragment means all five slots were filled,
        // so those instances are reused rather than duplicated.
        if (savedInstanceState != null && LoginFragment != null) {
            fragments.add(noteFragment);
            fragments.add(remindFragment);
            fragments.add(toolFragment);
            fragments.add(imFragment);
            fragments.add(LoginFragment);
        } else {
            fragments.add(new NoteFragment());
            fragments.add(new RemindFragment());
            fragments.add(new ToolFragment());
            fragments.add(new IMFragment());
            fragments.add(new LoginFragment());
        }

        initWidget();
        setDefaultFragment();
        registerBroadcastReceiver();
    }

    private void initWidget() {
        radioGroup = (RadioGroup) findViewById(R.id.main_menu);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            //逻辑控制
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.main_notes:
                        if (userId != 0) {
                            Show(0);
                        } else {
                            Show(4);
                        }
                        break;
                    case R.id.main_remind:
                        if (userId != 0) {
                            Show(1);
                        } else {
                            Show(4);
                        }
                        // The reminder view is pointed at the current month. Calendar.MONTH is
                        // zero-based, so March reads as 2 and becomes 3.
                        Calendar calendar = Calendar.getInstance();
                        int nowYear = calendar.get(Calendar.YEAR);//获取年
                        int nowMonth = calendar.get(Calendar.MONTH) + 1;//获取月
                        // 未登录时当前显示的是登录页，不是提醒页
                        if (currentFragment instanceof RemindFragment) {
                            RemindFragment rem = (RemindFragment) currentFragment;
                            rem.getSelectMonth(nowYear, nowMonth);
                        }
                        break;
                    case R.id.main_tool:
                        Show(2);
                        break;
                    case R.id.main_im:
                        if (userId != 0) {
                            Show(3);
                            imFragment.refresh();
                        } else {
                            Show(4);
                        }
                        break;
                }
            }
        });
    }

    private void setDefaultFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Only fragments not yet added go into the container, which matters after a restore, when
        // they are already attached. Every fragment is then hidden so that exactly one is shown
        // below.
        int size = fragments.size();
        for (int i = 0; i < size; i++)
            if (!fragments.get(i).isAdded())
                ft.add(R.id.main_content, fragments.get(i));
        for (int i = 0; i < size; i++)
            ft.hide(fragments.get(i));
        if (userId != 0) {
            currentFragment = fragments.get(0);
            ft.show(currentFragment);
        } else {
            currentFragment = fragments.get(4);
            ft.show(currentFragment);
        }
        ft.commit();
    }

    /**
     * Hides the current fragment and shows the one at index i in one transaction, then records it
     * as current. i must be 0 to 4, and callers pick 4 when the user id is 0.
     */
    public void Show(int i) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(currentFragment);
        ft.show(fragments.get(i));
        currentFragment = fragments.get(i);
        ft.commit();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Each attached fragment goes to the first empty field in notes, reminder, tool, IM, login
        // order. The mapping therefore depends on fragments attaching in the order they were
        // added. The IM slot is cast to IMFragment.
        if (noteFragment == null)
            noteFragment = fragment;
        else if (remindFragment == null)
            remindFragment = fragment;
        else if (toolFragment == null)
            toolFragment = fragment;
        else if (imFragment == null)
            imFragment = ((IMFragment) fragment);
        else if (LoginFragment == null)
            LoginFragment = fragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * This chat SDK listener is active between onResume and onStop and handles only new messages.
     * Each message goes to the EaseUI notifier, then the IM list is refreshed.
     */
    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                EaseUI.getInstance().getNotifier().onNewMsg(message);
            }
            refreshUIWithMessage();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {

        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {

        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {

        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {

        }
    };

    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_CONTACT_CHANAGED);
        intentFilter.addAction(Constant.ACTION_GROUP_CHANAGED);
        // The receiver ignores the action and extras, so contact and group changes lead to the
        // same refresh.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshUIWithMessage();
            }
        };
        // Registering with the local manager means only broadcasts sent inside this app reach the
        // receiver. It stays registered until onDestroy.
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    private void refreshUIWithMessage() {
        // The work is posted to the UI thread, so callers on any thread, such as the chat
        // callback, can trigger it. The refresh is skipped unless the IM fragment is the one
        // showing.
        runOnUiThread(new Runnable() {
            public void run() {
                if (currentFragment == imFragment && imFragment != null) {
                    imFragment.refresh();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //注册消息监听
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the listener here pairs with the add in onResume, so messages arriving while
        // the activity is stopped skip this refresh.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();
    }
}
