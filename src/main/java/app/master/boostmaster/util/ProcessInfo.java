package app.master.boostmaster.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import master.app.libcleaner.AppApplication;

/**
 * The CPU temperature reading. Android gives an app a temperature through the sticky
 * ACTION_BATTERY_CHANGED broadcast, in tenths of a degree Celsius.
 */
public class ProcessInfo {
    private static ProcessInfo instance;

    public static ProcessInfo getInstance() {
        if (instance == null) {
            instance = new ProcessInfo();
        }
        return instance;
    }

    /** Degrees Celsius; 0 when no battery broadcast has been sent yet. */
    public float getCpuTemperature() {
        Intent battery = AppApplication.getInstance().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        return battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }
}
