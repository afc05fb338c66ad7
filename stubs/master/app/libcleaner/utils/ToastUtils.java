// Stand-in for the outside library master.app.libcleaner: shows a toast.
package master.app.libcleaner.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
