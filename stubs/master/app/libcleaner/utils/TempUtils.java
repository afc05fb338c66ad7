// Stand-in for the outside library master.app.libcleaner: a temperature given in degrees Celsius,
// shown in the unit the Celsius setting picks (AppSettings.isCelsiusUnit, the value
// TempUnitActivity stores).
package master.app.libcleaner.utils;

import android.content.Context;

import java.util.Locale;

import app.master.boostmaster.settings.AppSettings;

public class TempUtils {

    /** One decimal, e.g. "36.5", converted to Fahrenheit when the Celsius setting is off. */
    public static String getStringWithoutUnit(Context context, double celsius) {
        double value = AppSettings.getInstance().isCelsiusUnit() ? celsius : celsius * 9 / 5 + 32;
        return String.format(Locale.US, "%.1f", value);
    }

    public static String getUnitString(Context context) {
        return AppSettings.getInstance().isCelsiusUnit() ? "\u00b0C" : "\u00b0F";
    }
}
