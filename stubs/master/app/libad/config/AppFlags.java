// Stand-in for the maker's ad library master.app.libad (no registry serves it; ads are not
// rebuilt): config.AppFlags, the library's debug switch.
package master.app.libad.config;

public class AppFlags {
    public static boolean debug = false;
}
