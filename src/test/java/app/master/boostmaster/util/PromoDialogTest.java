/*
 * Checks the promo dialog a boost screen raises when the ad library's promo switch is on and the
 * boost count is five. The dialog shows after a second of idle and fits its close button fully on
 * screen. On OK it closes and stores promo_accepted in the libad_prefs preferences.
 */
package app.master.boostmaster.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import app.master.boostmaster.Device;
import app.master.boostmaster.R;
import app.master.boostmaster.settings.AppSettings;
import app.master.boostmaster.ui.MemBoostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromoDialogTest {

    @Test
    public void fifthBoostShowsPromoThatStoresAcceptance() {
        Context app = Device.app();
        // commit() writes synchronously, so the switch is in place before the activity is built.
        app.getSharedPreferences("libad_prefs", Context.MODE_PRIVATE).edit().putInt("promo_switch", 1).commit();
        AppSettings.getInstance().setBoostCount(5);
        AppSettings.getInstance().setLastBoostTime(System.currentTimeMillis());
        // Both settings are written before the activity is built, so its setup sees them.
        Robolectric.buildActivity(MemBoostActivity.class).setup();
        Device.idleFor(1000);
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        // The sheet spans the screen, and its close button shows whole.
        Device.idleFor(100);
        View close = promo.findViewById(R.id.promo_dialog_close_button);
        Rect shown = new Rect();
        assertTrue(close.getGlobalVisibleRect(shown));
        // A clipped button would give a visible rect narrower than the view.
        assertEquals(close.getWidth(), shown.width());
        promo.findViewById(R.id.promo_dialog_ok_button).performClick();
        assertFalse(promo.isShowing());
        assertTrue(app.getSharedPreferences("libad_prefs", Context.MODE_PRIVATE).getBoolean("promo_accepted", false));
    }
}
