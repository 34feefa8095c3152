/*
 * Feeds reminder alarms straight into AlarmReceiver and checks the notification it posts: the
 * title and text come from the intent extras, and tapping it opens the detail page named by the
 * class extra, which then loads that reminder. Both reminders use the same notification slot, so
 * each check reads the notification just posted.
 */
package com.obvozo.anan.remind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obvozo.anan.AlarmReceiver;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.remind.RemindDetailPage;
import com.obvozo.anan.activity.remind.SealupRemindDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


public class AlarmNotificationTest extends RemindSupport {

    /** The alarm's broadcast as RemindAddPage / SealupRemindAdd set it, delivered to the receiver. */
    private static void ring(int id, String title, String page, String reason) {
        Context context = RuntimeEnvironment.getApplication();
        // The reminder id becomes the action, so alarms for different reminders are distinct
        // intents; page is the simple class name of the detail activity to open.
        Intent alarm = new Intent(context, AlarmReceiver.class).setAction("" + id)
                .putExtra("reason", reason).putExtra("title", title).putExtra("class", page);
        // onReceive is called directly, with no broadcast or alarm manager in between.
        new AlarmReceiver().onReceive(context, alarm);
    }

    /** The notification shown (each one takes the place of the one before). */
    private static Notification shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads notification id 0, the slot each alarm reuses.
        return shadowOf(manager).getNotification(0);
    }

    /** What tapping the notification starts. */
    private static Intent opened(Notification n) {
        // The PendingIntent's saved intent is the activity start a tap would make.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void eachNotificationOpensThePageOfTheReminderItNames() throws Exception {
        int me = signIn("13900000001", "pw");
        // remind and sealup return the stored row, whose RemindId the alarm carries.
        int remindId = remind(me, "2026-12-20T09:30:00", "开庭", "", 0).getInt("RemindId");
        int sealupId = sealup(me, "2026-01-05", "2027-06-30", "张三").getInt("RemindId");

        ring(remindId, "案件提醒", "RemindDetailPage", "开庭");
        Notification remind = shown();
        assertEquals("案件提醒", remind.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("开庭", remind.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent toRemind = opened(remind);
        assertEquals(RemindDetailPage.class.getName(), toRemind.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(RemindDetailPage.class, toRemind).setup().get();
        // The page fills in after an asynchronous load, so the time is awaited; 09:30 and
        // 2026-12-20 are the two halves of the seeded time.
        waitUntil(() -> text(detail.findViewById(R.id.remind_detail_times)).equals("09:30"), "the reminder");
        assertEquals("2026-12-20", text(detail.findViewById(R.id.tv_date)));

        // The same receiver serves seal-ups; the class extra alone sends the tap to
        // SealupRemindDetail.
        ring(sealupId, "查封提醒", "SealupRemindDetail", "[1]续封");
        Notification sealup = shown();
        assertEquals("查封提醒", sealup.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("[1]续封", sealup.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent toSealup = opened(sealup);
        assertEquals(SealupRemindDetail.class.getName(), toSealup.getComponent().getClassName());
        Activity sealupDetail = Robolectric.buildActivity(SealupRemindDetail.class, toSealup).setup().get();
        // The seal-up page shows the proposer seeded as 张三.
        waitUntil(() -> text(sealupDetail.findViewById(R.id.textView_Proposer)).equals("张三"), "the seal-up");
    }
}
