// Stand-in for the maker's ad library master.app.libad (no registry serves it; ads are not
// rebuilt): c.AdPreferences, the remote flags the library keeps. They live in the
// SharedPreferences file "libad_prefs" and stay at their off defaults until something stores
// them, so the user is unpaid (not premium, not ad-free).
package master.app.libad.c;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPreferences {
    private static AdPreferences instance;

    private final Context context;
    private final SharedPreferences prefs;

    private AdPreferences(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("libad_prefs", Context.MODE_PRIVATE);
    }

    public static AdPreferences getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new AdPreferences(appContext);
        }
        return instance;
    }

    public boolean isForegroundServiceEnabled() {
        return prefs.getBoolean("foreground_service", false);
    }

    public boolean isIntroAdEnabled() {
        return prefs.getBoolean("intro_ad", false);
    }

    public boolean isUpgradeEnabled() {
        return prefs.getBoolean("upgrade_enabled", false);
    }

    public boolean isPremium() {
        return prefs.getBoolean("premium", false);
    }

    public boolean isAdFree() {
        return prefs.getBoolean("ad_free", false);
    }

    public boolean isSentHandled() {
        return prefs.getBoolean("sent_handled", false);
    }

    public boolean isPromoShown() {
        return prefs.getBoolean("promo_shown", false);
    }

    public int getSentState() {
        return prefs.getInt("sent_state", 0);
    }

    public int getPromoSwitch() {
        return prefs.getInt("promo_switch", 0);
    }

    public int getAdPlatform() {
        return prefs.getInt("ad_platform", 0);
    }

    public void setPromoAccepted(boolean accepted) {
        prefs.edit().putBoolean("promo_accepted", accepted).apply();
    }
}
