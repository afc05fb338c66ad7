/*
 * Lists the apps reported as running with their memory use, lets the user choose which to stop,
 * stops them, and then plays a chain of animations that ends on a result panel with ads and a
 * possible promo dialog. onCreate builds the views first. A pool thread then gathers the white
 * list, memory figures and app list and hands them to the UI thread, which fills the list and
 * starts the usage gauge. When the last boost was less than 300,000 ms (five minutes) ago, or no
 * apps are found, the result panel is shown instead. The processes list, the checkedPackages set
 * and the shouldBoost flag are shared by the loader, the adapter, the gauge code and the cleaning
 * path.
 */
package app.master.boostmaster.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.master.boostmaster.R;
import app.master.boostmaster.model.AppInfo;
import app.master.boostmaster.settings.AppSettings;
import app.master.boostmaster.util.AdPopup;
import app.master.boostmaster.util.AppTaskUtils;
import app.master.boostmaster.util.BoostResultView;
import app.master.boostmaster.util.MemoryStats;
import app.master.boostmaster.util.PromoDialog;
import app.master.boostmaster.view.MemoryLayout;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import master.app.libad.AdLoader;
import master.app.libad.AdLoader.AdException;
import master.app.libad.c.AdPreferences;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.utils.StringUtils;
import master.app.libcleaner.utils.ToastUtils;
import master.app.libcleaner.utils.UiUtils;

/**
 * The activity is its own click listener for the clean, back and more buttons. The settings button
 * has a separate listener that opens MenuActivity.
 */
