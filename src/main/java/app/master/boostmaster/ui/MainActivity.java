/*
 * Hosts the home screen, placing either an intro page or a radar page with memory figures into the
 * content layout. onCreate picks the radar page for the three boost actions and the intro
 * otherwise. It also registers a receiver for the clean broadcast that CpuCoolActivity sends and
 * loads memory data on a pool thread. That data (systemMemory, appUsageList) is shared with the UI
 * thread and animated into percentText, which exists only once the radar page is built, so
 * whichever of the load or the page comes last starts the animation. Boost actions in the launch
 * or a new intent are forwarded to the matching feature activity.
 */
package app.master.boostmaster.ui;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.master.boostmaster.BoostApplication;
import app.master.boostmaster.R;
import app.master.boostmaster.model.AppInfo;
import app.master.boostmaster.settings.AppSettings;
import app.master.boostmaster.util.AdPopup;
import app.master.boostmaster.util.AppTaskUtils;
import app.master.boostmaster.util.MemoryStats;
import app.master.boostmaster.util.RamUsage;
import app.master.boostmaster.view.RadarView;

import java.util.List;

import master.app.libad.c.AdPreferences;
import master.app.libad.service.ForeGroundService;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.utils.UiUtils;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    private RelativeLayout contentLayout;
    private View introView;
    /**
     * True while the intro page is shown; onBackPressed ignores back presses while it is set.
     */
    private boolean showIntro = true;
    private RadarView radarView;
    private ImageView iconView;
    private FrameLayout introContainer;
    private RelativeLayout mainView;
    private TextView statusText;
    private RelativeLayout introDetails;
    private TextView introText;
    private boolean isBoosting = false;
    private TextView introSubtitle;
    private LayoutInflater inflater;
    /**
     * Null until the pool task in loadMemoryInfo finishes; showRadarView checks it before
     * animating.
     */
    private List<AppInfo> appUsageList;
    /**
     * Starts as two zeros so that reads before the load finishes still find both indices.
     */
    private int[] systemMemory = new int[]{0, 0};
    private boolean isAnimating;
    private boolean introClosed;
    private TextView percentText;
    private CleanReceiver cleanReceiver;
    private Button startButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        contentLayout = (RelativeLayout) findViewById(R.id.content);
        inflater = LayoutInflater.from(this);
        String action = getIntent().getAction();
        // Each of the three boost actions opens the radar page directly, skipping the intro;
        // handleIntentAction then starts the matching activity on top.
        if (action != null && (action.equals(getPackageName() + ".BOOST_CLEAN") || action.equals(getPackageName() + ".BOOST_CPUCOOL")
                || action.equals(getPackageName() + ".BOOST_MEMBOOST"))) {
            showRadarView();
        } else {
            showIntroView();
        }
        // Registered here and unregistered in onDestroy, so the radar page is rebuilt on each
        // clean broadcast while this activity exists.
        cleanReceiver = new CleanReceiver();
        IntentFilter intentFilter = new IntentFilter("master.app.boostmaster.clean");
        registerReceiver(cleanReceiver, intentFilter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            c.a.a.a.b_2.a(this).a(100).a("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE").a();
        }

        loadMemoryInfo();
        // Also handles the launch intent, but not again when the activity is recreated. onNewIntent
        // covers actions arriving while this activity already exists.
        if (savedInstanceState == null) {
            handleIntentAction(getIntent());
        }
        // Starts the foreground service only when the ad preferences enable it.
        if (AdPreferences.getInstance(getApplicationContext()).isForegroundServiceEnabled()) {
            Intent intent = new Intent(this, ForeGroundService.class);
            startService(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntentAction(intent);
        super.onNewIntent(intent);
    }

    /**
     * The three checks are independent but compare against distinct actions, so at most one
     * activity starts; a null or unknown action starts nothing.
     */
    private void handleIntentAction(Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals(getPackageName() + ".BOOST_CLEAN")) {
            startActivity(new Intent(this, CleanActivity.class));

        }
        if (action != null && action.equals(getPackageName() + ".BOOST_MEMBOOST")) {
            startActivity(new Intent(this, MemBoostActivity.class));

        }
        if (action != null && action.equals(getPackageName() + ".BOOST_CPUCOOL")) {
            startActivity(new Intent(this, CpuCoolActivity.class));

        }
    }

    /**
     * Reads system memory and running apps off the UI thread. Then, on the UI thread, it animates
     * the percentage only if the radar page already exists; otherwise showRadarView does it later
     * with the stored data.
     */
    private void loadMemoryInfo() {
        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {
                systemMemory = MemoryStats.getSystemMemory();
                appUsageList = AppTaskUtils.getRunningApps(MainActivity.this);
                ThreadPool.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (percentText != null) {
                            animateMemoryPercent();
                        }
                    }
                });
            }
        });
    }

    private void animateMemoryPercent() {
        // Each app's memory is added to systemMemory[0] and the sum divided by systemMemory[1].
        // The float cast prevents integer division, which would give 0 for any share below the
        // total. For example, 1000 plus 500 over 2000 is 75, shown as 77, and a result of 100 or
        // more animates only to 99.
        int used = 0;
        int total = systemMemory[1];
        for (AppInfo info : appUsageList) {
            used += info.memory;
        }
        if (AppConfig.DEBUG)
            Log.d(TAG, "mSystemMemory[0]:" + systemMemory[0] + ",mSystemMemory[1]:" + systemMemory[1] + ",appUsage:" + used);
        // Percentage of memory in use, shown with a small offset and capped at 99
        int percent = (int) ((((systemMemory[0] + used) / (float) total) * 100)) + 2;
        // Counts from 0 up to the capped value over 800 ms, writing each step into percentText.
        ValueAnimator animator = ValueAnimator.ofInt(0, percent < 100 ? percent : 99);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                percentText.setText("" + value);
            }
        });
        animator.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(cleanReceiver);
    }

    /**
     * Marks the intro as showing and replaces the content with the intro layout. Start and skip
     * both lead to the radar page, and only start records the start time.
     */
    private void showIntroView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.ads_internal_color));
        }
        showIntro = true;
        contentLayout.removeAllViews();
        introView = inflater.inflate(R.layout.intro_layout, contentLayout, false);
        startButton = (Button) introView.findViewById(R.id.start_boost);
        introText = (TextView) introView.findViewById(R.id.intro_text);
        introDetails = (RelativeLayout) introView.findViewById(R.id.intro_details);
        introContainer = (FrameLayout) introView.findViewById(R.id.ad_container);
        introSubtitle = (TextView) introView.findViewById(R.id.intro_subtitle);
        Button skipIntro = (Button) introView.findViewById(R.id.skip_intro);
        skipIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRadarView();
            }
        });
        introText.setText(Html.fromHtml(getString(R.string.intro_hyperlink_text)));
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppSettings.getInstance().setStartTime(System.currentTimeMillis());

                showIntro = false;
                showRadarView();
            }
        });
        // With the intro ad enabled, the intro text is hidden and the ad loads at once. Otherwise,
        // a start time above zero, set by an earlier press of start, moves the button to a 24 dp
        // top margin, hides the text and loads the ad. On a first run with the ad disabled, the
        // text stays and no ad loads.
        if (AdPreferences.getInstance(this).isIntroAdEnabled()) {
            introText.setVisibility(View.GONE);
            AdPopup.getInstance(this).loadAd(1, introDetails, introContainer, introView);
        } else {
            if (AppSettings.getInstance().getStartTime() > 0) {

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
                layoutParams.topMargin = UiUtils.dipToPx(24);
                startButton.setLayoutParams(layoutParams);
                introText.setVisibility(View.GONE);
            }
            if (AppSettings.getInstance().getStartTime() > 0) {
                AdPopup.getInstance(this).loadAd(1, introDetails, introContainer, introView);
            }
        }


        contentLayout.addView(introView);
    }

    private void resetIntro() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        c.a.a.a.b_2.a(this, requestCode, permissions, grantResults);
    }

    /**
     * Rebuilds the radar page from scratch on each call, so the intro buttons and the clean
     * receiver can all call it. The view fields are reassigned to the new page each time.
     */
    private void showRadarView() {
        showIntro = false;
        contentLayout.removeAllViews();
        mainView = (RelativeLayout) inflater.inflate(R.layout.main_layout, contentLayout, false);
        radarView = (RadarView) mainView.findViewById(R.id.radar_view);
        iconView = (ImageView) mainView.findViewById(R.id.ram_icon);
        statusText = (TextView) mainView.findViewById(R.id.status_text);
        String theme = AdPopup.getInstance(this).getTitleText(this);
        TextView titleView = (TextView) mainView.findViewById(R.id.main_title);
        // A title text containing turbo, or neither keyword, gives the turbo title; only one
        // containing aurora but not turbo gives the aurora title.
        if (theme.contains("turbo")) {
            titleView.setText(getResources().getString(R.string.turbo_boost));
        } else if (theme.contains("aurora")) {
            titleView.setText(getResources().getString(R.string.aurora_boost));
        } else {
            titleView.setText(getResources().getString(R.string.turbo_boost));
        }
        final ImageView menuButton = (ImageView) mainView.findViewById(R.id.popup_menu_bt);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays 0 before Lollipop. On newer versions it is the status bar color read now,
                // before the delayed change 500 ms later.
                int color = 0;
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
                AdPopup.getInstance(MainActivity.this).show(MainActivity.this, menuButton, 0, (int) -(menuButton.getY() + menuButton.getMeasuredHeight()), color);
            }
        });
        Typeface.createFromAsset(getAssets(), "number.ttf");
        radarView.setOnClickListener(this);
        updateMemoryStats();
        // percentText must be assigned before applyRadarTheme, which colors it, and before
        // animateMemoryPercent writes to it.
        percentText = (TextView) mainView.findViewById(R.id.radar_text);
        applyRadarTheme();
        RelativeLayout clean = (RelativeLayout) mainView.findViewById(R.id.clean);
        RelativeLayout memBoost = (RelativeLayout) mainView.findViewById(R.id.mem_boost);
        RelativeLayout protectSecurity = (RelativeLayout) mainView.findViewById(R.id.protect_security);
        RelativeLayout cpuCool = (RelativeLayout) mainView.findViewById(R.id.cpu_cool);
        Button moreBt = (Button) mainView.findViewById(R.id.more);
        moreBt.setOnClickListener(this);
        ImageView menu = (ImageView) mainView.findViewById(R.id.main_menu_bt);
        TextView loading = (TextView) mainView.findViewById(R.id.loading_text);
        // Animates only when the pool load has already produced a non-empty app list; if the page
        // is built first, the callback in loadMemoryInfo animates instead.
        if (appUsageList != null && appUsageList.size() > 0) {
            animateMemoryPercent();
        }
        menu.setOnClickListener(this);
        clean.setOnClickListener(this);
        memBoost.setOnClickListener(this);
        protectSecurity.setOnClickListener(this);
        cpuCool.setOnClickListener(this);
        contentLayout.addView(mainView);
    }

    private void updateMemoryStats() {
        TextView ramText = (TextView) mainView.findViewById(R.id.ram_percent);
        TextView ramPercent = (TextView) mainView.findViewById(R.id.ram_percent_unit);
        // The first figure is the usage ratio times 100, truncated, so 0.634 gives 63%. The second
        // is the third size over the first as a percentage, so 1.5 over 4 gives 37%.
        ramText.setText("" + (int) (RamUsage.getInstance(BoostApplication.getInstance()).getUsageRatio() * 100) + "%");
        final long[] ramusage = RamUsage.getInstance(BoostApplication.getInstance()).getSizes();
        ramPercent.setText("" + (int) (((ramusage[2] / (float) ramusage[0])) * 100) + "%");
    }

    /**
     * Applies fixed night resources and colors to the radar page and the status bar. It reads
     * mainView, iconView, statusText and percentText, so it must follow their lookup in
     * showRadarView.
     */
    private void applyRadarTheme() {

        ImageView topIcon = (ImageView) mainView.findViewById(R.id.ram_vector);
        ImageView bottomIcon = (ImageView) mainView.findViewById(R.id.cpu_vector);
        ImageView middleIcon = (ImageView) mainView.findViewById(R.id.battery_vector);
        ImageView starIcon = (ImageView) mainView.findViewById(R.id.up_icon);
        ImageView moonIcon = (ImageView) mainView.findViewById(R.id.down_icon);
        mainView.setBackgroundResource(R.drawable.bg_midnight);
        iconView.setImageResource(R.drawable.ram_night);
        statusText.setText(R.string.ram);
        percentText.setTextColor(getResources().getColor(R.color.boocolor));
        statusText.setTextColor(getResources().getColor(R.color.boocolor));
        topIcon.setColorFilter(getResources().getColor(R.color.boocolort));
        bottomIcon.setColorFilter(getResources().getColor(R.color.boocolort));
        middleIcon.setColorFilter(getResources().getColor(R.color.boocolort));
        starIcon.setImageResource(R.mipmap.star_white);
        moonIcon.setImageResource(R.mipmap.star_white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.boostcolor));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.clean:
                startActivity(new Intent(this, CleanActivity.class));
                break;
            case R.id.mem_boost:
                startActivity(new Intent(this, MemBoostActivity.class));
                break;
            case R.id.radar_view:
                startActivity(new Intent(this, MemBoostActivity.class));
                break;
            case R.id.protect_security:
                startActivity(new Intent(this, WhiteListActivity.class));
                break;
            case R.id.cpu_cool:
                startActivity(new Intent(this, CpuCoolActivity.class));
                break;
            case R.id.main_menu_bt:
                startActivity(new Intent(this, MenuActivity.class));
                break;
            case R.id.more:
                startActivity(new Intent(this, MemBoostActivity.class));
                break;
            case R.id.intro_subtitle:
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(this,
                        R.anim.fade_in);
                introView.startAnimation(fadeOutAnimation);
                if (isAnimating) {
                    isAnimating = false;
                }
                resetIntro();
                showRadarView();

                introClosed = true;
                showIntro = false;
                break;

        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every start from here, including the forwarding in handleIntentAction, uses the
        // slide-in-from-right transition.
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        // While the intro is showing, back does nothing. On the radar page it first dismisses a
        // showing ad popup and only then falls through to the default back step.
        if (!showIntro) {
            if (AdPopup.getInstance(this).isShowing()) {
                AdPopup.getInstance(this).dismiss();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Runs on the main thread for the clean broadcast. It starts a fresh memory load and rebuilds
     * the radar page at once, so the page first animates the older data and animates again when
     * the new load's callback arrives.
     */
    class CleanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadMemoryInfo();
            showRadarView();
        }
    }

}
