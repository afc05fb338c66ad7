/*
 * Shows a full-screen popup window that hosts an ad. A single instance per process is created and
 * reused across shows. initView inflates the layout and builds the window once. show drops the
 * window below an anchor, remembers the calling activity and its status bar color, and starts
 * loadAd, which fills the ad container when the ad library delivers a view. dismiss closes the
 * window and writes the saved color back to that activity's status bar; it is reached from the
 * close icon, from the ad being closed, or from a new show while the popup is visible.
 */
package app.master.boostmaster.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.master.boostmaster.R;
import app.master.boostmaster.settings.AppSettings;
import master.app.libad.AdLoader;
import master.app.libad.c.AdConfig;
import master.app.libad.c.AdPolicy;
import master.app.libad.c.AdPreferences;

public class AdPopup implements View.OnClickListener {

    private static final String TAG = AdPopup.class.getSimpleName();
    /**
     * Created on the first getInstance call with that caller's context; contexts passed on later
     * calls are ignored.
     */
    private static AdPopup instance = null;
    private Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private Activity activity;
    private int statusBarColor;
    private RelativeLayout layoutContainer;
    private FrameLayout frameContainer;

    private AdPopup(Context context) {
        this.context = context;
        initView();
    }

    public static AdPopup getInstance(Context context) {
        if (instance == null) {
            instance = new AdPopup(context);
        }
        return instance;
    }

    public void initView() {
        // Inflated with the application context and a null parent, so the layout root's own params
        // are not applied; the popup window supplies the full-screen size instead.
        contentView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.ad_popup_window, null, false);
        Button btnUpgrade = (Button) contentView.findViewById(R.id.upgrade_pro_btn);
        TextView titlePro = (TextView) contentView.findViewById(R.id.tv_pro_title);
        layoutContainer = (RelativeLayout) contentView.findViewById(R.id.ad_container_layout);
        frameContainer = (FrameLayout) contentView.findViewById(R.id.wrap_ad_container);
        TextView adChoose = (TextView) contentView.findViewById(R.id.ad_choices_text);
        ImageView adClose = (ImageView) contentView.findViewById(R.id.ad_close_img_btn);

        titlePro.setText(Html.fromHtml(context.getString(R.string.upgrade_pro_text)));

        // The button is hidden just below, but if it is made visible its click records the click
        // time in AppSettings.
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.getInstance().setUpgradeClickTime(System.currentTimeMillis());
            }
        });
        btnUpgrade.setVisibility(View.GONE);
        titlePro.setVisibility(View.GONE);
        adClose.setVisibility(View.VISIBLE);
        adClose.setOnClickListener(this);


        // Fills the screen and is created non-focusable, as the last argument is false.
        popupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT, false);
        popupWindow.setAnimationStyle(R.style.RTLWindowAnimation);
    }

    /**
     * Any popup already showing is dismissed first, restoring its screen's status bar. The activity
     * and color are kept so dismiss can restore the status bar, and a fresh ad is requested on
     * each show.
     */
    public void show(Activity activity, View anchor, int x, int y, int statusBarColor) {
        if (popupWindow != null && popupWindow.isShowing()) {
            dismiss();
        }
        // Shown before the new activity and color are stored, so the dismiss above restores the
        // previous activity's status bar, not this one's.
        popupWindow.showAsDropDown(anchor, x, y);
        this.activity = activity;
        this.statusBarColor = statusBarColor;
        // Mode 0 means the remove-ad button is hidden once an ad arrives.
        loadAd(0, layoutContainer, frameContainer, contentView);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_close_img_btn:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Requests an ad only when AdPolicy allows it for the popup's ad key; otherwise the popup
     * stays up with no ad. view is the inflated layout whose placeholder title, tips and
     * description are hidden once the ad arrives, and root is the container made visible around
     * it.
     */
    public void loadAd(final int mode, final ViewGroup root, final ViewGroup adContainer, final View view) {

        if (AdPolicy.getInstance().shouldShowAd(context.getResources().getInteger(R.integer.ad_key_shenzhou_popup_window))) {
            try {
                AdLoader.getInstance().loadAd(adContainer, context.getResources().getInteger(R.integer.ad_key_shenzhou_popup_window),
                        new AdLoader.AdListener() {
                            @Override
                            public void onAdLoaded(int key, View adView) {
                                // Only mode 1 keeps the remove-ad button visible.
                                if (mode != 1) {
                                    view.findViewById(R.id.remove_ad_btn).setVisibility(View.GONE);
                                }
                                view.findViewById(R.id.upgrade_pro_btn).setVisibility(View.GONE);
                                view.findViewById(R.id.tv_ad_title).setVisibility(View.GONE);
                                view.findViewById(R.id.load_ad_tips).setVisibility(View.GONE);
                                view.findViewById(R.id.tv_ad_desc).setVisibility(View.GONE);
                                TextView descZhText = (TextView) view.findViewById(R.id.tv_ad_desc_zh_CN);
                                TextView adScoreText = (TextView) view.findViewById(R.id.ad_score_text_dialog);
                                adScoreText.setVisibility(View.VISIBLE);
                                root.setVisibility(View.VISIBLE);
                                // Any earlier ad view is removed first, so repeated shows do not
                                // stack ads in the container.
                                adContainer.removeAllViews();
                                adContainer.setVisibility(View.VISIBLE);
                                adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            }

                            @Override
                            public void onAdClicked(int key, int count) {

                            }


                            @Override
                            public void onAdClosed(int key) {
                                // Closing the ad closes the whole popup and restores the status
                                // bar color.
                                dismiss();

                            }

                            @Override
                            public void onAdFailed(int key) {
                            }

                        });
            } catch (AdLoader.AdException e) {
                // On a loader error the trace is printed and the popup stays open without an ad.
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the popup is not showing, so a second call is harmless. The color is
     * restored only on Lollipop or later, the first API level with setStatusBarColor.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            if (null != activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.getWindow().setStatusBarColor(statusBarColor);
                }
            }
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public String getTitleText(Context context) {
        String titleUpgrade;
        // With upgrade enabled, the configured title is used, falling back to the upgrade_pro
        // string when it is null or empty; otherwise the version_pro string is returned.
        if (AdPreferences.getInstance(context.getApplicationContext()).isUpgradeEnabled()) {
            titleUpgrade = AdConfig.getInstance().getUpgradeTitle();
            if (TextUtils.isEmpty(titleUpgrade)) {
                titleUpgrade = context.getResources().getString(R.string.upgrade_pro);
            }
        } else {
            titleUpgrade = context.getResources().getString(R.string.version_pro);
        }
        return titleUpgrade;
    }
}
