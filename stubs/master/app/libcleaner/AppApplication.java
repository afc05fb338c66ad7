// Stand-in for the outside library master.app.libcleaner: the Application base class, which keeps
// the running instance for code that has no Context at hand.
package master.app.libcleaner;

import android.app.Application;

public class AppApplication extends Application {

    private static AppApplication sInstance;

    /** The running Application, set in onCreate. */
    public static AppApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
