/*
 * Shows a settings screen with two toggle rows that read and write temperature preferences in
 * AppSettings, plus an optional ad slot and a back control. onCreate inflates the layout, binds
 * the views, builds both rows into the panel and requests the ad. onResume then pulls both stored
 * values into the switches. Each toggle writes its new value and reads it back, so the row always
 * matches the stored setting.
 */
package app.master.boostmaster.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.master.boostmaster.BoostApplication;
import app.master.boostmaster.R;
import app.master.boostmaster.settings.AppSettings;
import app.master.boostmaster.view.ToggleSwitch;

import master.app.libad.AdLoader;
import master.app.libad.c.AdPolicy;

public class TempUnitActivity extends Activity implements View.OnClickListener {
    public static final String TAG = TempUnitActivity.class.getSimpleName();

    FrameLayout adContainer;

    LinearLayout container;
    ToggleSwitch celsiusSwitch;
    ToggleSwitch fahrenheitSwitch;

    String celsiusText;
    String fahrenheitText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_unit);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.settings_status_bar));
        }
        // initViews must run first, because ToggleSwitch.create adds each row into container,
        // which stays null until initViews looks it up.
        initViews();
        // The starting label here is replaced as soon as updateCelsiusSwitch runs from onToggle or
        // onResume, which shows the Celsius or Fahrenheit unit name instead.
        celsiusSwitch = ToggleSwitch.create(container, true, R.string.temp_unit_label, new ToggleSwitch.ToggleListener() {
            @Override
            public void onToggle(boolean byUser, boolean isChecked) {
                AppSettings.getInstance().setCelsiusUnit(isChecked);
                updateCelsiusSwitch();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row flips the switch, so the row and the switch itself
                // lead to the same state change.
                celsiusSwitch.setChecked(!celsiusSwitch.isChecked());
            }
        });

        fahrenheitSwitch = ToggleSwitch.create(container, true, R.string.temp_fahrenheit_enabled, new ToggleSwitch.ToggleListener() {
            @Override
            public void onToggle(boolean byUser, boolean isChecked) {
                AppSettings.getInstance().setFahrenheitEnabled(isChecked);
                updateFahrenheitSwitch();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fahrenheitSwitch.setChecked(!fahrenheitSwitch.isChecked());
            }
        });
        loadAd();
    }

    private void initViews() {
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        container = (LinearLayout) findViewById(R.id.special_clean_radio_panel);
        celsiusText = getResources().getString(R.string.temp_unit_celsius);
        fahrenheitText = getResources().getString(R.string.temp_unit_fahrenheit);

        findViewById(R.id.cleaner_trash_result_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading both settings on every resume brings the switches back in line with values
        // that changed while this screen was in the background.
        updateCelsiusSwitch();
        updateFahrenheitSwitch();
    }

    /**
     * The label names the unit in effect: checked shows the Celsius string and unchecked shows the
     * Fahrenheit string, so this one switch works as a two-way unit picker.
     */
    private void updateCelsiusSwitch() {
        boolean isCelsius = AppSettings.getInstance().isCelsiusUnit();
        if (isCelsius) {
            celsiusSwitch.setLabel(R.string.temp_unit_celsius);
            celsiusSwitch.setChecked(true);
        } else {
            celsiusSwitch.setLabel(R.string.temp_unit_fahrenheit);
            celsiusSwitch.setChecked(false);
        }
    }

    private void updateFahrenheitSwitch() {
        boolean fahrenheitEnabled = AppSettings.getInstance().isFahrenheitEnabled();
        if (fahrenheitEnabled) {
            fahrenheitSwitch.setChecked(true);
        } else {
            fahrenheitSwitch.setChecked(false);
        }
    }

    private void loadAd() {
        // The same integer resource is the key for both the display policy and the loader; a
        // finishing activity skips the request because its container is about to go away.
        if (AdPolicy.getInstance().shouldShow(getResources().getInteger(R.integer.ad_key_temp_unit)) && !isFinishing()) {
            try {
                AdLoader.getInstance().load(adContainer, getResources().getInteger(R.integer.ad_key_temp_unit), new AdLoader.AdListener() {
                    @Override
                    public void onAdLoaded(int adId, View view) {
                        // A view can have only one parent, and adding one that still has a parent
                        // throws IllegalStateException, so a reused ad view is detached first.
                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        // Clearing the container first keeps only one ad on screen if this
                        // callback fires more than once.
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.VISIBLE);
                        adContainer.addView(view, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        Animation fadeIn = AnimationUtils.loadAnimation(BoostApplication.getInstance(), R.anim.anim_ad_fade_in);
                        adContainer.startAnimation(fadeIn);
                    }

                    // Failures, clicks and closes need no handling here; the container simply
                    // stays as the layout left it.
                    @Override
                    public void onAdFailed(int adId, int errorCode) {

                    }

                    @Override
                    public void onAdClicked(int adId) {

                    }

                    @Override
                    public void onAdClosed(int adId) {

                    }
                });
            } catch (AdLoader.AdException e) {
                // A load that throws is only logged, and nothing is added to the container.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cleaner_trash_result_back:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // The default back handling also calls finish, so both the back arrow and the system back
        // key get this slide-out animation.
        super.finish();
        overridePendingTransition(R.anim.anim_in_from_left, R.anim.anim_out_to_right);
    }
}
