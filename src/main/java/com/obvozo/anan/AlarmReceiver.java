/*
 * Turns a reminder alarm broadcast into a system notification. The title, body and target screen
 * come from the intent's extras. Tapping the notification opens either the general reminder detail
 * screen or the sealup reminder detail screen, and the alarm's action is carried along.
 */
package com.obvozo.anan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvozo.anan.activity.remind.RemindDetailPage;
import com.obvozo.anan.activity.remind.SealupRemindDetail;

//收到提醒后发出通知
public class AlarmReceiver extends BroadcastReceiver {
    String TAG = "wssmax";
    int count=0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String str = intent.getStringExtra("title");
        // An empty title extra falls back to a fixed generic case-reminder title.
        if (str.isEmpty()) {
            str = "案件提醒";
        }
        String title = str;
        String content = intent.getStringExtra("reason");
        String why = intent.getStringExtra("class");
        Log.d(TAG, "onReceive: "+why);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setContentTitle(title).setContentText(content)
                .setTicker("有新的提醒")//通知首次出现在通知栏，带上升动画效果的
                .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                .setPriority(Notification.PRIORITY_DEFAULT)//设置该通知优先级
                .setAutoCancel(true)//设置这个标志当用户单击面板就可以让通知将自动取消
                .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setDefaults(Notification.DEFAULT_ALL)//向通知添加声音、闪灯和振动效果的最简单、最一致的方式是使用当前的用户默认设置，使用defaults属性，可以组合
                .setSmallIcon(R.mipmap.logo);//设置通知小ICON

        // The general reminder detail is the default target. Only a class extra exactly equal to
        // "SealupRemindDetail" switches to the sealup detail screen.
        Intent intent1 = new Intent(context, RemindDetailPage.class);

        if (why.equals("SealupRemindDetail")) {
            intent1 = new Intent(context, SealupRemindDetail.class);
            Log.d(TAG, "onReceive: Sealup");
        }
        // Copying the broadcast's action onto the launch intent hands the same value to the detail
        // screen. PendingIntent matching compares actions, so alarms with different actions get
        // distinct pending intents despite the shared request code 0.
        intent1.setAction(action);
        PendingIntent intent2 = PendingIntent.getActivity(context, 0, intent1, 0);
        mBuilder.setContentIntent(intent2);
        // Because the notification id is always 0, each new reminder replaces the previous
        // notification instead of stacking.
        notificationManager.notify(0, mBuilder.build());
    }
}
