package app.master.boostmaster.util;

import android.content.Context;
import android.util.Log;

import master.app.libcleaner.AppApplication;

/**
 * Event logging (there is no analytics service here, so events go to the log) and the ad delay
 * setting, kept in the SharedPreferences file "analytics".
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static Analytics instance;

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void logEvent(int id) {
        Log.i(TAG, "event " + id);
    }

    /** Seconds to wait before a result screen's full-screen ad; 2 unless stored. */
    public int getAdDelaySeconds() {
        return AppApplication.getInstance().getSharedPreferences("analytics", Context.MODE_PRIVATE).getInt("ad_delay_seconds", 2);
    }
}
