// Stand-in for the maker's ad library master.app.libad (no registry serves it; ads are not
// rebuilt): AdOptions, the counts the application hands to the library at start.
package master.app.libad;

public class AdOptions {
    private static int primaryCount;
    private static int secondaryCount;

    public static void setPrimaryCount(int count) {
        primaryCount = count;
    }

    public static void setSecondaryCount(int count) {
        secondaryCount = count;
    }
}
