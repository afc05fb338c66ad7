/*
 * Handles a broadcast by starting a trash scan when the last scan is at least five minutes old,
 * and by scheduling an hourly boost reminder and a two-hourly memory reminder. The receiver is
 * also the scan listener: when the scan finishes with a non-empty report, onScanFinish formats the
 * total size and passes it to remindTrashSize, which shows a cleanup notification once ninety
 * minutes have passed since the last one. Each reminder keeps its own timestamp in AppSettings,
 * and a zero timestamp is only initialised, so the first broadcast never notifies. The Context
 * from onReceive is kept in a field because the scan callbacks receive none.
 */
package app.master.boostmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.master.boostmaster.R;
import app.master.boostmaster.notification.NotificationHelper;
import app.master.boostmaster.settings.AppSettings;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.trash.ITrashScanListener;
import master.app.libcleaner.trash.TrashHandler;
import master.app.libcleaner.trash.TrashManager;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.utils.StringUtils;

public class NotificationReceiver extends BroadcastReceiver implements ITrashScanListener {
    private static final String TAG = NotificationReceiver.class.getSimpleName();
    private TrashManager trashManager;
    private TrashHandler trashHandler;
    protected boolean includeSystem = false;
    /**
     * Formatted size text such as "12.5MB", written in onScanFinish and read later in
     * remindTrashSize.
     */
    private String totalSize;
    /**
     * Stays false in the shown code; it selects which scan finish is handled and is passed to
     * getSize.
     */
    private boolean sizeFlag = false;
    /**
     * Set as a side effect of stripSizeUnit, so it is only valid after that call.
     */
    private String unit = "B";
    /**
     * Kept so onScanFinish, which has no Context parameter, can pass one to remindTrashSize.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        long lastScanTime = AppSettings.getInstance().getLastScanTime();
        // Only a scan older than five minutes (300000 ms) triggers a new one; the scan reports
        // back through this object's listener methods.
        if (System.currentTimeMillis() - lastScanTime >= 5 * 60 * 1000) {
            trashManager = TrashManager.getInstance(context);
            trashHandler = trashManager.scan(this, false, includeSystem);
        }

        remindBoostHourly(context);
        remindMemoryBoost(context);
    }

    private void remindMemoryBoost(final Context context) {
        // A zero timestamp means no reminder yet: it is only stamped now, so the first
        // notification can come two hours later.
        if (AppSettings.getInstance().getMemoryRemindTime() == 0) {
            AppSettings.getInstance().setMemoryRemindTime(System.currentTimeMillis());
        } else {
            if (System.currentTimeMillis() - AppSettings.getInstance().getMemoryRemindTime() > 2 * 60 * 60 * 1000) {
                // Random percentage from 50 to 99, since the cast truncates 50 plus a value in [0,
                // 50).
                final int memoryPercent = (int) (50 + Math.random() * 50);
                // Random delay of 0 to 29 seconds before the notification is shown.
                final int randomInterval = (int) (Math.random() * 30);
                ThreadPool.postOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String desc = String.format(context.getString(R.string.notification_remind_memory_boost_desc), memoryPercent);
                        NotificationHelper.showMemBoostNotification(context, context.getString(R.string.notification_remind_memory_boost_title), String.valueOf(memoryPercent), desc, "MB");
                        // The timestamp is only refreshed once the notification is shown, not when
                        // it is scheduled.
                        AppSettings.getInstance().setMemoryRemindTime(System.currentTimeMillis());
                    }
                }, randomInterval * 1000);
            }
        }
    }

    private void remindBoostHourly(Context context) {
        if (AppSettings.getInstance().getBoostRemindTime() == 0) {
            AppSettings.getInstance().setBoostRemindTime(System.currentTimeMillis());
        } else {
            // Same pattern as the memory reminder, with a one-hour (3600000 ms) interval.
            if (System.currentTimeMillis() - AppSettings.getInstance().getBoostRemindTime() > 60 * 60 * 1000) {

                final int randomInterval = (int) (Math.random() * 30);
                ThreadPool.postOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Random value from 30 to 39, shown with the length-suffix string.
                        int temp = (int) (30 + Math.random() * 10);
                        NotificationHelper.showCpuCoolNotification(context, context.getString(R.string.notification_boost_hourly_title), context.getString(R.string.notification_boost_hourly_desc), String.valueOf(temp), context.getString(R.string.notification_item_length_suffix));
                        AppSettings.getInstance().setBoostRemindTime(System.currentTimeMillis());
                    }
                }, randomInterval * 1000);
            }
        }
    }

    private void remindTrashSize(final Context context) {
        if (AppSettings.getInstance().getTrashRemindTime() == 0) {
            AppSettings.getInstance().setTrashRemindTime(System.currentTimeMillis());
        } else {
            // Cleanup reminders need more than 90 minutes (5400000 ms) since the last one.
            if (System.currentTimeMillis() - AppSettings.getInstance().getTrashRemindTime() > 90 * 60 * 1000) {
                ThreadPool.runOnPool(new Runnable() {
                    @Override
                    public void run() {
                        ThreadPool.postOnUiDelayed(new Runnable() {
                            @Override
                            public void run() {
                                StringBuffer stringBuffer = new StringBuffer();
                                // Also sets unit; for "12.5MB" this leaves "12.5" and unit "MB".
                                String totalNum = stripSizeUnit(totalSize);
                                if (!TextUtils.isEmpty(totalNum)) {
                                    int length = totalNum.length();
                                    for (int i = 0; i < length; i++) {
                                        // Keeps digits and '.' only, so spaces or other characters
                                        // left by the size formatter are dropped before parsing.
                                        if ((totalNum.charAt(i) >= '0' && totalNum.charAt(i) <= ':') || totalNum.charAt(i) == '.') {
                                            stringBuffer.append(totalNum.charAt(i));
                                        }
                                    }
                                    String result = stringBuffer.toString();
                                    // Values of 10 or more are shown as whole numbers, e.g. 123.45
                                    // becomes "123". Smaller values keep one decimal, e.g. 3.27
                                    // becomes "3.3". "###.0" drops the leading zero, so 0.5
                                    // formats as ".5" and is prefixed to "0.5". The point stays
                                    // '.' in every locale, because the result is parsed again.
                                    if (Float.parseFloat(result) >= 10) {
                                        result = new DecimalFormat("###").format(Float.parseFloat(result));
                                    } else {
                                        result = new DecimalFormat("###.0", DecimalFormatSymbols.getInstance(Locale.US)).format(Float.parseFloat(result));
                                        if (Float.parseFloat(result) < 1) {
                                            result = "0" + result;
                                        }
                                    }
                                    String desc = String.format(NotificationReceiver.this.context.getString(R.string.notification_detect_trash_title),
                                            result, unit);
                                    NotificationHelper.showCleanNotification(context, NotificationReceiver.this.context.getString(R.string.notification_detect_trash_desc), desc,
                                            result, unit);
                                    // Refreshed only when a non-empty size produced a
                                    // notification.
                                    AppSettings.getInstance().setTrashRemindTime(System.currentTimeMillis());
                                }
                            }
                        }, 1000);
                    }
                });

            }
        }
    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onScanStart(boolean empty) {

    }

    @Override
    public void onProgressUpdate(boolean empty, String name, int type, long size) {

    }

    @Override
    public void onScanTypeStart(TrashType type) {

    }

    @Override
    public void onScanTypeFinish(boolean empty, TrashType type, long size) {

    }

    @Override
    public void onScanFinish(boolean empty) {
        // With sizeFlag false, this runs only when the finish reports empty as false.
        if (sizeFlag == empty) {
            totalSize = StringUtils.formatBytes(trashHandler.getTrashesData().getSize(sizeFlag));
            remindTrashSize(context);
        }
    }

    @Override
    public void onScanFinish() {
    }

    @Override
    public void onScanStop(boolean empty) {

    }

    /**
     * Splits a size string into its number and unit. The two-letter units GB, MB and KB are
     * checked first; anything else is treated as bytes and loses one trailing character, e.g.
     * "512B" gives "512". The input must be non-null.
     */
    private String stripSizeUnit(String str) {
        String result;
        if (str.endsWith("GB")) {
            unit = "GB";
            result = str.substring(0, str.length() - 2);
        } else if (str.endsWith("MB")) {
            unit = "MB";
            result = str.substring(0, str.length() - 2);
        } else if (str.endsWith("KB")) {
            unit = "KB";
            result = str.substring(0, str.length() - 2);
        } else {
            unit = "B";
            result = str.substring(0, str.length() - 1);
        }
        return result;
    }
}
