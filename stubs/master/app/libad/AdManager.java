// Stand-in for the maker's ad library master.app.libad (no registry serves it; ads are not
// rebuilt): AdManager, the library's entry point that the application starts.
package master.app.libad;

import android.content.Context;

public class AdManager {

    /**
     * There is no ad network here, so starting the library has nothing to set up.
     */
    public static void init(Context context) {
    }
}
