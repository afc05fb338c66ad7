/*
 * Shows the result screen after a CPU scan as a timed sequence driven from onCreate. A Lottie
 * animation and a shining icon play first, and the icon switches to a rotation after 3.5 s. When
 * the Lottie animation ends, the result card fades in and a banner is loaded into the ad
 * container. After 1.5 s plus the analytics ad delay, a fullscreen ad is requested. Half a second
 * after that, the banner slides away and the CPU card is filled with the temperature drop, the
 * result views and a possible promo dialog. The adShown flag is shared between that request and
 * onBackPressed, so each path hands over the fullscreen key only while the other has not.
 */
package app.master.boostmaster.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.master.boostmaster.R;
import app.master.boostmaster.settings.AppSettings;
import app.master.boostmaster.util.Analytics;
import app.master.boostmaster.util.AdPopup;
import app.master.boostmaster.util.BoostResultView;
import app.master.boostmaster.util.PromoDialog;
import app.master.boostmaster.util.ProcessInfo;
import app.master.boostmaster.view.CpuScanSlideLayout;
import app.master.boostmaster.view.SettingMenuView;

import com.airbnb.lottie.LottieAnimationView;

import master.app.libad.AdLoader;
import master.app.libad.c.AdPolicy;
import master.app.libad.c.AdPreferences;
import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.utils.TempUtils;
import master.app.libcleaner.utils.UiUtils;

public class CPUScanFinishActivity extends Activity implements View.OnClickListener {

