// Stand-in for the outside library master.app.libcleaner: byte counts as a number and a unit with
// no space between ("512B", "1.5KB", "12.7MB", "1.2GB"). The decimal point is always '.', because
// callers cut the unit off and parse the number.
package master.app.libcleaner.utils;

import java.util.Locale;

public class StringUtils {

    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        double kb = bytes / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fMB", mb);
        }
        return String.format(Locale.US, "%.1fGB", mb / 1024.0);
    }

    public static String formatBytesInKB(long kilobytes) {
        return formatBytes(kilobytes * 1024);
    }
}
