/*
 * Shows the CPU temperature, lists running apps and kills the selected ones, then hands off to a
 * scan-finish screen. onCreate builds the views, loads the process list on a pool thread and
 * starts the temperature curve, whose callback and onResume both feed onTemperatureChanged. The
 * clean button stays disabled until the list arrives, because its handler reads the adapter and
 * the killablePackages set built by that load. A cooling stores its start temperature and time in
 * AppSettings. For five minutes afterwards, initViews shows a result view with the temperature
 * drop and ad cards, and back leads to OptimizeActivity.
 */
package app.master.boostmaster.ui;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.master.boostmaster.R;
import app.master.boostmaster.adapter.PackageListAdapter;
import app.master.boostmaster.model.AppInfo;
import app.master.boostmaster.settings.AppSettings;
import app.master.boostmaster.util.AdPopup;
import app.master.boostmaster.util.Analytics;
import app.master.boostmaster.util.AppTaskUtils;
import app.master.boostmaster.util.BoostResultView;
import app.master.boostmaster.util.ProcessInfo;
import app.master.boostmaster.util.PromoDialog;
import app.master.boostmaster.util.ScreenUtils;
import app.master.boostmaster.view.RealTimeCurveView;
import app.master.boostmaster.view.SettingMenuView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import master.app.libad.c.AdPreferences;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.utils.TempUtils;

public class CpuCoolActivity extends AppCompatActivity implements View.OnClickListener, RealTimeCurveView.CpuStatusChangeListener {

    private TextView temperatureText;
    private TextView unitText;
    private LinearLayout headerLayout;
    private RealTimeCurveView curveView;
    private Button cleanButton;
    private TextView titleText;
    private PackageListAdapter adapter;

