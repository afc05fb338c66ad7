/*
 * Sets up the application when its process starts: it turns debug mode off, sets up app settings,
 * starts the lock screen service, copies the debug flag into the ad library, sets up ads and their
 * primary and secondary counts, then records the installed version code.
 */
package app.master.boostmaster;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.ads.AdSettings;

import app.master.boostmaster.settings.AppSettings;
import master.app.libad.AdManager;
import master.app.libad.AdOptions;
import master.app.libad.config.AppFlags;
import master.app.libad.service.LockScreenService;
import master.app.libcleaner.AppApplication;
import master.app.libcleaner.config.AppConfig;

public class BoostApplication extends AppApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // 关闭Debug模式
        AppConfig.DEBUG = false;

        // AppSettings.init runs before recordVersionCode, which reads and writes through
        // AppSettings.getInstance().
        AppSettings.init(this);
        startService(new Intent(this, LockScreenService.class));

        // 广告库调试开关
        AppFlags.debug = AppConfig.DEBUG;
        AdManager.init(this);

        if (AppConfig.DEBUG) {
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        }

        AdOptions.setPrimaryCount(2);
        AdOptions.setSecondaryCount(5);
        // 记录版本号
        recordVersionCode();
    }

    private void recordVersionCode() {
        PackageManager pm = getPackageManager();
        try {
            int versionCode = pm.getPackageInfo(getPackageName(), 0).versionCode;
            int backupCode = AppSettings.getInstance().getVersionCode();
            // Stores the installed code only when it is newer or when the stored value is -1. For
            // example, installed 12 with stored 10 stores 12, while installed 12 with stored 15
            // stores nothing.
            if (versionCode > backupCode || backupCode == -1)
                AppSettings.getInstance().setVersionCode(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, nothing is stored.
            e.printStackTrace();
        }
    }
}
