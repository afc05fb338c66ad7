// Stand-in for the outside library master.app.libcleaner: a row holding other rows. It is checked
// when all of them are and half checked when only some are.
package master.app.libcleaner.space;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashType;

public class TrashGroup extends TrashViewItem {

    protected final List<TrashViewItem> mChildren = new ArrayList<>();
    private final String mTitle;
    private final Drawable mIcon;
    private final TrashType[] mTypes;

    /** types: the kinds of entries fillTrashes puts in this group, one row each. */
    public TrashGroup(String title, Drawable icon, TrashType... types) {
        mTitle = title;
        mIcon = icon;
        mTypes = types;
    }

    public List<TrashViewItem> getChildItems() {
        return mChildren;
    }

    /** Replaces the rows with the entries of this group's types from a scan's results. */
    public void fillTrashes(Map<TrashType, List<TrashItem>> trashes) {
        mChildren.clear();
        for (TrashType type : mTypes) {
            List<TrashItem> items = trashes.get(type);
            if (items != null) {
                for (TrashItem item : items) {
                    mChildren.add(new TrashViewItemSingle(item));
                }
            }
        }
    }

    public boolean shouldBeDisplayed() {
        return !mChildren.isEmpty();
    }

    /** The number of entries in this group and the groups inside it. */
    public int getFilesCount() {
        int count = 0;
        for (TrashViewItem child : mChildren) {
            count += child instanceof TrashGroup ? ((TrashGroup) child).getFilesCount() : 1;
        }
        return count;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public Drawable getIcon() {
        return mIcon;
    }

    @Override
    public long getTotalSize() {
        long size = 0;
        for (TrashViewItem child : mChildren) {
            size += child.getTotalSize();
        }
        return size;
    }

    @Override
    public boolean isChecked() {
        if (mChildren.isEmpty()) {
            return false;
        }
        for (TrashViewItem child : mChildren) {
            if (!child.isChecked()) {
                return false;
            }
        }
        return true;
    }

    public boolean isHalfChecked() {
        boolean some = false;
        boolean all = true;
        for (TrashViewItem child : mChildren) {
            if (child.isChecked()) {
                some = true;
            } else {
                all = false;
                if (child instanceof TrashGroup && ((TrashGroup) child).isHalfChecked()) {
                    some = true;
                }
            }
        }
        return some && !all;
    }

    @Override
    public void onCheckedChanged(boolean checked, boolean propagate) {
        for (TrashViewItem child : mChildren) {
            child.onCheckedChanged(checked, propagate);
        }
    }
}
