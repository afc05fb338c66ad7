// Stand-in for the outside library master.app.libcleaner: the size of a file or folder on disk.
package master.app.libcleaner.utils;

import java.io.File;

public class TrashUtils {

    /**
     * A file's length, or for a folder the sum over its contents, going down at most depth
     * folder levels (deeper contents are not counted).
     */
    public static long getFileSizeWithDepth(File file, int depth) {
        if (!file.isDirectory()) {
            return file.length();
        }
        if (depth <= 0) {
            return 0;
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFileSizeWithDepth(child, depth - 1);
            }
        }
        return size;
    }
}
