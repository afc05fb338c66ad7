// Stand-in for the permission helper c.a.a.a.b_2 that MainActivity uses: a small replacement
// that asks Android for the listed permissions with the request code and accepts the answer.
package c.a.a.a;

import android.app.Activity;
import android.os.Build;

public class b_2 {
    private final Activity activity;
    private int requestCode;
    private String[] permissions;

    private b_2(Activity activity) {
        this.activity = activity;
    }

    /** Starts a request for this activity. */
    public static b_2 a(Activity activity) {
        return new b_2(activity);
    }

    /** Sets the request code. */
    public b_2 a(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Sets the permissions to ask for. */
    public b_2 a(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Asks Android for the permissions; runtime permissions exist from API 23. */
    public void a() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /** The result hook: the answer is accepted and nothing more is done with it. */
    public static void a(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
