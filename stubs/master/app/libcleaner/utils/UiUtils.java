// Stand-in for the outside library master.app.libcleaner: unit conversions from the running
// application's display metrics.
package master.app.libcleaner.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import master.app.libcleaner.AppApplication;

public class UiUtils {

    private static DisplayMetrics metrics() {
        return AppApplication.getInstance().getResources().getDisplayMetrics();
    }

    public static int dipToPx(float dip) {
        return (int) (dip * metrics().density + 0.5f);
    }

    public static float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics());
    }

    public static int getScreenWidthPixels() {
        return metrics().widthPixels;
    }
}
