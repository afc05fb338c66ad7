/*
 * Shows a promotion dialog pinned to the bottom of the screen and records the user's answer. Each
 * show stamps the display time in AppSettings and builds a new Dialog from the stored context. The
 * close icon only dismisses it; the OK button marks the promo accepted in AdPreferences and then
 * dismisses.
 */
package app.master.boostmaster.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.master.boostmaster.R;
import app.master.boostmaster.settings.AppSettings;
import master.app.libad.c.AdPreferences;
import master.app.libcleaner.utils.UiUtils;

/**
 * Singleton that keeps the Context of the latest getInstance call, so the dialog shows on the
 * screen that asked for it.
 */
public class PromoDialog {

    private static final String TAG = PromoDialog.class.getSimpleName();
    private static PromoDialog instance = null;

    private Context context;

    private PromoDialog(Context context) {
        this.context = context;
    }

    public static PromoDialog getInstance(Context context) {
        if (instance == null) {
            instance = new PromoDialog(context);
        }
        instance.context = context;
        return instance;
    }

    public void show() {
        // The time is stored before the dialog is built, so it counts as shown even if building or
        // showing fails afterwards.
        AppSettings.getInstance().setPromoDialogShowTime(System.currentTimeMillis());
        final Dialog dialog = new Dialog(context, R.style.AppCompatAlertDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.promo_dialog, null);
        ImageView btnClose = (ImageView) view.findViewById(R.id.promo_dialog_close_button);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView btnOk = (TextView) view.findViewById(R.id.promo_dialog_ok_button);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acceptance is stored through the application context, so it does not depend on
                // the screen that showed the dialog.
                AdPreferences.getInstance(context.getApplicationContext()).setPromoAccepted(true);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // After setContentView the view carries layout params from the dialog's content frame, so
        // they can be resized here to full screen width and 412dp tall.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = UiUtils.dipToPx(412);
        view.setLayoutParams(layoutParams);
        // Anchored to the bottom edge and animated with the BottomFasterAnimation window style.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomFasterAnimation);
        dialog.show();
    }
}
