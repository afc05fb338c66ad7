/*
 * Scans a set of fake files with TrashManager and checks how checked and half-checked states
 * spread between the cache group, an app and a file, and how the selected size follows. A second
 * test pins StringUtils.formatBytes at each unit boundary. The scan listener is a proxy that
 * answers every callback with null, since only the scan result is used.
 */
package master.app.libcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.master.boostmaster.Device;
import master.app.libcleaner.space.TrashCacheGroup;
import master.app.libcleaner.space.TrashGroup;
import master.app.libcleaner.space.TrashViewItem;
import master.app.libcleaner.trash.ITrashScanListener;
import master.app.libcleaner.trash.TrashManager;
import master.app.libcleaner.trash.TrashesData;
import master.app.libcleaner.utils.StringUtils;

@RunWith(RobolectricTestRunner.class)
public class TrashRulesTest {

    @Test
    public void groupChecksAndSelectedSize() throws Exception {
        Device.file("Android/data/com.a/cache/a1", 100);
        Device.file("Android/data/com.a/cache/a2", 100);
        Device.file("Android/data/com.b/cache/b1", 400);
        // The files total 100 + 100 + 400 + 800 = 1400 bytes. The two com.a files and the com.b
        // file sit under app cache folders; t.tmp does not.
        Device.file("work/t.tmp", 800);
        ITrashScanListener quiet = (ITrashScanListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ITrashScanListener.class}, (proxy, method, args) -> null);
        final TrashesData data = TrashManager.getInstance(Device.app()).scan(quiet, false, false).getTrashesData();
        // The scan runs in the background, so the test waits until the quick list holds its full
        // count before reading it.
        Device.until(new Callable<Boolean>() {
            public Boolean call() {
                return data.getTrashQuick().size() == 7;
            }
        });
        // The default checks leave all 1400 bytes selected, as the first size assertion shows.
        data.loadCheckDefault(false);
        TrashCacheGroup cache = new TrashCacheGroup();
        cache.fillTrashes(data.getTrashQuick());
        TrashGroup appA = null;
        for (TrashViewItem app : cache.getChildItems()) {
            if (app.getTitle().equals("com.a")) {
                appA = (TrashGroup) app;
            }
        }
        assertTrue(cache.isChecked());
        assertEquals(1400, data.getSelectedTrahSize(false));

        // Unchecking the cache group clears it and every file under it, leaving only t.tmp's 800
        // bytes selected.
        cache.onCheckedChanged(false, true);
        assertFalse(cache.isChecked() || cache.isHalfChecked() || appA.getChildItems().get(1).isChecked());
        assertEquals(800, data.getSelectedTrahSize(false));

        // One file of one app: that app and, through it, the cache group are half checked.
        appA.getChildItems().get(0).onCheckedChanged(true, true);
        // Checking one of com.a's two files adds its 100 bytes, 800 + 100 = 900, and the partial
        // state shows in both the app and the group.
        assertTrue(appA.isHalfChecked() && !appA.isChecked());
        assertTrue(cache.isHalfChecked() && !cache.isChecked());
        assertEquals(900, data.getSelectedTrahSize(false));

        // Checking the group again checks every child, both com.a files included, clears the
        // half-checked state and brings the size back to 1400.
        cache.onCheckedChanged(true, true);
        assertTrue(appA.getChildItems().get(1).isChecked() && cache.isChecked() && !cache.isHalfChecked());
        assertEquals(1400, data.getSelectedTrahSize(false));
    }

    @Test
    public void formatBytesAtUnitBoundaries() {
        Locale locale = Locale.getDefault();
        // The German locale uses a comma as its decimal separator, so the dot in the expected
        // strings shows that formatBytes does not follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // 1023 stays in bytes; 1024 is the first value shown in KB, and 1536 is 1.5 times
            // 1024.
            assertEquals("1023B", StringUtils.formatBytes(1023));
            assertEquals("1.0KB", StringUtils.formatBytes(1024));
            assertEquals("1.5KB", StringUtils.formatBytes(1536));
            assertEquals("1.0MB", StringUtils.formatBytes(1024 * 1024));
            assertEquals("1.0GB", StringUtils.formatBytes(1024L * 1024 * 1024));
        } finally {
            // Restoring the default locale in finally keeps later tests from running under German
            // formatting.
            Locale.setDefault(locale);
        }
    }
}