    private ImageView backButton;
    private RelativeLayout loadingLayout;
    private String logTag = CpuCoolActivity.class.getSimpleName();
    private ListView processList;
    private PackageManager packageManager;
    /**
     * Package names chosen for killing. It is null until loadProcessList finishes, then handed by
     * reference to the adapter and read again by killProcessesAnimated.
     */
    private HashSet<String> killablePackages;
    private SettingMenuView settingMenu;
    private ImageView menuButton;
    private Context context;
    private ImageView moreButton;
    private int accentColor;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cool);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
        packageManager = getPackageManager();
        context = this;
        // initViews must run before the other two steps, because the load callback and
        // initCurveView write into the views it looks up.
        initViews();
        loadProcessList();
        initCurveView();
        // Only a launch carrying the extra from=notification clears the notification with id
        // 10086; any other launch leaves it in place.
        String from = getIntent().getStringExtra("from");
        if (from != null && from.equals("notification")) {
            cancelNotification();
        }

    }

    private void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(10086);
    }

    /**
     * Fetches running apps off the UI thread and puts every package not in the whitelist into
     * killablePackages. Then, on the UI thread, it hides the loading layout, attaches the adapter,
     * and only at that point enables the clean button and attaches its listener.
     */
    private void loadProcessList() {
        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {
                final List<AppInfo> list = AppTaskUtils.getRunningApps(getApplicationContext());
                Set<String> whitelist = AppSettings.getInstance().getWhiteList();
                killablePackages = new HashSet<>();
                // Every running package that is not whitelisted is selected for killing
                for (AppInfo info : list) {
                    if (whitelist.contains(info.packageName)) {
                        killablePackages.remove(info.packageName);
                    } else {
                        killablePackages.add(info.packageName);
                    }
                }
                if (AppConfig.DEBUG) {
                    for (AppInfo appInfo : list) {
                        Log.i(logTag, "pkg: " + appInfo.packageName + "  pid:" + appInfo.pid);
                    }
                }
                // View changes must happen on the UI thread, so the adapter is created there from
                // the list and set captured on the pool thread.
                ThreadPool.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        adapter = new PackageListAdapter(CpuCoolActivity.this, packageManager, killablePackages, list);
                        processList.setAdapter(adapter);
                        cleanButton.setEnabled(true);
                        cleanButton.setOnClickListener(CpuCoolActivity.this);
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fills the temperature text as soon as the screen resumes, rather than waiting for the
        // curve view's next callback.
        onTemperatureChanged(ProcessInfo.getInstance().getCpuTemperature());
    }

    @Override
    public void onTemperatureChanged(final double temperature) {
        // Posting through runOnUiThread lets this be called from any thread, both by the curve
        // view as its status listener and by onResume.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tempStr = TempUtils.getStringWithoutUnit(context, temperature);
                temperatureText.setText(tempStr);
                unitText.setText(TempUtils.getUnitString(context));

            }
        });

    }


    private void initViews() {
        titleText = (TextView) findViewById(R.id.title);
        temperatureText = (TextView) findViewById(R.id.temperature);
        unitText = (TextView) findViewById(R.id.temperature_unit);
        headerLayout = (LinearLayout) findViewById(R.id.header_layout);
        curveView = (RealTimeCurveView) findViewById(R.id.curve_view);
        cleanButton = (Button) findViewById(R.id.clean_bt);
        // The button is disabled here and enabled in loadProcessList's UI callback. A click before
        // the adapter exists would reach killProcessesAnimated with a null adapter.
        cleanButton.setEnabled(false);
        settingMenu = (SettingMenuView) findViewById(R.id.holo_menu);

        menuButton = (ImageView) findViewById(R.id.menu_bt);
        backButton = (ImageView) findViewById(R.id.back_bt);
        accentColor = getResources().getColor(R.color.cpu_cool);
        moreButton = (ImageView) findViewById(R.id.more_bt);
        processList = (ListView) findViewById(R.id.process_list);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        RelativeLayout containerView = (RelativeLayout) findViewById(R.id.container);
        menuButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        // Within five minutes of the last cooling, show the result view instead of a new scan
        if (System.currentTimeMillis() - AppSettings.getInstance().getLastCoolTime() < 300000) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.cpucool_start2));
            }
            containerView.setBackgroundResource(R.color.cpucool_start2);
            final View resultView = findViewById(R.id.boost_result_view);
            resultView.setVisibility(View.VISIBLE);

            TextView numberText = (TextView) resultView.findViewById(R.id.number);
            TextView unitText = (TextView) resultView.findViewById(R.id.unit);
            // Shows the cooling achieved: the temperature saved when clean was tapped minus the
            // current one. For example, 48 then 45 gives 3, in the unit TempUtils reports.
            String tempString = TempUtils.getStringWithoutUnit(CpuCoolActivity.this, AppSettings.getInstance().getCoolStartTemperature() - ProcessInfo.getInstance().getCpuTemperature());
            numberText.setText(tempString);
            unitText.setText(TempUtils.getUnitString(CpuCoolActivity.this));


            View rateResultView = resultView.findViewById(R.id.rate_result);
            View adContainer = resultView.findViewById(R.id.ad_result);
            ImageView logoImage = (ImageView) resultView.findViewById(R.id.ad_logo);

            FrameLayout boostCardLayout = (FrameLayout) resultView.findViewById(R.id.boost_card_layout);
            boostCardLayout.setVisibility(View.VISIBLE);
            // The boost card is made visible and filled before, and apart from, the three-way
            // choice below.
            BoostResultView.getInstance(this).showAd(boostCardLayout, 10, getResources().getInteger(R.integer.cpu_result_ad_key));
            FrameLayout fullscreenLayout = (FrameLayout) resultView.findViewById(R.id.block_fullscreen_layout);
            // With a scan ad, the rate card shows and the ad container and fullscreen block are
            // hidden. Failing that, with a result ad, all four views are hidden. When neither is
            // allowed, the rate card, logo and ad container are hidden and the fullscreen block
            // keeps its layout visibility.
            if (BoostResultView.getInstance(this).canShowScanAd()) {
                rateResultView.setVisibility(View.VISIBLE);
                BoostResultView.getInstance(CpuCoolActivity.this).showResult(rateResultView, logoImage);
                adContainer.setVisibility(View.GONE);
                fullscreenLayout.setVisibility(View.GONE);
            } else if (BoostResultView.getInstance(this).canShowResultAd()) {
                adContainer.setVisibility(View.GONE);
                rateResultView.setVisibility(View.GONE);
                logoImage.setVisibility(View.GONE);
                fullscreenLayout.setVisibility(View.GONE);
            } else if ((!BoostResultView.getInstance(this).canShowResultAd() && !BoostResultView.getInstance(this).canShowScanAd())) {
                rateResultView.setVisibility(View.GONE);
                logoImage.setVisibility(View.GONE);
                adContainer.setVisibility(View.GONE);
            }
            // One second after the result view opens, the promo dialog appears only when all of
            // these hold: exactly five coolings are counted, the ad platform is 1, the user is not
            // premium, and no promo show time is recorded. onClick raises that count, so this
            // fires on a revisit after the fifth cooling.
            ThreadPool.postOnUiDelayed(new Runnable() {
                @Override
                public void run() {
                    //show promo dialog
                    if (AppSettings.getInstance().getCpuCoolCount() == 5) {
                        if (AdPreferences.getInstance(getApplicationContext()).getAdPlatform() == 1) {
                            if (!AdPreferences.getInstance(getApplicationContext()).isPremium() && AppSettings.getInstance().getPromoDialogShowTime() == 0) {
                                PromoDialog.getInstance(CpuCoolActivity.this).show();
                            }
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * Sets the header and starts the curve view, registering this activity so its temperature
     * updates reach onTemperatureChanged.
     */
    private void initCurveView() {
        titleText.setText(R.string.cpu_cooler);
        titleText.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);
        curveView.start();
        curveView.setCpuStatusChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_bt:
                onBackPressed();
                break;
            // The cool start temperature and last cool time saved in this case drive the initViews
            // result view and onBackPressed for the next five minutes. The list is disabled and
            // the button hidden, so a second clean cannot be started from this screen.
            case R.id.clean_bt:
                killProcessesAnimated();
                processList.setEnabled(false);
                AppSettings.getInstance().setCoolStartTemperature(ProcessInfo.getInstance().getCpuTemperature());
                cleanButton.setVisibility(View.GONE);
                AppSettings.getInstance().setLastCoolTime(System.currentTimeMillis());
                AppSettings.getInstance().setLastOptimizeTime(System.currentTimeMillis());
                Analytics.getInstance().logEvent(10);
                // The count rises by one per clean, for example 4 becomes 5, which is the value
                // the delayed promo check in initViews looks for.
                int coolCount = AppSettings.getInstance().getCpuCoolCount() + 1;
                AppSettings.getInstance().setCpuCoolCount(coolCount);
                // The scan-finish screen starts at once, while this activity finishes 900 ms
                // later. Each row animation ends at 150 ms plus 100 ms per earlier killed row, so
                // the eighth killed row ends at 850 ms, before finish.
                context.startActivity(new Intent(context, CPUScanFinishActivity.class));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 900);
                // MainActivity's CleanReceiver listens for this action and reloads its memory
                // figures and radar page.
                sendBroadcast(new Intent("master.app.boostmaster.clean"));
                break;
            case R.id.menu_bt:
                startActivity(new Intent(this, MenuActivity.class));
                break;
            case R.id.more_bt:
                // Before Lollipop the popup gets the cool color. On newer versions it gets the
                // status bar color read now, before the delayed change 500 ms later replaces it.
                int color = getResources().getColor(R.color.cpucool_start2);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    color = getWindow().getStatusBarColor();
                }
                ThreadPool.postOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //change color
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getWindow().setStatusBarColor(getResources().getColor(R.color.ads_internal_color));
                        }
                    }
                }, 500);
                // The y offset is minus the button's top plus its height; for example, y 40 and
                // height 48 give -88.
                AdPopup.getInstance(this).show(this, moreButton, 0, (int) -(moreButton.getY() + moreButton.getMeasuredHeight()), color);
                break;
        }
    }

    // Kills every selected process and slides its row out, each one 100 ms after the previous
    public void killProcessesAnimated() {
        // Counts only killed rows, so the staggered offsets run 0, 100, 200 ms with no gaps for
        // skipped rows.
        int delayIndex = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            AppInfo appInfo = (AppInfo) adapter.getItem(i);
            if (killablePackages.contains(appInfo.packageName)) {
                // Each selected app is ended two ways: by package through ActivityManager and by
                // its recorded pid.
                ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
                activityManager.killBackgroundProcesses(appInfo.packageName);
                android.os.Process.killProcess(appInfo.pid);
                // ListView only has child views for visible rows, so the adapter position is
                // shifted by the first visible position. For rows outside that window, getChildAt
                // returns null, and those rows are killed without animating.
                View view = processList.getChildAt(i - processList.getFirstVisiblePosition());
                AnimationSet animationSet = new AnimationSet(this, null);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                // Slides the row left by a full screen width while fading it to transparent.
                TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, ScreenUtils.getScreenWidth(this) * -1, 0.0f, 0.0f);

                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(translateAnimation);
                // Fill-after keeps the row faded and off to the side once the 150 ms animation
                // ends, since the adapter still holds the item.
                animationSet.setFillAfter(true);
                animationSet.setDuration(150);
                animationSet.setStartOffset(delayIndex * 100);
                if (view != null) {
                    view.startAnimation(animationSet);
                }
                delayIndex++;
            }

        }
    }

    @Override
    public void onBackPressed() {
        // A showing ad popup is dismissed first. Otherwise, within five minutes of the last
        // cooling, back opens OptimizeActivity with the fullscreen ad key and finishes this screen
        // instead of taking the default back step.
        if (AdPopup.getInstance(this).isShowing()) {
            AdPopup.getInstance(this).dismiss();
        } else {
            if (System.currentTimeMillis() - AppSettings.getInstance().getLastCoolTime() < 300000) {
                Intent fullscreenIntent = new Intent(this, OptimizeActivity.class);
                fullscreenIntent.putExtra("fullscreen_adkey", getResources().getInteger(R.integer.fullscreen_ad_key));
                startActivity(fullscreenIntent);
                finish();
            } else {
                super.onBackPressed();

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every start from this activity, including the clean, menu and back handlers, slides the
        // new screen in from the right; finish below uses the reverse pair.
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
