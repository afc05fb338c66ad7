/*
 * Wraps one SharedPreferences file with typed getters and setters for counters, timestamps, sizes,
 * the whitelist and the temperature-unit flags. init builds the single instance and raises
 * launch_count by one. Every setter writes its key with apply, so the value is visible to getters
 * at once while the disk write happens later. Getters fall back to fixed defaults when a key has
 * never been written.
 */
package app.master.boostmaster.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored settings, kept in the SharedPreferences file "app_settings". init must run
 * first (BoostApplication.onCreate); each init counts one app start.
 */
public class AppSettings {
    /**
     * Null until init runs, so getInstance before init returns null. Calling init again replaces
     * the instance and counts one more launch.
     */
    private static AppSettings instance;

    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new AppSettings(context);
        // The getter reads the old count first, so the first launch stores 1.
        instance.prefs.edit().putInt("launch_count", instance.getLaunchCount() + 1).apply();
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * Each helper commits a single key in its own edit.
     */
    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getLaunchCount() {
        return prefs.getInt("launch_count", 0);
    }

    public int getBoostCount() {
        return prefs.getInt("boost_count", 0);
    }

    public void setBoostCount(int count) {
        putInt("boost_count", count);
    }

    public int getCleanCount() {
        return prefs.getInt("clean_count", 0);
    }

    public void setCleanCount(int count) {
        putInt("clean_count", count);
    }

    public int getTotalCleanCount() {
        return prefs.getInt("total_clean_count", 0);
    }

    public void setTotalCleanCount(int count) {
        putInt("total_clean_count", count);
    }

    public int getCpuCoolCount() {
        return prefs.getInt("cpu_cool_count", 0);
    }

    public void setCpuCoolCount(int count) {
        putInt("cpu_cool_count", count);
    }

    /** The CPU temperature saved when cooling starts, in degrees Celsius. */
    public float getCoolStartTemperature() {
        return prefs.getFloat("cool_start_temperature", 0f);
    }

    public void setCoolStartTemperature(float temperature) {
        prefs.edit().putFloat("cool_start_temperature", temperature).apply();
    }

    public long getFirstRateShowTime() {
        return prefs.getLong("first_rate_show_time", 0L);
    }

    public long getSecondRateShowTime() {
        return prefs.getLong("second_rate_show_time", 0L);
    }

    /** Records the first rate-prompt time, and on a later call the second. */
    public void setRateShowTime(long time) {
        // Two slots filled in order. The first call fills the first slot and the second call fills
        // the second. Once both are nonzero, later calls change nothing.
        if (getFirstRateShowTime() == 0) {
            putLong("first_rate_show_time", time);
        } else if (getSecondRateShowTime() == 0) {
            putLong("second_rate_show_time", time);
        }
    }

    public long getBoostRemindTime() {
        return prefs.getLong("boost_remind_time", 0L);
    }

    public void setBoostRemindTime(long time) {
        putLong("boost_remind_time", time);
    }

    public long getMemoryRemindTime() {
        return prefs.getLong("memory_remind_time", 0L);
    }

    public void setMemoryRemindTime(long time) {
        putLong("memory_remind_time", time);
    }

    public long getTrashRemindTime() {
        return prefs.getLong("trash_remind_time", 0L);
    }

    public void setTrashRemindTime(long time) {
        putLong("trash_remind_time", time);
    }

    public long getLastBoostTime() {
        return prefs.getLong("last_boost_time", 0L);
    }

    public void setLastBoostTime(long time) {
        putLong("last_boost_time", time);
    }

    public String getLastCleanSize() {
        return prefs.getString("last_clean_size", "");
    }

    public void setLastCleanSize(String size) {
        prefs.edit().putString("last_clean_size", size).apply();
    }

    public long getLastCleanTime() {
        return prefs.getLong("last_clean_time", 0L);
    }

    public void setLastCleanTime(long time) {
        putLong("last_clean_time", time);
    }

    public void setCleanRecordTime(long time) {
        putLong("clean_record_time", time);
    }

    public long getLastCoolTime() {
        return prefs.getLong("last_cool_time", 0L);
    }

    public void setLastCoolTime(long time) {
        putLong("last_cool_time", time);
    }

    public void setLastOptimizeTime(long time) {
        putLong("last_optimize_time", time);
    }

    public long getLastScanTime() {
        return prefs.getLong("last_scan_time", 0L);
    }

    /** The memory freed by the last boost, in KB. */
    public int getLastFreedSize() {
        return prefs.getInt("last_freed_size", 0);
    }

    public void setLastFreedSize(int kb) {
        putInt("last_freed_size", kb);
    }

    /** Adds a boost's freed memory, given in KB, to the stored total in bytes. */
    public void saveFreedSize(int kb) {
        // The L suffix makes the product a long, so large sizes do not overflow int. For example,
        // 512 KB adds 524288 bytes to the total.
        putLong("total_freed_size", getTotalFreedSize() + kb * 1024L);
    }

    /** All memory freed so far, in bytes. */
    public long getTotalFreedSize() {
        return prefs.getLong("total_freed_size", 0L);
    }

    public long getPromoDialogShowTime() {
        return prefs.getLong("promo_dialog_show_time", 0L);
    }

    public void setPromoDialogShowTime(long time) {
        putLong("promo_dialog_show_time", time);
    }

    public long getStartTime() {
        return prefs.getLong("start_time", 0L);
    }

    public void setStartTime(long time) {
        putLong("start_time", time);
    }

    /** -1 until a version code is recorded. */
    public int getVersionCode() {
        return prefs.getInt("version_code", -1);
    }

    public void setVersionCode(int versionCode) {
        putInt("version_code", versionCode);
    }

    /** A fresh copy that the caller may change; setWhiteList stores it. */
    public HashSet<String> getWhiteList() {
        // Android requires that the set returned by getStringSet not be modified, so the caller
        // gets its own copy.
        return new HashSet<>(prefs.getStringSet("white_list", new HashSet<String>()));
    }

    public void setWhiteList(Set<String> whiteList) {
        // Storing a copy keeps later changes to the caller's set from reaching the stored value.
        prefs.edit().putStringSet("white_list", new HashSet<>(whiteList)).apply();
    }

    public boolean isCelsiusUnit() {
        // Celsius is the default until the user picks a unit.
        return prefs.getBoolean("celsius_unit", true);
    }

    public void setCelsiusUnit(boolean celsius) {
        putBoolean("celsius_unit", celsius);
    }

    public boolean isFahrenheitEnabled() {
        return prefs.getBoolean("fahrenheit_enabled", false);
    }

    public void setFahrenheitEnabled(boolean enabled) {
        putBoolean("fahrenheit_enabled", enabled);
    }

    public void setUpgradeClickTime(long time) {
        putLong("upgrade_click_time", time);
    }
}