    private FrameLayout adContainer;
    private TextView titleText;
    private RelativeLayout headerLayout;
    private ImageView homeButton;
    private ImageView backButton;
    private TextView summaryText;
    private SettingMenuView settingMenu;
    private CpuScanSlideLayout resultCard;
    private ImageView checkIcon;
    private ImageView menuButton;
    /**
     * Set to this in onCreate.
     */
    Context context;
    /**
     * Becomes true once a fullscreen ad has been requested or its key has been handed to
     * OptimizeActivity, and is never reset.
     */
    private boolean adShown = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, so the card shows the current temperature when the user
        // returns from another screen.
        resultCard.refreshTemperature();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_finish);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.blackish));
        }
        context = this;
        initViews();
        titleText.setText(R.string.text_scan_finish);
        checkIcon.setVisibility(View.GONE);
        homeButton.setVisibility(View.VISIBLE);
        final LottieAnimationView scanAnimation = findViewById(R.id.scan_animation);
        scanAnimation.setVisibility(View.VISIBLE);
        scanAnimation.playAnimation();
        final ImageView scanIcon = findViewById(R.id.scan_icon);
        scanIcon.setVisibility(View.VISIBLE);
        Animation shine = AnimationUtils.loadAnimation(CPUScanFinishActivity.this, R.anim.shine);
        scanIcon.startAnimation(shine);
        // Starting the rotation on the same view replaces the shine animation that is still
        // running.
        ThreadPool.postOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                final Animation rotate = AnimationUtils.loadAnimation(CPUScanFinishActivity.this, R.anim.rotate_360);
                scanIcon.startAnimation(rotate);
            }
        }, 3500);
        // Only onAnimationEnd acts; every later step of the screen hangs off the Lottie animation
        // finishing.
        scanAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // One 600 ms fade from 0 to 1 is shared by the result card and the check icon, so
                // both appear together.
                Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(600);
                scanIcon.setVisibility(View.GONE);
                resultCard.startAnimation(alphaAnimation);
                checkIcon.startAnimation(alphaAnimation);
                // Looks up the same ad_container view that initViews stored in adContainer.
                final FrameLayout layout = findViewById(R.id.ad_container);
                loadBannerAd(layout);
                resultCard.setVisibility(View.VISIBLE);
                ThreadPool.postOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 1500 ms plus the analytics delay after the scan animation ends; a
                        // delay of 2 seconds gives 1500 + 2000 = 3500 ms.
                        showInterstitialAd(getResources().getInteger(R.integer.ad_key_fullscreen_when_scan_cpu_finish));
                    }
                }, 1500 + Analytics.getInstance().getAdDelaySeconds() * 1000);
                ThreadPool.postOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Moves the banner up by 200 dp while fading it out, both over 500 ms.
                        ObjectAnimator translation = ObjectAnimator.ofFloat(layout, "translationY", -UiUtils.dipToPx(200));
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(layout, "alpha", 1.0f, 0.0f);
                        translation.setDuration(500);
                        alpha.setDuration(500);
                        AnimatorSet set = new AnimatorSet();
                        set.play(translation).with(alpha);
                        set.start();
                        ThreadPool.postOnUiDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Hides the banner once the 500 ms animation is done, so it no
                                // longer takes up layout space.
                                layout.setVisibility(View.GONE);
                            }
                        }, 500);
                        final View cardView = findViewById(R.id.cpu_card);
                        cardView.setVisibility(View.VISIBLE);
                        final TextView valueText =  cardView.findViewById(R.id.card_title_value);
                        // The drop is the stored cool-start temperature minus the current CPU
                        // temperature; for example, 45.0 and 41.5 give 3.5. The number and the
                        // unit go into separate text views.
                        float drop = AppSettings.getInstance().getCoolStartTemperature() - ProcessInfo.getInstance().getCpuTemperature();
                        valueText.setText(TempUtils.getStringWithoutUnit(CPUScanFinishActivity.this, drop));
                        TextView unitText =  cardView.findViewById(R.id.card_title_unit);
                        unitText.setText(TempUtils.getUnitString(CPUScanFinishActivity.this));
                        ImageView icon = cardView.findViewById(R.id.icon);
                        View resultView = cardView.findViewById(R.id.result_view);
                        View optimizedText = cardView.findViewById(R.id.result_text);
                        FrameLayout adLayoutResult = cardView.findViewById(R.id.insert_ad);
                        adLayoutResult.setVisibility(View.VISIBLE);
                        BoostResultView.getInstance(CPUScanFinishActivity.this).showAd(adLayoutResult, 10, getResources().getInteger(R.integer.ad_key_between_result_a_cpu));
                        final  FrameLayout adBannerResult = cardView.findViewById(R.id.result_ad_container);
                        // The scan-ad check wins: the result view and icon are shown and the
                        // banner is hidden. Otherwise the result-ad check hides the banner too.
                        // When neither check holds, the banner's visibility is left as the layout
                        // set it. The optimized text is hidden in every branch.
                        if (BoostResultView.getInstance(CPUScanFinishActivity.this).canShowScanAd()) {
                            resultView.setVisibility(View.VISIBLE);
                            BoostResultView.getInstance(CPUScanFinishActivity.this).showResult(resultView, icon);
                            optimizedText.setVisibility(View.GONE);
                            adBannerResult.setVisibility(View.GONE);
                        }
                        else if (BoostResultView.getInstance(CPUScanFinishActivity.this).canShowResultAd()) {
                            optimizedText.setVisibility(View.GONE);
                            resultView.setVisibility(View.GONE);
                            icon.setVisibility(View.GONE);
                            adBannerResult.setVisibility(View.GONE);
                        } else if (!BoostResultView.getInstance(CPUScanFinishActivity.this).canShowResultAd()
                                && !BoostResultView.getInstance(CPUScanFinishActivity.this).canShowScanAd()){
                            resultView.setVisibility(View.GONE);
                            icon.setVisibility(View.GONE);
                            optimizedText.setVisibility(View.GONE);
                        }
                        ThreadPool.postOnUiDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The promo dialog shows only when the launch count is exactly 5,
                                // the promo switch is 1, the promo has not been shown, and no
                                // earlier show time is stored. The check runs 1 s after the card
                                // is filled.
                                if (AppSettings.getInstance().getLaunchCount() == 5 && AdPreferences.getInstance(getApplicationContext()).getPromoSwitch() == 1 && !AdPreferences.getInstance(getApplicationContext()).isPromoShown() && AppSettings.getInstance().getPromoDialogShowTime() == 0) {
                                    PromoDialog.getInstance(CPUScanFinishActivity.this).show();
                                }
                            }
                        }, 1000);



                    }
                }, 1500 + Analytics.getInstance().getAdDelaySeconds() * 1000 + 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        summaryText.setVisibility(View.GONE);
    }

    /**
     * Requests the fullscreen ad at most once. The flag is set only when the call does not throw,
     * so a failed request leaves the key for onBackPressed to pass on.
     */
    private void showInterstitialAd(int adKey) {
        try {
            if (!adShown) {
                AdLoader.getInstance().showFullscreenAd(adKey, 5, 10, "non_unlock_screen");
                adShown = true;
            }
        } catch (AdLoader.AdException e) {
            e.printStackTrace();
        }
    }

    private void loadBannerAd(final ViewGroup container) {
        // Loads nothing when the policy disables the CPU-result banner key.
        if (AdPolicy.getInstance().isAdEnabled(getResources().getInteger(R.integer.ad_key_banner_result_scan_cpu))) {
            try {
                AdLoader.getInstance().loadAd(container, getResources().getInteger(R.integer.ad_key_banner_result_scan_cpu), new AdLoader.AdListener() {
                    @Override
                    public void onAdClicked(int key) {
                    }

                    @Override
                    public void onAdFailed(int key, int errorCode) {

                    }

                    @Override
                    public void onAdLoaded(int key, View view) {
                        // Replaces any earlier banner and makes the container visible before
                        // adding the new view.
                        container.removeAllViews();
                        container.setVisibility(View.VISIBLE);
                        if (container.getVisibility() == View.VISIBLE) {
                            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }

                    @Override
                    public void onAdClosed(int key) {
                    }
                });
            } catch (AdLoader.AdException e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        adContainer = findViewById(R.id.ad_container);
        titleText = findViewById(R.id.title_text);
        headerLayout = findViewById(R.id.header_layout);
        homeButton = findViewById(R.id.home_button);
        backButton = findViewById(R.id.scan_finish_back);
        summaryText = findViewById(R.id.summary_text);
        settingMenu = findViewById(R.id.setting_layout);
        resultCard = findViewById(R.id.result_card);
        checkIcon = findViewById(R.id.check_button);
        menuButton = findViewById(R.id.menu_button);
        menuButton.setOnClickListener(this);
        // Opens MenuActivity on top without finishing this screen.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CPUScanFinishActivity.this, MenuActivity.class);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open AdPopup; only a second press leaves the screen.
        if (AdPopup.getInstance(this).isShowing()) {
            AdPopup.getInstance(this).dismiss();
        } else {
            Intent intent = new Intent(this, OptimizeActivity.class);
            // If the fullscreen ad was never requested here, its key is sent to OptimizeActivity
            // under "fullscreen_adkey" and the flag is set.
            if (!adShown) {
                intent.putExtra("fullscreen_adkey", getResources().getInteger(R.integer.ad_key_fullscreen_when_scan_cpu_finish));
                adShown = true;
            }
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_button:
                // The popup receives the current status-bar colour on Lollipop and later, and
                // purplish on older versions.
                int statusColor = getResources().getColor(R.color.purplish);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    statusColor = getWindow().getStatusBarColor();
                }
                // Half a second after the popup opens, the status bar is darkened to coalack; on
                // older versions nothing changes.
                ThreadPool.postOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getWindow().setStatusBarColor(getResources().getColor(R.color.coalack));
                        }
                    }
                }, 500);
                // The y offset is the negative of the button's top plus its height; a button at y
                // 24 with height 48 gives -72.
                AdPopup.getInstance(this).show(this, menuButton, 0, (int) -(menuButton.getY() + menuButton.getMeasuredHeight()), statusColor);
                break;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every launch from this screen, including the home and back paths, slides in from the
        // bottom while this screen stays in place.
        overridePendingTransition(R.anim.anim_slide_in_from_bottom, R.anim.anim_stay);
    }
}
