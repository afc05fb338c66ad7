// Stand-in for the outside library master.app.libcleaner: what a scan found, by type, kept apart
// for quick and deep scans.
package master.app.libcleaner.trash;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrashesData {

    private final Map<TrashType, List<TrashItem>> mTrashQuick = new LinkedHashMap<>();
    private final Map<TrashType, List<TrashItem>> mTrashDeep = new LinkedHashMap<>();

    public synchronized Map<TrashType, List<TrashItem>> getTrashQuick() {
        return mTrashQuick;
    }

    public synchronized Map<TrashType, List<TrashItem>> getTrashDeep() {
        return mTrashDeep;
    }

    synchronized void put(boolean deep, TrashType type, List<TrashItem> items) {
        (deep ? mTrashDeep : mTrashQuick).put(type, items);
    }

    /** Total size of everything found, in bytes. */
    public synchronized long getSize(boolean deep) {
        long size = 0;
        for (List<TrashItem> items : (deep ? mTrashDeep : mTrashQuick).values()) {
            for (TrashItem item : items) {
                size += item.getSize();
            }
        }
        return size;
    }

    /** Size of the checked entries, in bytes. */
    public synchronized long getSelectedTrahSize(boolean deep) {
        long size = 0;
        for (List<TrashItem> items : (deep ? mTrashDeep : mTrashQuick).values()) {
            for (TrashItem item : items) {
                if (item.isChecked()) {
                    size += item.getSize();
                }
            }
        }
        return size;
    }

    public synchronized long getTrashSizeByType(TrashType type, boolean deep) {
        List<TrashItem> items = (deep ? mTrashDeep : mTrashQuick).get(type);
        long size = 0;
        if (items != null) {
            for (TrashItem item : items) {
                size += item.getSize();
            }
        }
        return size;
    }

    /** The default selection: every entry checked. */
    public synchronized void loadCheckDefault(boolean deep) {
        for (List<TrashItem> items : (deep ? mTrashDeep : mTrashQuick).values()) {
            for (TrashItem item : items) {
                item.setChecked(true);
            }
        }
    }
}
