// Stand-in for the outside library master.app.libcleaner: the kinds of trash. A quick scan finds
// APP_MEM, APP_TRASH_FILE, THUMBNAIL, TEMP_FILE, LOG_FILE, EMPTY_FOLDER and APK_FILE; the other
// kinds are named by callers and never found here.
package master.app.libcleaner.trash;

public enum TrashType {
    APP_MEM,
    APP_TRASH_FILE,
    THUMBNAIL,
    TEMP_FILE,
    LOG_FILE,
    EMPTY_FOLDER,
    APK_FILE,
    APP_CACHE,
    APP_TRASH_REGULAR_FILE,
    LARGE_FILE,
    IMAGE_FILE,
    VIDEO_FILE,
    UNINSTALLED_APP
}