public class MemBoostActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = MemBoostActivity.class.getSimpleName();
    /**
     * Holds the running apps shown in the list, with memory values in kilobytes. The adapter reads
     * this field on every call, so replacing the reference on the UI thread and then notifying the
     * adapter is enough to show a new list.
     */
    private List<AppInfo> processes = new ArrayList<>();
    // 系统内存
    private int[] systemMemory = {0, 0};
    private ImageView settingsButton;
    private ImageView moreButton;
    private Button cleanButton;
    private LinearLayout memInfoLayout;
    private ListView appList;
    private ProcessAdapter adapter;
    private LayoutInflater inflater;
    private PackageManager packageManager;
    //需要清理的set
    private Set<String> checkedPackages = new HashSet<>();
    //白名单
    private Set<String> whiteList;
    //是否需要加速
    private boolean shouldBoost;
    private LottieAnimationView lottieView;
    private MemoryLayout memoryLayout;
    private RelativeLayout resultLayout;
    private TextView freedText;
    private TextView infoText;
    private TextView memUsageText;
    /**
     * Set when showAd requests an ad or when onBackPressed attaches the fullscreen ad key.
     * Whichever of the two runs first stops the other from doing so, and each happens at most once
     * per activity instance.
     */
    private boolean adShown = false;
    private RelativeLayout loadingLayout;
    private RelativeLayout headerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memboost_activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(
                    getResources().getColor(R.color.a80_main_color));
        }
        inflater = LayoutInflater.from(getApplicationContext());
        packageManager = getPackageManager();
        // This decides shouldBoost before initViews reads it. A stored time of 0 always falls
        // outside the five-minute window.
        long lastBoostTime = AppSettings.getInstance().getLastBoostTime();
        if (System.currentTimeMillis() - lastBoostTime < 300000L) {
            shouldBoost = false;
        } else {
            shouldBoost = true;
        }
        // The views come first: initViews empties the list, which must not happen after the
        // pool thread has filled it.
        initViews();
        loadProcessList();
        String from = getIntent().getStringExtra("from");
        // The extra is null-checked before equals, so a launch without it leaves notifications
        // alone.
        if (from != null && from.equals("notification")) {
            cancelNotification();
        }
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(10086);
    }

    /**
     * Looks up and wires the views. The clean button stays disabled and has no click listener
     * until the loader has filled the list, so a tap cannot reach cleanSelectedApps before the
     * checked set is built.
     */
    private void initViews() {
        appList = (ListView) findViewById(R.id.app_list);
        settingsButton = (ImageView) findViewById(R.id.open_settings_button);
        moreButton = (ImageView) findViewById(R.id.more_button);
        headerLayout = (RelativeLayout) findViewById(R.id.header);
        moreButton.setOnClickListener(this);
        findViewById(R.id.back_button).setOnClickListener(this);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemBoostActivity.this, MenuActivity.class);
                MemBoostActivity.this.startActivity(intent);
            }
        });
        cleanButton = (Button) findViewById(R.id.clean_button);
        memoryLayout = (MemoryLayout) findViewById(R.id.memory_layout);
        resultLayout = (RelativeLayout) findViewById(R.id.result_layout);
        lottieView = (LottieAnimationView) findViewById(R.id.lottie_anim);
        memUsageText = (TextView) findViewById(R.id.mem_usage_text);
        memInfoLayout = (LinearLayout) findViewById(R.id.mem_info_layout);
        freedText = (TextView) memInfoLayout.findViewById(R.id.text_freed);
        infoText = (TextView) memInfoLayout.findViewById(R.id.text_info);
        cleanButton.setEnabled(false);
        adapter = new ProcessAdapter();
        appList.setAdapter(adapter);
        // The gauge starts at 0 and is animated up later by animateProgress.
        memoryLayout.setMemUsage(0);
        loadingLayout = (RelativeLayout) findViewById(R.id.list_loading_layout);
        // When no boost is needed, the result panel replaces the scan. Otherwise the list starts
        // empty while the loading layout shows.
        if (!shouldBoost) {
            showResultPanel();
        } else {
            processes.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the finished state: the total freed size saved in AppSettings, the result header
     * colours, an ad slot, and one of three layouts chosen by BoostResultView. It runs when the
     * screen opens within five minutes of a boost or when the loader finds no apps. After a clean,
     * playListExitAnimation builds the same panel inline.
     */
    private void showResultPanel() {
        View resultView = findViewById(R.id.result_panel);
        resultView.setVisibility(View.VISIBLE);
        TextView sizeText = (TextView) resultView.findViewById(R.id.size_text);
        sizeText.setText(StringUtils.formatBytes(AppSettings.getInstance().getTotalFreedSize()));
        cleanButton.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(
                    getResources().getColor(R.color.menu_color));
        }
        headerLayout.setBackgroundResource(R.color.menu_color);
        final View viewSystemOptimize = resultView.findViewById(R.id.system_boost_view);
        final ImageView systemOpt = (ImageView) resultView.findViewById(R.id.show_iv);
        final View viewSystemAfterOptimize = resultView.findViewById(R.id.after_system_boost_view);
        final FrameLayout systemAd = (FrameLayout) resultView.findViewById(R.id.system_ad_id);
        systemAd.setVisibility(View.VISIBLE);
        BoostResultView.getInstance(this).showAd(systemAd, 10, getResources().getInteger(R.integer.non_unlock_key));
        FrameLayout resultAd = (FrameLayout) resultView.findViewById(R.id.after_boost_ad_id);
        // The branches are tested in order, so a scan ad wins over a result ad. The last branch
        // covers BoostResultView allowing neither: it hides the optimize views but leaves the
        // result ad frame as it is.
        if (BoostResultView.getInstance(this).canShowScanAd()) {
            viewSystemOptimize.setVisibility(View.VISIBLE);
            BoostResultView.getInstance(this).showResult(viewSystemOptimize, systemOpt);
            viewSystemAfterOptimize.setVisibility(View.GONE);
            resultAd.setVisibility(View.GONE);
        } else if (BoostResultView.getInstance(this).canShowResultAd()) {
            viewSystemAfterOptimize.setVisibility(View.GONE);
            viewSystemOptimize.setVisibility(View.GONE);
            systemOpt.setVisibility(View.GONE);
            resultAd.setVisibility(View.GONE);
        } else if (!BoostResultView.getInstance(this).canShowResultAd() && !BoostResultView.getInstance(this).canShowScanAd()) {
            viewSystemOptimize.setVisibility(View.GONE);
            systemOpt.setVisibility(View.GONE);
            viewSystemAfterOptimize.setVisibility(View.GONE);
        }
        // One second after the panel shows, the promo dialog opens only when the boost count is
        // exactly 5, the promo switch is 1, the promo has not been shown, and no show time is
        // recorded. A count of 4 or 6 skips it.
        ThreadPool.postOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppSettings.getInstance().getBoostCount() == 5
                        && AdPreferences.getInstance(getApplicationContext()).getPromoSwitch() == 1
                        && !AdPreferences.getInstance(getApplicationContext()).isPromoShown()
                        && AppSettings.getInstance().getPromoDialogShowTime() == 0) {
                    PromoDialog promoDialog = PromoDialog.getInstance(MemBoostActivity.this);
                    promoDialog.show();
                }
            }
        }, 1000);
    }

    /**
     * Builds the usage label as used over total. Used is the system figure plus the memory of
     * every listed app, and every value is in kilobytes.
     */
    private void updateMemoryText() {
        String totalMem = StringUtils.formatBytesInKB(systemMemory[1]);
        if (AppConfig.DEBUG) {
            Log.e(TAG, "Total Memory: " + systemMemory[1]);
            Log.e(TAG, "Usage Memory: " + systemMemory[0]);
        }
        int appUsage = 0;
        for (AppInfo info : processes) {
            appUsage += info.memory;
        }
        int totalUsage = systemMemory[0] + appUsage;
        // After a boost the last freed amount is taken off, so the label reflects cleaning. For
        // example, 1,500,000 used plus 500,000 from apps, less 400,000 freed, gives 1,600,000 KB.
        if (!shouldBoost) {
            totalUsage = totalUsage - AppSettings.getInstance().getLastFreedSize();
        }
        String usageMem = StringUtils.formatBytesInKB(totalUsage);
        memUsageText.setText(usageMem + " / " + totalMem);
    }

    /**
     * Turns the same usage sum into a whole percent of total memory and animates the gauge to it.
     */
    private void updateProgressValue() {
        int totalMemory = systemMemory[1];
        int appUsage = 0;
        for (AppInfo info : processes) {
            appUsage += info.memory;
        }
        if (AppConfig.DEBUG) {
            Log.d(TAG, "mSystemMemory[0]:" + systemMemory[0] + ",mSystemMemory[1]:" + systemMemory[1] + ",appUsage:" + appUsage);
        }
        int totalUse = appUsage + systemMemory[0];
        // Float division is followed by truncation: 2,000,000 of 4,000,000 KB gives 50, and the
        // boost case then adds 2, giving 52.
        int progressValue = (int) (((float) totalUse / totalMemory) * 100);
        progressValue = progressValue + 2;
        // After a boost the last freed size is subtracted and 2 is taken off instead. For example,
        // 1,600,000 of 4,000,000 gives 40, then 38.
        if (!shouldBoost) {
            totalUse = totalUse - AppSettings.getInstance().getLastFreedSize();
            progressValue = (int) (((float) totalUse / totalMemory) * 100);
            progressValue = progressValue - 2;
        }
        // The gauge is capped at 99, so even full memory never reads 100.
        if (progressValue >= 100) {
            progressValue = 99;
        }
        animateProgress(progressValue);
    }

    /**
     * Counts the gauge up from 0 to the given percent over 1.5 seconds. Only in the boost case
     * does the end of this count start the flip animation that reveals the selected size.
     */
    private void animateProgress(int progressValue) {
        final ValueAnimator animator = ValueAnimator.ofInt(0, progressValue);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int percent = (int) animation.getAnimatedValue();
                // A negative target, possible when the freed amount exceeds usage, makes the
                // animator run below zero; those values are shown as 0.
                if (percent < 0) {
                    percent = 0;
                }
                memoryLayout.setMemUsage(percent);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (shouldBoost) {
                    playScaleAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Reads the white list, system memory and running apps off the UI thread, then applies them to
     * the fields and views in a task posted to the UI thread.
     */
    private void loadProcessList() {
        synchronized (processes) {
            ThreadPool.runOnPool(new Runnable() {
                @Override
                public void run() {
                    // whiteList is assigned here on the pool thread and read only inside the UI
                    // task posted after it.
                    whiteList = AppSettings.getInstance().getWhiteList();
                    systemMemory = MemoryStats.getSystemMemory();
                    final List<AppInfo> loaded = AppTaskUtils.getRunningApps(getApplicationContext());
                    // View updates are posted to the UI thread. Because the posted work only runs
                    // after onCreate returns, the views from initViews exist by then. The list and
                    // the checked set change there too, just before the adapter is told.
                    ThreadPool.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // The list is replaced by reference, not merged. Every listed app not
                            // on the white list is checked for cleaning and every white-listed one
                            // is unchecked, so the defaults follow the white list even if the set
                            // already held entries. Duplicate package names fold into one entry.
                            processes = loaded;
                            for (AppInfo info : processes) {
                                if (whiteList.contains(info.packageName)) {
                                    checkedPackages.remove(info.packageName);
                                } else {
                                    checkedPackages.add(info.packageName);
                                }
                            }
                            // An empty scan means there is nothing to boost. The screen switches
                            // to the result panel, and the gauge and label below use the
                            // after-boost arithmetic.
                            if (processes.size() == 0) {
                                shouldBoost = false;
                                showResultPanel();
                            }
                            // The clean listener is attached only here, once the list and the
                            // checked set are ready.
                            cleanButton.setEnabled(true);
                            cleanButton.setOnClickListener(MemBoostActivity.this);
                            loadingLayout.setVisibility(View.GONE);
                            // The label and gauge are computed from the new list before the
                            // adapter redraws it.
                            updateMemoryText();
                            updateProgressValue();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * 播放缩放动画
     */
    private void playScaleAnimation() {
        // A two-step flip around the centre: A squeezes the gauge to zero width in 600 ms, then B
        // widens it back in 600 ms. Only the x scale changes; y stays 1.
        final ScaleAnimation animationA = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, 0.5f);
        final ScaleAnimation animationB = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, 0.5f);
        animationA.setDuration(600);
        animationB.setDuration(600);
        animationA.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The gauge's figure switches to the selected size while the view is flat, so the
                // change is hidden by the flip.
                updateMemorySize();
                memoryLayout.setAnimation(animationB);
                animationB.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        memoryLayout.setAnimation(animationA);
        animationA.start();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_button:
                // The boost count rises on every tap, even when nothing is checked and
                // cleanSelectedApps only shows a toast. The promo checks later compare this count
                // with 5.
                int boostCount = AppSettings.getInstance().getBoostCount() + 1;
                AppSettings.getInstance().setBoostCount(boostCount);
                cleanSelectedApps();
                break;
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.more_button:
                // The current status bar colour is captured before the delayed switch to the dark
                // colour 500 ms later, and is handed to the popup. Below Lollipop it stays 0
                // because the colour cannot be read.
                int statusColor = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    statusColor = getWindow().getStatusBarColor();
                }
                ThreadPool.postOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getWindow().setStatusBarColor(
                                    getResources().getColor(R.color.bg_color_dark));
                        }
                    }
                }, 500);
                // The popup is offset upward by the button's top plus its height. A button at y 20
                // with height 48 gives an offset of -68.
                AdPopup.getInstance(this).show(this, moreButton, 0, (int) -(moreButton.getY() + moreButton.getMeasuredHeight()), statusColor);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup. Otherwise, within five minutes of a boost it opens
        // OptimizeActivity and finishes, adding the fullscreen ad key only if no ad was requested
        // yet. Older boosts use the normal back behaviour.
        if (AdPopup.getInstance(MemBoostActivity.this).isShowing()) {
            AdPopup.getInstance(MemBoostActivity.this).dismiss();
        } else {
            if (System.currentTimeMillis() - AppSettings.getInstance().getLastBoostTime() < 300000L) {
                Intent intent = new Intent(this, OptimizeActivity.class);
                if (!adShown) {
                    intent.putExtra("fullscreen_adkey", getResources().getInteger(R.integer.boost_result_key));
                    adShown = true;
                }
                startActivity(intent);
                finish();
            } else {
                super.onBackPressed();
            }
        }

    }

    /**
     * Stops the checked apps and starts the exit animation. It then stores the freed size and
     * times in AppSettings and broadcasts the clean action. shouldBoost is cleared first on both
     * paths, so any later gauge or label update treats the screen as already boosted.
     */
    private void cleanSelectedApps() {
        shouldBoost = false;
        if (checkedPackages.size() == 0) {
            ToastUtils.show(MemBoostActivity.this, R.string.no_task, Toast.LENGTH_SHORT);
        } else {
            // Only packages that are both listed and checked are stopped, in list order. A checked
            // package no longer in the list is ignored.
            List<String> selectedPackages = new ArrayList<>();
            for (AppInfo info : processes) {
                if (checkedPackages.contains(info.packageName)) {
                    selectedPackages.add(info.packageName);
                }
            }
            MemoryStats.killProcesses(MemBoostActivity.this, selectedPackages);
            playListExitAnimation();
            // The exit animation clears processes only in its start callback, which runs on a
            // later draw, so this sum still sees the full list.
            int selectedSize = getSelectedSize();
            AppSettings.getInstance().setLastFreedSize(selectedSize);
            String freedMemString = StringUtils.formatBytesInKB(selectedSize);
            freedMemString = freedMemString.substring(0, freedMemString.length() - 2);
            freedText.setText(freedMemString);
            // The boost time written here is what onCreate and onBackPressed compare against the
            // five-minute window.
            AppSettings.getInstance().setLastBoostTime(System.currentTimeMillis());
            AppSettings.getInstance().saveFreedSize(selectedSize);
            AppSettings.getInstance().setLastCleanTime(System.currentTimeMillis());
            // The broadcast is sent only when at least one package was checked.
            sendBroadcast(new Intent("master.app.boostmaster.clean"));
        }
    }

    /**
     * 列表项退场动画
     */
    private void playListExitAnimation() {
        // Runs the list exit animation and chains the result sequence from its listener. The list
        // empties as the animation starts. When it ends, the list hides and the Lottie view plays,
        // and the boosted icon appears 3,500 ms later. When the Lottie view ends, the memory info
        // shows, an ad loads after 1,800 ms, and the result panel comes in after 2,400 ms.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.anim_list_exit);
        appList.setLayoutAnimation(controller);
        appList.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The item animation runs on the rows already drawn. From this point
                // getSelectedSize returns 0, because the list is empty.
                processes.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The top group holding the gauge is hidden, and the result layout with the Lottie
                // view takes its place.
                findViewById(R.id.top_group).setVisibility(View.GONE);
                Animation boostedAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_app_list_boosted);
                Animation lottieAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_lottie);
                appList.setAnimation(boostedAnim);
                boostedAnim.start();
                appList.setVisibility(View.GONE);
                cleanButton.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                lottieView.setAnimation(lottieAnim);
                lottieAnim.start();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(
                            getResources().getColor(R.color.a30_main_color));
                }
                lottieView.playAnimation();
                final ImageView boostedIcon = (ImageView) findViewById(R.id.boosted_icon);
                // The icon is looked up once and captured, because the later result step also
                // moves and fades it.
                ThreadPool.postOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boostedIcon.setVisibility(View.VISIBLE);
                        Animation boostIconAnim = AnimationUtils.loadAnimation(MemBoostActivity.this, R.anim.anim_boosted_icon_in);
                        boostedIcon.startAnimation(boostIconAnim);
                    }
                }, 3500);
                lottieView.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        memInfoLayout.setVisibility(View.VISIBLE);
                        Animation memInfoAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_mem_info);
                        memInfoLayout.setAnimation(memInfoAnim);
                        memInfoAnim.start();
                        // showAd ignores repeat calls, so at most one ad is requested even if this
                        // end callback fires again.
                        ThreadPool.postOnUiDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAd(getResources().getInteger(R.integer.boost_result_key));
                            }
                        }, 1800);
                        // This repeats the panel setup of showResultPanel but leaves the status
                        // bar and header colours unchanged. It then moves the info text and Lottie
                        // view up 200 dp and the icon down 100 dp, fading the Lottie view and the
                        // icon over 500 ms.
                        ThreadPool.postOnUiDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cleanButton.setVisibility(View.GONE);
                                View resultView = findViewById(R.id.result_panel);
                                resultView.setVisibility(View.VISIBLE);
                                TextView sizeText = (TextView) resultView.findViewById(R.id.size_text);
                                sizeText.setText(StringUtils.formatBytes(AppSettings.getInstance().getTotalFreedSize()));
                                final View viewSystemOptimize = resultView.findViewById(R.id.system_boost_view);
                                final ImageView systemOpt = (ImageView) resultView.findViewById(R.id.show_iv);
                                final View viewSystemAfterOptimize = resultView.findViewById(R.id.after_system_boost_view);
                                final FrameLayout systemAd = (FrameLayout) resultView.findViewById(R.id.system_ad_id);
                                systemAd.setVisibility(View.VISIBLE);
                                BoostResultView.getInstance(MemBoostActivity.this).showAd(systemAd, 10, getResources().getInteger(R.integer.non_unlock_key));
                                FrameLayout resultAd = (FrameLayout) resultView.findViewById(R.id.after_boost_ad_id);
                                if (BoostResultView.getInstance(MemBoostActivity.this).canShowScanAd()) {
                                    viewSystemOptimize.setVisibility(View.VISIBLE);
                                    BoostResultView.getInstance(MemBoostActivity.this).showResult(viewSystemOptimize, systemOpt);
                                    viewSystemAfterOptimize.setVisibility(View.GONE);
                                    resultAd.setVisibility(View.GONE);
                                } else if (BoostResultView.getInstance(MemBoostActivity.this).canShowResultAd()) {
                                    viewSystemAfterOptimize.setVisibility(View.GONE);
                                    viewSystemOptimize.setVisibility(View.GONE);
                                    systemOpt.setVisibility(View.GONE);
                                    resultAd.setVisibility(View.GONE);
                                } else if (!BoostResultView.getInstance(MemBoostActivity.this).canShowResultAd() && !BoostResultView.getInstance(MemBoostActivity.this).canShowScanAd()) {
                                    viewSystemOptimize.setVisibility(View.GONE);
                                    systemOpt.setVisibility(View.GONE);
                                    viewSystemAfterOptimize.setVisibility(View.GONE);
                                }
                                ObjectAnimator textMoveAnim = ObjectAnimator.ofFloat(memInfoLayout, "translationY", UiUtils.dipToPx(-200));
                                textMoveAnim.setDuration(500L);
                                textMoveAnim.start();

                                ObjectAnimator textAlphaAnim = ObjectAnimator.ofFloat(memInfoLayout, "alpha", 1, 0);
                                textAlphaAnim.setDuration(500L);

                                ObjectAnimator lottieMoveAnim = ObjectAnimator.ofFloat(lottieView, "translationY", UiUtils.dipToPx(-200));
                                lottieMoveAnim.setDuration(500L);
                                lottieMoveAnim.start();

                                ObjectAnimator lottieAlphaAnim = ObjectAnimator.ofFloat(lottieView, "alpha", 1, 0);
                                lottieAlphaAnim.setDuration(500L);
                                lottieAlphaAnim.start();


                                Animator moveAnim = ObjectAnimator.ofFloat(boostedIcon, "translationY", UiUtils.dipToPx(100));
                                moveAnim.setDuration(500L);
                                moveAnim.start();

                                Animator alphaAnim = ObjectAnimator.ofFloat(boostedIcon, "alpha", 1, 0);
                                alphaAnim.setDuration(500L);
                                alphaAnim.start();
                                // Same promo check as in showResultPanel, one second after the
                                // panel appears. The count reaches 5 on the fifth tap of the clean
                                // button.
                                ThreadPool.postOnUiDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (AppSettings.getInstance().getBoostCount() == 5
                                                && AdPreferences.getInstance(getApplicationContext()).getPromoSwitch() == 1
                                                && !AdPreferences.getInstance(getApplicationContext()).isPromoShown()
                                                && AppSettings.getInstance().getPromoDialogShowTime() == 0) {
                                            PromoDialog promoDialog = PromoDialog.getInstance(MemBoostActivity.this);
                                            promoDialog.show();
                                        }
                                    }
                                }, 1000);
                            }
                        }, 2400);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        appList.startLayoutAnimation();
    }

    /**
     * Requests an ad for the given key once per activity instance. An AdException is printed, and
     * adShown stays true afterwards, so no retry is made.
     */
    private void showAd(int key) {
        try {
            if (!adShown) {
                adShown = true;
                AdLoader.getInstance().loadAd(key, 5, 10, "non_unlock_screen");
            }
        } catch (AdException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds processes to list rows. Labels and icons are loaded on the pool at each bind and
     * applied on the UI thread.
     */
    private class ProcessAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return processes.size();
        }

        @Override
        public Object getItem(int position) {
            return processes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // New rows are inflated without a parent and keep their holder in the view tag.
            // Recycled rows are blanked first so stale data does not show while the new load runs.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_process, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.app_name_text);
                viewHolder.sizeText = (TextView) convertView.findViewById(R.id.app_size_text);
                viewHolder.selectBox = (CheckBox) convertView.findViewById(R.id.select_box);
                viewHolder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.icon.setImageBitmap(null);
                viewHolder.nameText.setText("");
                viewHolder.sizeText.setText("");
                // The old listener is removed so that rebinding cannot change another app's entry
                // in the checked set.
                viewHolder.selectBox.setOnCheckedChangeListener(null);
            }
            // Only the last row shows its divider.
            if (position == processes.size() - 1) {
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.GONE);
            }
            final AppInfo info = processes.get(position);
            // The holder records the app it now shows, and the posted UI task compares against
            // this.
            viewHolder.info = info;
            if (AppConfig.DEBUG) {
                Log.d(TAG, "processName:" + info.packageName + ",mCheckedSet.contains:"
                        + checkedPackages.contains(info.packageName));
            }
            // Label and icon loading run on the pool, and the results are applied to the views on
            // the UI thread. If the package is not found, the row stays blank with no listener.
            ThreadPool.runOnPool(new Runnable() {
                @Override
                public void run() {
                    PackageInfo packageInfo;
                    try {
                        packageInfo = packageManager.getPackageInfo(info.packageName, 0);
                        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                        final String name = applicationInfo.loadLabel(packageManager).toString();
                        final Bitmap icon = AppTaskUtils.drawableToBitmap(applicationInfo
                                .loadIcon(packageManager));
                        // memory is handled in kilobytes and scaled to bytes for formatting.
                        // For example, 2048 becomes 2,097,152.
                        final String size = AppTaskUtils.formatSize(info.memory * 1024);
                        ThreadPool.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // A row recycled while this load ran shows another app now.
                                if (viewHolder.info != info) {
                                    return;
                                }
                                viewHolder.icon.setImageBitmap(icon);
                                viewHolder.nameText.setText(name);
                                viewHolder.sizeText.setText(size);
                                // The new listener is attached before setChecked, so a change of
                                // state triggers it. It then adds or removes the same package that
                                // already matches that state, and refreshes the selected size.
                                viewHolder.selectBox
                                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView,
                                                                         boolean isChecked) {
                                                if (isChecked) {
                                                    checkedPackages.add(info.packageName);
                                                } else {
                                                    checkedPackages.remove(info.packageName);
                                                }
                                                updateMemorySize();
                                            }
                                        });
                                viewHolder.selectBox
                                        .setChecked(checkedPackages.contains(info.packageName));
                            }
                        });
                    } catch (PackageManager.NameNotFoundException e) {
                        // When the package is not found, the exception is printed and the row
                        // stays blank.
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches a row's views plus the app last bound to it.
         */
        class ViewHolder {
            public ImageView icon;
            public TextView nameText;
            public TextView sizeText;
            public CheckBox selectBox;
            public View divider;
            public AppInfo info;
        }
    }

    /**
     * Shows the selected total on the gauge. It is called after the flip and whenever a checkbox
     * changes.
     */
    private void updateMemorySize() {
        memoryLayout.setMemorySize(getSelectedSize());
    }

    /**
     * This is the sum of memory for listed apps whose package is checked. It is 0 when the
     * list is empty or nothing is checked.
     */
    private int getSelectedSize() {
        int ret = 0;
        for (AppInfo info : processes) {
            ret = checkedPackages.contains(info.packageName) ? ret
                    + info.memory : ret;

        }
        return ret;
    }

    @Override
    public void startActivity(Intent intent) {
        // Every activity started from here, including MenuActivity and OptimizeActivity, uses the
        // slide-in-from-right transition.
        super.startActivity(intent);
        overridePendingTransition(R.anim.common_slide_in_from_right_alpha, R.anim.common_slide_out_to_left_alpha);
    }

    @Override
    public void finish() {
        // Closing plays the reverse slide, including when onBackPressed finishes right after
        // opening OptimizeActivity.
        super.finish();
        overridePendingTransition(R.anim.common_slide_in_from_left_alpha, R.anim.common_slide_out_to_right_alpha);
    }
}
