// Stand-in for the maker's ad library master.app.libad (no registry serves it; ads are not
// rebuilt): c.AdConfig, the library's remote configuration. There is no remote configuration
// here, so no upgrade title is configured.
package master.app.libad.c;

public class AdConfig {
    private static AdConfig instance;

    public static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    public String getUpgradeTitle() {
        return null;
    }
}
