/*
 * Drives the reminder notifications. unlock() sends USER_PRESENT, and the app then stamps reminder
 * times in AppSettings. Once a time has been pushed far enough into the past, the app posts a
 * notification under id 10086. The tests inflate the notification's RemoteViews to read its count,
 * unit, title, summary and count text size, then tap it to check that MainActivity forwards to the
 * matching screen. The AppSettings singleton carries these times between steps, so each step
 * back-dates only the reminder it wants to fire.
 */
package app.master.boostmaster.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.master.boostmaster.Device;
import app.master.boostmaster.R;
import app.master.boostmaster.notification.NotificationHelper;
import app.master.boostmaster.settings.AppSettings;
import app.master.boostmaster.ui.CleanActivity;
import app.master.boostmaster.ui.CpuCoolActivity;
import app.master.boostmaster.ui.MainActivity;
import app.master.boostmaster.ui.MemBoostActivity;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    /**
     * Reminder times are back-dated in whole minutes of milliseconds.
     */
    private static final long MINUTE = 60 * 1000;
    private final Context app = Device.app();
    private final AppSettings settings = AppSettings.getInstance();

    @Test
    public void remindersPostNotificationsThatOpenTheirScreens() throws Exception {
        // 1536 KB is 1.5 MB of junk, later shown as "1.5" with unit "MB".
        Device.file("Download/old.log", 1536 * 1024);
        unlock();
        // The first unlock stamps all three reminder times. until() gives background threads real
        // time until the trash time is set.
        Device.until(() -> settings.getTrashRemindTime() != 0);
        assertTrue(settings.getBoostRemindTime() != 0 && settings.getMemoryRemindTime() != 0);
        // With all times just stamped, 30 seconds of looper time must post nothing.
        Device.idleFor(30000);
        assertNull(posted());

        // Back-dated 91 minutes, the trash reminder is due. junk() unlocks and waits for its
        // notification.
        settings.setTrashRemindTime(System.currentTimeMillis() - 91 * MINUTE);
        Notification junk = junk();
        assertTexts(junk, R.string.notification_detect_trash_desc, "1.5",
                app.getString(R.string.notification_detect_trash_title, "1.5", "MB"), "MB");
        // "1.5" is three characters, which drops the count to 16sp.
        assertEquals(16f, sp(junk), 0.01f);
        assertEquals(CleanActivity.class.getName(), screen(junk));

        // Back-dated 61 minutes, the CPU reminder fires on this unlock.
        settings.setBoostRemindTime(System.currentTimeMillis() - 61 * MINUTE);
        unlock();
        Device.idleFor(30000);
        Notification cpu = posted();
        int temp = Integer.parseInt(text(cpu, R.id.notify_icon_txt));
        // The count here is a temperature, accepted anywhere from 30 to 39.
        assertTrue(temp >= 30 && temp <= 39);
        assertTexts(cpu, R.string.notification_boost_hourly_title, String.valueOf(temp),
                app.getString(R.string.notification_boost_hourly_desc), app.getString(R.string.notification_item_length_suffix));
        assertEquals(CpuCoolActivity.class.getName(), screen(cpu));

        // Back-dated 121 minutes, the memory reminder fires.
        settings.setMemoryRemindTime(System.currentTimeMillis() - 121 * MINUTE);
        unlock();
        Device.idleFor(30000);
        Notification memory = posted();
        int percent = Integer.parseInt(text(memory, R.id.notify_icon_txt));
        // The count is a percentage from 50 to 99, and the summary embeds the same number.
        assertTrue(percent >= 50 && percent <= 99);
        assertTexts(memory, R.string.notification_remind_memory_boost_title, String.valueOf(percent),
                app.getString(R.string.notification_remind_memory_boost_desc, percent), "MB");
        assertEquals(MemBoostActivity.class.getName(), screen(memory));
    }

    /** Sizes of 10 or more lose their decimals; below 1 the number keeps a leading zero. */
    @Test
    public void junkSizeIsRounded() throws Exception {
        // 10 MB reads "10" with no decimals. Two characters keep the count at the full 20sp.
        File junk = Device.file("a.tmp", 10 * 1024 * 1024);
        // A remind time of 1 ms after the epoch lies far in the past, so the reminder is due on
        // the next unlock.
        settings.setTrashRemindTime(1);
        Notification n = junk();
        assertEquals("10", text(n, R.id.notify_icon_txt));
        assertEquals(app.getString(R.string.notification_detect_trash_title, "10", "MB"), text(n, R.id.notify_icon_tips_summary));
        assertEquals(20f, sp(n), 0.01f);

        junk.delete();
        settings.setTrashRemindTime(1);
        n = junk();
        // With the file deleted the size is zero, shown as "0.0" with unit "B".
        assertEquals("0.0", text(n, R.id.notify_icon_txt));
        assertEquals("B", text(n, R.id.last_row_txt_view));

        // A locale whose decimal mark is a comma gets the same number.
        Locale locale = Locale.getDefault();
        // Germany uses a comma as its decimal mark. The count must still read "1.5", so the
        // formatting must not follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            Device.file("a.tmp", 1536 * 1024);
            settings.setTrashRemindTime(1);
            assertEquals("1.5", text(junk(), R.id.notify_icon_txt));
        } finally {
            // Restoring in finally keeps a failed assertion from leaking the German locale into
            // later tests.
            Locale.setDefault(locale);
        }
    }

    /** 3 or 4 characters drop the count to 16sp, 5 or more to 12sp. */
    @Test
    public void longCountsGetSmallerText() {
        // "1023" is four characters, so 16sp. "10240" is five, so 12sp.
        NotificationHelper.showMemBoostNotification(app, "t", "1023", "d", "MB");
        assertEquals(16f, sp(posted()), 0.01f);
        NotificationHelper.showMemBoostNotification(app, "t", "10240", "d", "MB");
        assertEquals(12f, sp(posted()), 0.01f);
        // The comma counts as a character, so "1,024" has five and gets 12sp.
        NotificationHelper.showCleanNotification(app, "t", "d", "1,024", "MB");
        assertEquals(12f, sp(posted()), 0.01f);
    }

    private void unlock() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Runs the main-thread work that the broadcast queued.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Sends the broadcast, then moves the clock a second at a time until the junk notification stands. */
    private Notification junk() throws Exception {
        // Every reminder shares id 10086. Cancelling first stops an earlier notification from
        // passing as the new one.
        nm().cancelAll();
        unlock();
        // The reminder's delay is unknown, so the clock moves one second per pass, with 25 ms of
        // real sleep for background threads. The test fails after 200 passes.
        for (int i = 0; i < 200; i++) {
            Device.idleFor(1000);
            Notification n = posted();
            // Only a notification whose tap intent action ends in ".BOOST_CLEAN" counts as the
            // junk one; others on the shared id are skipped.
            if (n != null && shadowOf(n.contentIntent).getSavedIntent().getAction().endsWith(".BOOST_CLEAN")) {
                return n;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no junk notification");
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification posted() {
        // All kinds share id 10086, so this returns the latest post or null.
        return shadowOf(nm()).getNotification(10086);
    }

    private TextView view(Notification n, int id) {
        // apply() inflates the RemoteViews as a host would. The FrameLayout only serves as the
        // parent for layout params.
        View root = n.contentView.apply(app, new FrameLayout(app));
        return (TextView) root.findViewById(id);
    }

    private String text(Notification n, int id) {
        return view(n, id).getText().toString();
    }

    private float sp(Notification n) {
        // getTextSize is in pixels; dividing by the pixels of 1sp gives sp. For example, 48px at
        // 3px per sp is 16.
        return view(n, R.id.notify_icon_txt).getTextSize()
                / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, app.getResources().getDisplayMetrics());
    }

    private void assertTexts(Notification n, int title, String count, String summary, String unit) {
        assertEquals(app.getString(title), text(n, R.id.notify_icon_tips_title));
        assertEquals(count, text(n, R.id.notify_icon_txt));
        assertEquals(summary, text(n, R.id.notify_icon_tips_summary));
        assertEquals(unit, text(n, R.id.last_row_txt_view));
    }

    /** Taps the notification and returns the screen that MainActivity opens for it. */
    private String screen(Notification n) throws Exception {
        // The PendingIntent starts its activity through the application, so the started intent is
        // read from the application's shadow.
        n.contentIntent.send();
        Intent tap = shadowOf((Application) app).getNextStartedActivity();
        // Every notification opens MainActivity first, whatever its target.
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The target screen is whatever MainActivity started while being set up with the tap
        // intent.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }
}
