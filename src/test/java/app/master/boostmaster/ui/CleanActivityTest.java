/*
 * Exercises the junk-cleaning screen and two of its parts. The main test seeds storage with app
 * cache, a temp file, a log, an empty folder and an APK. It waits for CleanActivity's scan, reads
 * the list back as text through list() and row(), unchecks some entries and cleans. It then checks
 * which files remain, the cleaned size shown and stored, and where back leads. The other two tests
 * check TrashGroupAdapter's header click on a recycled view, and MainTopLayout's text placement
 * after a unit change while scrolled. The second records drawText positions through a Canvas
 * subclass.
 */
package app.master.boostmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.master.boostmaster.Device;
import app.master.boostmaster.R;
import app.master.boostmaster.adapter.TrashGroupAdapter;
import app.master.boostmaster.model.SelectionState;
import app.master.boostmaster.settings.AppSettings;
import app.master.boostmaster.view.MainTopLayout;
import master.app.libcleaner.space.TrashGroup;
import master.app.libcleaner.space.TrashViewItemSingle;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashType;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CleanActivityTest {

    /** The list as shown: "[group size]" for a group header, "row size" for an entry, in screen order. */
    private static void list(View v, StringBuilder out) {
        // A group header is written as "[title size]", the size read from a sibling view under the
        // same parent.
        if (v.getId() == R.id.tv_trash_group_title) {
            out.append('[').append(((TextView) v).getText()).append(' ')
                    .append(((TextView) ((View) v.getParent()).findViewById(R.id.tv_trash_group_size)).getText()).append(']');
        } else if (v.getId() == R.id.trash_add_task_title) {
            // An entry is written as "title size,", also read from the sibling size view.
            out.append(((TextView) v).getText()).append(' ')
                    .append(((TextView) ((View) v.getParent()).findViewById(R.id.trash_size)).getText()).append(',');
        } else if (v instanceof ViewGroup) {
            // Other containers are walked depth first, in child order, so the text follows the
            // view tree.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                list(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static View row(View v, String title) {
        return row(v, R.id.trash_add_task_title, title);
    }

    /** The row whose title view (id) reads title. */
    private static View row(View v, int id, String title) {
        // findViewById searches v and all of its descendants and returns the first match. If that
        // match's text differs, the loop below searches each child on its own, so a later row with
        // the same id can still match.
        TextView t = (TextView) v.findViewById(id);
        if (t != null && t.getText().toString().equals(title)) {
            // The row is the title view's direct parent, where the row's other controls are looked
            // up.
            return (View) t.getParent();
        }
        // The instanceof check comes first, so a leaf view ends the search with null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = row(((ViewGroup) v).getChildAt(i), id, title);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void scansUncheckedItemIsKeptCleanedSizeShownAndStored() throws Exception {
        // Worked sizes: two 5-byte cache files of one app, 1024 bytes of temp, 2048 of log, an
        // empty folder and an 8192-byte APK.
        final File cache = Device.file("Android/data/com.example.notes/cache/c.bin", 5);
        final File cache2 = Device.file("Android/data/com.example.notes/cache/d.bin", 5);
        final File tmp = Device.file("work/a.tmp", 1024);
        final File log = Device.file("work/b.log", 2048);
        final File empty = new File(log.getParentFile(), "empty");
        empty.mkdirs();
        final File apk = Device.file("Download/x.apk", 8192);

        final CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        final View screen = activity.getWindow().getDecorView();
        Device.until(new Callable<Boolean>() {
            public Boolean call() {
                Device.idleFor(100);
                // The check arrows show once the finished scan's selectable list is in place.
                View arrow = screen.findViewById(R.id.iv_btn_check);
                // A visible check arrow together with the APK row means the scan has finished.
                return arrow != null && arrow.getVisibility() == View.VISIBLE && row(screen, "x.apk") != null;
            }
        });
        StringBuilder shown = new StringBuilder();
        list(screen, shown);
        // App cache is 5 + 5 = 10B. System trash is 1024 + 2048 = 3.0KB, with the empty folder
        // listed at 0B. APKs are 8.0KB.
        assertEquals("[App cache 10B]com.example.notes 10B,[System trash 3.0KB]a.tmp 1.0KB,b.log 2.0KB,"
                + "empty 0B,[APK files 8.0KB]x.apk 8.0KB,", shown.toString());
        // The header counts up from the first file found, 5 bytes, and ends on the scan's total.
        Device.idleFor(3000);
        View header = activity.findViewById(R.id.timeRemainingLayout);
        // valueText and unit are private fields, read by reflection. 10 + 3072 + 8192 = 11274
        // bytes, which is 11.0KB.
        assertEquals("11.0KB", ReflectionHelpers.getField(header, "valueText") + "" + ReflectionHelpers.getField(header, "unit"));
        // The last sizes noted per group: memory, app cache, system trash, APK files.
        List<Long> sizes = ReflectionHelpers.getField(activity, "sizeHistory");
        // Only the last four entries are compared; memory comes first, at 0.
        assertEquals("[0, 10, 3072, 8192]", sizes.subList(sizes.size() - 4, sizes.size()).toString());

        // An app's files each show their own check: unchecking one leaves the other checked.
        ((ExpandableListView) row(screen, "com.example.notes").getParent()).expandGroup(0);
        Device.idleFor(100);
        row(screen, R.id.trash_add_task_title_1, "d.bin").findViewById(R.id.cs_list_btn).performClick();
        Device.idleFor(100);
        ImageView other = row(screen, R.id.trash_add_task_title_1, "c.bin").findViewById(R.id.cs_list_btn);
        // getCreatedFromResId shows which drawable the check image was last set from.
        assertEquals(R.drawable.cs_list_checked, shadowOf(other.getDrawable()).getCreatedFromResId());

        // b.log is unchecked as well, so it must survive the clean.
        row(screen, "b.log").findViewById(R.id.btn_trash_add_task_checked).performClick();
        activity.findViewById(R.id.clean_button).performClick();
        // The clean runs off the main thread, so the test waits until every checked file is gone.
        Device.until(new Callable<Boolean>() {
            public Boolean call() {
                return !cache.exists() && !tmp.exists() && !empty.exists() && !apk.exists();
            }
        });
        // Only the unchecked files remain, d.bin and b.log.
        assertTrue(log.exists() && cache2.exists());
        // Frames move Robolectric's clock on while animations run, so the count is read at its end,
        // after the screen has added its label.
        Device.idleFor(10000);
        // Cleaned: 5 (c.bin) + 1024 + 0 + 8192 = 9221 bytes, shown as 9.00 KB.
        assertEquals("9.00 KB Trash", ((TextView) activity.findViewById(R.id.size_text)).getText().toString());
        // The same total is stored in AppSettings, formatted as 9.0KB.
        assertEquals("9.0KB", AppSettings.getInstance().getLastCleanSize());

        CleanActivity again = Robolectric.buildActivity(CleanActivity.class).setup().get();
        // A fresh screen reads the stored size back.
        assertEquals("9.0KB", ((TextView) again.findViewById(R.id.trash_size_text)).getText().toString());
        again.onBackPressed();
        assertEquals(OptimizeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** A header recycled from a scanned group to one still scanning toggles neither group. */
    @Test
    public void recycledHeaderTogglesNoOtherGroup() {
        // Two groups, each with one checked temp item and its own selection state. Only group 0 is
        // marked scanned.
        List<TrashGroup> groups = new ArrayList<>();
        List<SelectionState> states = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            TrashItem item = new TrashItem(TrashType.TEMP_FILE, "/t" + i, null, "t" + i, 1);
            item.setChecked(true);
            groups.add(new TrashGroup("g" + i, null));
            groups.get(i).getChildItems().add(new TrashViewItemSingle(item));
            states.add(new SelectionState());
        }
        states.get(0).setScanned(true);
        TrashGroupAdapter adapter = new TrashGroupAdapter(Device.app(), groups, states, new HashMap<Integer, Boolean>(),
                false, new ArrayList<Long>(), new boolean[2][1]);
        FrameLayout parent = new FrameLayout(Device.app());
        View header = adapter.getGroupView(0, true, null, parent);
        // Group 0's header is passed back as the convertView for group 1, as a list recycles it.
        // Clicking the clean button there must toggle neither group.
        adapter.getGroupView(1, true, header, parent).findViewById(R.id.btn_clean_trash).performClick();
        // Both items staying checked shows that neither group was toggled.
        assertTrue(groups.get(0).isChecked() && groups.get(1).isChecked());
    }

    /** Where the header draws its texts. */
    private static List<Float> drawn(MainTopLayout header) {
        final List<Float> x = new ArrayList<>();
        // The subclass records the x of every drawText call. The 10 by 10 bitmap only backs the
        // canvas.
        header.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float left, float y, Paint paint) {
                x.add(left);
            }
        });
        return x;
    }

    /** A unit that changes while the header is scrolled is measured again, so the texts sit as for that unit. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerMeasuresANewUnitWhileScrolled() {
        // changed starts in B and switches to MB after scrolling. kept shows MB throughout.
        MainTopLayout changed = new MainTopLayout(Device.app(), null);
        MainTopLayout kept = new MainTopLayout(Device.app(), null);
        changed.setValueAndUnit("5.0", "B");
        kept.setValueAndUnit("5.0", "MB");
        // The first draws measure each header's texts for its starting unit.
        drawn(changed);
        drawn(kept);
        // Both headers get the same progress before the unit changes.
        changed.setProgress(31, 62);
        kept.setProgress(31, 62);
        changed.setValueAndUnit("5.0", "MB");
        // After the change, changed must place its texts exactly where kept does.
        assertEquals(drawn(kept), drawn(changed));
    }
}
