// Stand-in for the maker's ad library master.app.libad (no registry serves it; ads are not
// rebuilt): c.AdPolicy, which says whether an ad slot may be shown. Every slot is allowed, so the
// code's request paths run.
package master.app.libad.c;

public class AdPolicy {
    private static AdPolicy instance;

    public static AdPolicy getInstance() {
        if (instance == null) {
            instance = new AdPolicy();
        }
        return instance;
    }

    public boolean isAdEnabled(int key) {
        return true;
    }

    public boolean shouldShow(int key) {
        return true;
    }

    public boolean shouldShowAd(int key) {
        return true;
    }

    public boolean isEnabled(int key) {
        return true;
    }
}
