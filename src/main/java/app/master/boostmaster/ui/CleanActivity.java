/*
 * Runs a junk scan, lists what it found in four groups, and on request cleans the selection and
 * plays a timed result sequence. It opens on a finished screen instead when the last clean
 * happened less than 300000 ms (five minutes) ago. Otherwise setupViews starts a quick scan
 * through TrashManager and registers this activity as the listener. Scan callbacks fill shared
 * per-group state (sizes, selection, expansion and checked flags) that every rebuilt
 * TrashGroupAdapter reads. UI work goes through ThreadPool.runOnUi or postOnUiDelayed. Tapping the
 * clean button inflates the cleaning layout, starts TrashHandler.clean with this activity as the
 * clean listener, and onCleanStart then schedules the count-up, fade, slide, ad and result steps
 * at fixed offsets.
 */
package app.master.boostmaster.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.master.boostmaster.BoostApplication;
import app.master.boostmaster.R;
import app.master.boostmaster.adapter.TrashGroupAdapter;
import app.master.boostmaster.model.SelectionState;
import app.master.boostmaster.settings.AppSettings;
import app.master.boostmaster.util.AdPopup;
import app.master.boostmaster.util.BoostResultView;
import app.master.boostmaster.util.PromoDialog;
import app.master.boostmaster.view.MainTopLayout;

import com.airbnb.lottie.LottieAnimationView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.app.libad.AdLoader;
import master.app.libad.c.AdPreferences;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.space.TrashApkGroup;
import master.app.libcleaner.space.TrashCacheGroup;
import master.app.libcleaner.space.TrashGroup;
import master.app.libcleaner.space.TrashMemGroup;
import master.app.libcleaner.space.TrashSysGroup;
import master.app.libcleaner.space.TrashViewItem;
import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.trash.ITrashCleanListener;
import master.app.libcleaner.trash.ITrashScanListener;
import master.app.libcleaner.trash.TrashHandler;
import master.app.libcleaner.trash.TrashManager;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.trash.TrashesData;
import master.app.libcleaner.utils.Logger;
import master.app.libcleaner.utils.StringUtils;
import master.app.libcleaner.utils.UiUtils;

/**
 * Acts as its own click, scan and clean listener. The scan handler returned in setupViews is kept
 * for the clean step, so the clean button only works after a scan has run.
 */
public class CleanActivity extends AppCompatActivity implements View.OnClickListener, ITrashCleanListener, ITrashScanListener {

    private static final String TAG = CleanActivity.class.getSimpleName();
    /**
     * Holds the type seen at the previous size change. When it differs from currentType,
     * onProgressUpdate moves typeBaseSize before measuring.
     */
    private TrashType lastScanType;

    /**
     * Times in milliseconds that set the post-clean schedule. For example, the text fade-out
     * starts at waitDelay + initialDelay + animDuration + 1000 = 1920 + 1770 + 3000 + 1000 = 7690
     * ms after onCleanStart.
     */
    private int initialDelay = 1770;
    private int animDuration = 3000;
    private int waitDelay = 1920;

    private TrashGroupAdapter adapter;
    private LayoutInflater layoutInflater;
    private MainTopLayout topLayout;
    private Button cleanButton;
    private ExpandableListView listView;

    private RelativeLayout cleanView;

    private FrameLayout adContainer;
    private ImageView backIcon;
    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout cleanedView;

    private TrashHandler trashHandler;
    private TrashManager trashManager;
    /**
     * Holds four groups in a fixed order: memory, cache, system and apk. onScanTypeFinish relies
     * on positions 0 to 3 of trashGroupItems matching this order.
     */
    private List<TrashGroup> trashGroups = new ArrayList<>();
    /**
     * Only the deep flag of callbacks is compared with deepScan, so with it false only quick-scan
     * callbacks are handled. scanFlag is passed unchanged as the third scan argument.
     */
    private boolean scanFlag = false;
    private boolean deepScan = false;

    /**
     * Holds one SelectionState per group, filled with a scanned flag and a size as each type
     * finishes.
     */
    private ArrayList<SelectionState> trashGroupItems;

    /**
     * Maps each group index to its expansion state. initTrashState sets every group to true.
     */
    private HashMap<Integer, Boolean> expandedStates;

    private int progressPercent;
    private String progressDesc;
    private TextView sizeText;
    private TextView labelText;
    /**
     * Holds the selected quick-scan size, read when the clean button is tapped. onCleanStart
     * counts up to this value.
     */
    private long totalCleanSize;
    /**
     * Set when the interstitial is requested or when the fullscreen key is handed to
     * OptimizeActivity, so only one of these paths fires.
     */
    private boolean adShown = false;
    private String sizeUnit;
    private long startTime;
    private ImageView moreIcon;
    /**
     * Holds the latest running total from onProgressUpdate. lastDisplayedSize is the last value
     * passed to showSize, and animating stays true while a count-up animator runs.
     */
    private long lastProgressSize = 0;
    private long lastDisplayedSize = 0;
    private boolean animating = false;
    private AppSettings prefs;
    private boolean recentlyCleaned;
    private LottieAnimationView cleanAnimation;

    /**
     * Each size change appends four entries: memory, app trash, the sum of the four minor types,
     * and apk. The list therefore grows by four each time, and the adapters share it.
     */
    private ArrayList<Long> sizeHistory;
    private ImageView menuIcon;
    /**
     * Holds per-type sizes derived in onProgressUpdate as the running total minus typeBaseSize.
     */
    private long appMemSize;
    private long appTrashFileSize;
    private TrashType currentType;
    private long typeBaseSize;
    private int textLeftX;
    private int textRightX;
    private long thumbnailSize;
    private long tempFileSize;
    private long logFileSize;
    private long emptyFolderSize;
    private long apkFileSize;
    private RelativeLayout sizeContainer;
    private View placeholderView;
    /**
     * Accumulates the four minor types (thumbnail, temp, log, empty folder) for group slot 2.
     */
    private long otherTrashSize;
    /**
     * Holds up to 1000 child checked flags per group, indexed by the child's position in the
     * displayed group.
     */
    private boolean[][] checkedStates;

    /**
     * Holds extra pixels that getScrollOffset adds once the first visible row is past the list
     * header.
     */
    private int headerOffset;
    private View headerView;
    private int scrollOffset;
    private static DecimalFormat decimalFormat = new DecimalFormat("###");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour is set only on API 21 and up, because setStatusBarColor does not
        // exist below that.
        setContentView(R.layout.activity_clean);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.boost_matt_420));
        rootLayout = (RelativeLayout) findViewById(R.id.activity_clean);
        prefs = AppSettings.getInstance();
        // Must run before setupViews, which needs trashManager for the scan and the lists for the
        // adapter.
        initTrashState();
        setupViews();

        // When launched with the extra "from" set to "notification", the notification with id
        // 10086 is cancelled. A missing extra is skipped by the null check.
        String from = getIntent().getStringExtra("from");
        if (from != null) {
            if (from.equals("notification")) {
                cancelNotification();
            }
        }
    }

    private void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(10086);
    }

    private void setupViews() {
        // Clears the root so that the inflated content is its only child.
        rootLayout.removeAllViews();

        layoutInflater = LayoutInflater.from(getApplicationContext());
        // The header is inflated without a parent. Its height is what the scroll listener reports
        // to topLayout as the progress range.
        headerView = layoutInflater.inflate(R.layout.list_groups_spacing, null, false);
        // With attachToRoot true, inflate returns rootLayout itself. The lookups below therefore
        // search the whole inflated tree.
        contentLayout = (RelativeLayout) layoutInflater.inflate(R.layout.content_clean, rootLayout, true);

        listView = (ExpandableListView) contentLayout.findViewById(R.id.expandListView);

        topLayout = (MainTopLayout) contentLayout.findViewById(R.id.timeRemainingLayout);
        menuIcon = (ImageView) contentLayout.findViewById(R.id.ic_menu);
        cleanButton = (Button) contentLayout.findViewById(R.id.clean_button);

        // From here on contentLayout is the header bar. Hiding it later hides only that bar.
        contentLayout = (RelativeLayout) contentLayout.findViewById(R.id.layout_header);

        moreIcon = (ImageView) contentLayout.findViewById(R.id.ic_more);
        TextView titleText = (TextView) contentLayout.findViewById(R.id.title_text);
        titleText.setText(R.string.phone_cleaner);
        ImageView backArrow = (ImageView) contentLayout.findViewById(R.id.left_arrow);
        backArrow.setOnClickListener(this);
        moreIcon.setOnClickListener(this);

        cleanButton.setEnabled(false);
        cleanButton.setTextColor(getResources().getColor(R.color.boost_white_opacity_88pct));
        cleanButton.setOnClickListener(this);
        headerOffset = getResources().getDimensionPixelOffset(R.dimen.boost_more_space);

        menuIcon.setOnClickListener(this);

        // A view that still has a parent cannot be added elsewhere, because addView throws
        // IllegalStateException. The bar is detached first, then re-added as the last child of the
        // root so it draws above the content.
        if (contentLayout.getParent() != null) {
            ((ViewGroup) contentLayout.getParent()).removeView(contentLayout);
        }
        rootLayout.addView(contentLayout);

        // For example, a clean two minutes ago gives 120000 < 300000, so the finished screen is
        // shown and no scan starts.
        long lastCleanedTime = prefs.getLastCleanTime();
        if (System.currentTimeMillis() - lastCleanedTime < 300000L) {
            recentlyCleaned = true;
            contentLayout.setVisibility(View.GONE);
            // As at the earlier inflate, attaching returns rootLayout, so cleanedView is the root.
            cleanedView = (RelativeLayout) layoutInflater.inflate(R.layout.content_clean_finish, rootLayout, true);

            TextView trashSizeText = (TextView) cleanedView.findViewById(R.id.trash_size_text);
            // Shows the stored formatted size from the last clean. When nothing is stored, the
            // text falls back to "30.9MB".
            trashSizeText.setText(prefs.getLastCleanSize());

            if (TextUtils.isEmpty(prefs.getLastCleanSize())) {
                trashSizeText.setText("30.9MB");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(getResources().getColor(R.color.boost_matt_500));
            sizeContainer = (RelativeLayout) cleanedView.findViewById(R.id.container);
            placeholderView = cleanedView.findViewById(R.id.placeholder);
            ImageView icon = (ImageView) cleanedView.findViewById(R.id.icon);

            FrameLayout fl = (FrameLayout) cleanedView.findViewById(R.id.ad_container_top);
            fl.setVisibility(View.VISIBLE);
            BoostResultView.getInstance(this).showAd(fl, 10, getResources().getInteger(R.integer.full_key_ccresult));

            // Visibility depends on BoostResultView. If the scan ad is allowed, the result
            // container shows and the lower ad container hides. If only the result ad is allowed,
            // all four views hide. If neither is allowed, the container, icon and placeholder hide
            // and the lower ad container stays as inflated.
            FrameLayout fl2 = (FrameLayout) cleanedView.findViewById(R.id.ad_container);
            if (BoostResultView.getInstance(this).canShowScanAd()) {
                sizeContainer.setVisibility(View.VISIBLE);
                BoostResultView.getInstance(this).showResult(sizeContainer, icon);
                placeholderView.setVisibility(View.GONE);
                fl2.setVisibility(View.GONE);
            } else if (BoostResultView.getInstance(this).canShowResultAd()) {
                placeholderView.setVisibility(View.GONE);
                sizeContainer.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
                fl2.setVisibility(View.GONE);
            } else if (!BoostResultView.getInstance(this).canShowResultAd() && !BoostResultView.getInstance(this).canShowScanAd()) {
                sizeContainer.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
                placeholderView.setVisibility(View.GONE);
            }

            // After one second, the promo dialog shows only when the clean count is exactly 5, the
            // ad preference conditions hold, and no promo show time has been stored yet.
            ThreadPool.postOnUiDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppSettings.getInstance().getCleanCount() == 5 && (AdPreferences.getInstance(getApplicationContext()).getSentState() == 1 && !AdPreferences.getInstance(getApplicationContext()).isSentHandled() && AppSettings.getInstance().getPromoDialogShowTime() == 0L)) {
                        PromoDialog.getInstance(CleanActivity.this).show();
                    }
                }
            }, 1000);

            ImageView logo1 = (ImageView) cleanedView.findViewById(R.id.ic_logo);
            ImageView logo2 = (ImageView) cleanedView.findViewById(R.id.ic_logo2);
            logo1.setOnClickListener(this);
            logo2.setOnClickListener(this);

            cleanedView.findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            recentlyCleaned = false;
            // Starts a quick scan (false) with this activity as listener. The handler it returns
            // is what the clean step later reads and cleans.
            trashHandler = trashManager.scan(this, false, scanFlag);

            // This first adapter is built with false as its fifth argument. populateResults
            // replaces it with one built with true once the scan finishes.
            adapter = new TrashGroupAdapter(this, trashGroups, trashGroupItems, expandedStates, false, sizeHistory, checkedStates);

            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // The header is added before setAdapter, which older platform versions require for
            // header views.
            listView.addHeaderView(headerView, null, false);
            listView.setAdapter(adapter);

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Reports the estimated scroll distance together with the header height, so
                    // topLayout can scale its state to how far the header has scrolled away.
                    scrollOffset = getScrollOffset(absListView);
                    topLayout.setProgress(scrollOffset, headerView.getHeight());
                }
            });
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                    } else {
                        parent.expandGroup(groupPosition, false);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Estimates pixels scrolled as minus the first child's top, plus its position times its
     * height, plus headerOffset once past position 0. It assumes every row is as tall as the first
     * visible child. Example: position 2, top -30, height 100, headerOffset 16 gives 30 + 200 + 16
     * = 246. An empty list returns 0.
     */
    public int getScrollOffset(AbsListView view) {
        View child = view.getChildAt(0);
        if (null == child) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = child.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = headerOffset;
        }
        return -top + firstVisiblePosition * child.getHeight() + headerHeight;
    }

    /**
     * Resets the group list to its four fixed groups and builds, in step with it, one
     * SelectionState and one expanded flag per group plus a 4 by 1000 checked array.
     */
    private void initTrashState() {

        trashGroupItems = new ArrayList<>();
        expandedStates = new HashMap<>();
        trashManager = TrashManager.getInstance(BoostApplication.getInstance());
        trashGroups.clear();
        trashGroups.add(new TrashMemGroup());
        trashGroups.add(new TrashCacheGroup());
        trashGroups.add(new TrashSysGroup());
        trashGroups.add(new TrashApkGroup());

        sizeHistory = new ArrayList<>();
        checkedStates = new boolean[trashGroups.size()][1000];
        for (int i = 0; i < trashGroups.size(); i++) {
            SelectionState state = new SelectionState();
            trashGroupItems.add(state);
            expandedStates.put(i, true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_icon:
            case R.id.ic_menu:
            case R.id.ic_logo:
                // Every activity start goes through the overridden startActivity, so it gets the
                // fade transition.
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                break;
            case R.id.back_icon:
            case R.id.ic_back:
            case R.id.left_arrow:
                onBackPressed();
                break;
            case R.id.more_icon:
            case R.id.ic_more:
            case R.id.ic_logo2:

                // This colour is used only below API 21, where the window's current status bar
                // colour cannot be read.
                int colorBefore = getResources().getColor(R.color.boost_matt_500);


                // Switches the status bar to the popup colour after 500 ms. This runs on API 21
                // and up only.
                ThreadPool.postOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        } else {
                            getWindow().setStatusBarColor(getResources().getColor(R.color.popup_window_1));
                        }
                    }
                }, 500);

                // Read now, before the delayed change runs, so AdPopup receives the colour that
                // was in place before the popup colour.
                int beforeColor = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? getWindow().getStatusBarColor() : colorBefore;
                // The vertical offset is minus the bottom edge of moreIcon (its y plus its
                // measured height).
                AdPopup.getInstance(this).show(this, moreIcon, 0, (int) (-(moreIcon.getY() + moreIcon.getMeasuredHeight())), beforeColor);
                break;
            case R.id.clean_button:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                } else {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.cleaning_status_bar));
                }

                // Both the total clean count and the clean count go up by one. The promo checks
                // compare the clean count with exactly 5.
                recentlyCleaned = true;
                AppSettings.getInstance().setTotalCleanCount(AppSettings.getInstance().getTotalCleanCount() + 1);

                int cleanCount = AppSettings.getInstance().getCleanCount();
                AppSettings.getInstance().setCleanCount(cleanCount + 1);

                // Hides the header bar. The cleaning layout is attached to the root, and
                // cleanView, like the earlier inflates, is rootLayout itself.
                contentLayout.setVisibility(View.GONE);
                cleanView = (RelativeLayout) layoutInflater.inflate(R.layout.content_cleaning, rootLayout, true);
                cleanView.setVisibility(View.VISIBLE);

                adContainer = (FrameLayout) cleanView.findViewById(R.id.ad_container);
                // These ids come from the cleaning layout just inflated, so they can only be
                // looked up after the inflate.
                sizeText = (TextView) findViewById(R.id.size_text);
                labelText = (TextView) findViewById(R.id.label_text);

                backIcon = (ImageView) findViewById(R.id.back_icon);
                backIcon.setOnClickListener(this);
                findViewById(R.id.menu_icon).setOnClickListener(this);
                findViewById(R.id.more_icon).setOnClickListener(this);

                // The selected quick-scan size is read before clean starts. It is stored as the
                // last clean size and animated in onCleanStart.
                totalCleanSize = trashHandler.getTrashesData().getSelectedTrahSize(false);
                prefs.setLastCleanSize(StringUtils.formatBytes(totalCleanSize));
                trashHandler.clean(false, this);
                long cleanTime = System.currentTimeMillis();
                // The stored time drives the five-minute checks in setupViews and onBackPressed.
                // The broadcast announces the clean to any registered receiver.
                prefs.setLastCleanTime(cleanTime);
                prefs.setCleanRecordTime(cleanTime);
                Intent intent2 = new Intent("master.app.boostmaster.clean");
                sendBroadcast(intent2);
                break;
        }
    }

    @Override
    public void onScanStart() {
    }

    @Override
    public void onScanStart(boolean b) {

    }

    @Override
    public void onProgressUpdate(final boolean deep, final String desc, final int percent, final long size) {

        if (lastProgressSize != size) {
            // Each callback carries the running total for the whole scan. A type's own size is
            // that total minus typeBaseSize. currentType must already be set by onScanTypeStart,
            // because a switch on null throws a NullPointerException.
            // When the type switches, the base moves to the sum of the earlier types' sizes, the
            // total before this update, so this update is measured against it.
            if (lastScanType != currentType) {
                typeBaseSize = appMemSize + appTrashFileSize + thumbnailSize + tempFileSize + logFileSize + emptyFolderSize + apkFileSize;
                lastScanType = currentType;
            }
            // For example, APP_MEM reports a total of 40, then APP_TRASH_FILE starts and reports
            // 55. The base becomes 40, so appTrashFileSize becomes 15 while appMemSize stays 40.
            switch (currentType) {
                case APP_MEM:
                    appMemSize = size - typeBaseSize;
                    break;

                case APP_TRASH_FILE:
                    appTrashFileSize = size - typeBaseSize;
                    break;
                case THUMBNAIL:
                    thumbnailSize = size - typeBaseSize;
                    break;
                case TEMP_FILE:
                    tempFileSize = size - typeBaseSize;
                    break;
                case LOG_FILE:
                    logFileSize = size - typeBaseSize;
                    break;
                case EMPTY_FOLDER:
                    emptyFolderSize = size - typeBaseSize;
                    break;
                case APK_FILE:
                    apkFileSize = size - typeBaseSize;
                    break;
                default:
                    break;
            }
            // Appends four entries per size change, not one. Slot three sums the four minor types,
            // matching group slot 2 in onScanTypeFinish.
            sizeHistory.add(appMemSize);
            sizeHistory.add(appTrashFileSize);
            sizeHistory.add(thumbnailSize + tempFileSize + logFileSize + emptyFolderSize);
            sizeHistory.add(apkFileSize);
        }

        // Skips callbacks whose deep flag differs from deepScan, so only the quick scan drives the
        // display.
        if (deepScan == deep) {
            progressDesc = desc;
            progressPercent = percent;
            ThreadPool.postOnUiDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fraction comes from the progressPercent field when the runnable runs,
                    // 500 ms later, so it can be newer than this callback's percent. The label
                    // uses the percent captured here. Example: 42 gives 0.42 and "Scanning  42%".
                    float valueF = (float) (progressPercent * 0.01);
                    String unit = "Scanning  " + percent + "%";

                    Log.d(TAG, "DESC:" + desc + "size:" + size);
                    topLayout.setProgressInfo(valueF, progressDesc, unit);
                    // At 100 percent the description is replaced by the formatted total, and the
                    // progress alpha fades from 255 to 0 over one second.
                    if (percent == 100) {
                        topLayout.setProgressInfo(valueF, StringUtils.formatBytes(size), unit);
                        ValueAnimator linear = ValueAnimator.ofInt(255, 0);
                        linear.setDuration(1000);
                        linear.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int alpha = (int) valueAnimator.getAnimatedValue();
                                topLayout.setProgressAlpha(alpha);
                            }
                        });
                        linear.start();
                    }
                }
            }, 500);
            ThreadPool.runOnUi(new Runnable() {
                @Override
                public void run() {
                    // Written on the UI thread, where showSize and its end listener read it.
                    lastProgressSize = size;
                    // The displayed size only grows. A smaller total is kept in lastProgressSize
                    // but not shown, and a total that arrives during the count is left to its
                    // end-of-animation check.
                    if (!animating && lastDisplayedSize < size) {
                        showSize(size);
                    }
                }
            });
        }


    }

    /**
     * Chooses between a direct set and a count-up animation. The count-up is used on the first
     * call, or when both sizes are in MB. Otherwise, only GB, KB and B values are written
     * directly. Example: "120.5MB" then "340.2MB" animates 120 to 340 over 2000 ms, while "900MB"
     * then "1.2GB" sets "1.2" with "GB" at once.
     */
    private void showSize(long size) {
        if (this.lastDisplayedSize != 0 && (!sizeUnit(lastDisplayedSize).equals(sizeUnit(size)) || !"MB".equals(sizeUnit(size)))) {
            if ("GB".equals(sizeUnit(size))) {
                String unit = sizeUnit(size);
                String sizeStr = StringUtils.formatBytes(size);
                // Strips the two-letter unit before padding the number. The B branch below strips
                // one character.
                String numberStr = formatSizeNumber(sizeStr.substring(0, StringUtils.formatBytes(size).length() - 2));
                topLayout.setValueAndUnit(numberStr, unit);
            } else if ("KB".equals(sizeUnit(size))) {
                String unit = sizeUnit(size);
                String sizeStr = StringUtils.formatBytes(size);
                String numberStr = formatSizeNumber(sizeStr.substring(0, StringUtils.formatBytes(size).length() - 2));
                topLayout.setValueAndUnit(numberStr, unit);
            } else if ("B".equals(sizeUnit(size))) {
                String unit = sizeUnit(size);
                String sizeStr = StringUtils.formatBytes(size);
                String numberStr = formatSizeNumber(sizeStr.substring(0, StringUtils.formatBytes(size).length() - 1));
                topLayout.setValueAndUnit(numberStr, unit);
            }
        } else {
            animating = true;
            final String unit = sizeUnit(size);
            // Parses the number before the unit and truncates it to an int, so "120.5MB" starts
            // the count at 120. With nothing shown yet, the count starts at 0.
            int fromSize = (lastDisplayedSize != 0) ? (int) Float.parseFloat(StringUtils.formatBytes(lastDisplayedSize).substring(0, StringUtils.formatBytes(lastDisplayedSize).length() - sizeUnit(lastDisplayedSize).length())) : 0;
            int toSize = (int) Float.parseFloat(StringUtils.formatBytes(size).substring(0, StringUtils.formatBytes(size).length() - unit.length()));
            final ValueAnimator sizeAnimator = ValueAnimator.ofInt(fromSize, toSize);
            sizeAnimator.setDuration(2000);
            sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    String numberStr = formatSizeNumber(String.valueOf(sizeAnimator.getAnimatedValue()));
                    topLayout.setValueAndUnit(numberStr, unit);
                }
            });

            sizeAnimator.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animating = false;
                    // A larger total may have arrived while counting. If so, it is animated next,
                    // so the display catches up to the latest total.
                    if (lastProgressSize > lastDisplayedSize) {
                        showSize(lastProgressSize);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            sizeAnimator.start();
        }
        // Set at once, even while an animation runs. The end-of-animation check therefore compares
        // against the target, not the value on screen.
        lastDisplayedSize = size;
    }

    /**
     * GB, MB and KB are tested before the plain B fallback, because each of them also ends with
     * "B".
     */
    private String sizeUnit(long size) {
        String sizeStr = StringUtils.formatBytes(size);
        return sizeStr.endsWith("GB") ? "GB" : sizeStr.endsWith("MB") ? "MB" : sizeStr.endsWith("KB") ? "KB" : "B";
    }

    /**
     * Pads a single-digit number with ".0", so "7" becomes "7.0". Longer strings pass through
     * unchanged, and a single non-digit character makes parseInt throw NumberFormatException.
     */
    private String formatSizeNumber(String sizeNum) {
        return sizeNum.length() == 1 ? Integer.parseInt(sizeNum) + ".0" : sizeNum;
    }

    @Override
    public void onScanTypeStart(TrashType trashType) {
        // Must arrive before that type's progress updates, because onProgressUpdate switches on
        // this field.
        this.currentType = trashType;
    }

    @Override
    public void onScanFinish(boolean b) {
        populateResults(b);
    }

    /**
     * Enables the clean button for any finish. Results are built only when the finish matches
     * deepScan.
     */
    private void populateResults(boolean b) {

        ThreadPool.runOnUi(new Runnable() {
            @Override
            public void run() {
                cleanButton.setEnabled(true);
            }
        });

        if (deepScan == b) {

            final TrashesData data = trashHandler.getTrashesData();
            // Applies the default checks before the groups are filled, so the copied checked flags
            // reflect them.
            data.loadCheckDefault(deepScan);

            if (AppConfig.DEBUG) {
                long trashSize = trashHandler.getTrashesData().getSelectedTrahSize(deepScan);
                long totalScanSize = trashHandler.getTrashesData().getSize(deepScan);

                Logger.d(TAG, "totalScannedSize:" + StringUtils.formatBytes(totalScanSize));
                Logger.d(TAG, "Scanned Size: " + totalScanSize);

                Logger.d(TAG, "Selected Size: " + trashSize);

                Logger.d(TAG, "Log File: " + data.getTrashSizeByType(TrashType.LOG_FILE, deepScan));
                Logger.d(TAG, "Apk File: " + data.getTrashSizeByType(TrashType.APK_FILE, deepScan));
                Logger.d(TAG, "App Trash File: " + data.getTrashSizeByType(TrashType.APP_TRASH_FILE, deepScan));
                Logger.d(TAG, "App Cache File: " + data.getTrashSizeByType(TrashType.APP_CACHE, deepScan));
                Logger.d(TAG, "Mem: " + data.getTrashSizeByType(TrashType.APP_MEM, b));
                Logger.d(TAG, "Regular File: " + data.getTrashSizeByType(TrashType.APP_TRASH_REGULAR_FILE, deepScan));
                Logger.d(TAG, "Large File: " + data.getTrashSizeByType(TrashType.LARGE_FILE, deepScan));
                Logger.d(TAG, "Image File: " + data.getTrashSizeByType(TrashType.IMAGE_FILE, deepScan));
                Logger.d(TAG, "Temp File: " + data.getTrashSizeByType(TrashType.TEMP_FILE, deepScan));
                Logger.d(TAG, "Video File: " + data.getTrashSizeByType(TrashType.VIDEO_FILE, deepScan));
                Logger.d(TAG, "Empty Folder File: " + data.getTrashSizeByType(TrashType.EMPTY_FOLDER, deepScan));
                Logger.d(TAG, "Thumb File: " + data.getTrashSizeByType(TrashType.THUMBNAIL, deepScan));
                Logger.d(TAG, "Uninstall App File: " + data.getTrashSizeByType(TrashType.UNINSTALLED_APP, deepScan));
                Logger.d(TAG, "Use Time: " + (System.currentTimeMillis() - startTime));
            }

            // Fills each group from the quick or deep list and records the positions of groups
            // that should not be displayed.
            List<Integer> emptyGroupPosList = new ArrayList<>();
            for (int i = 0; i < trashGroups.size(); i++) {
                TrashGroup group = trashGroups.get(i);
                group.fillTrashes(deepScan ? data.getTrashDeep() : data.getTrashQuick());
                if (!(group.shouldBeDisplayed())) {
                    emptyGroupPosList.add(i);
                }
            }

            if (emptyGroupPosList.isEmpty()) {
                adapter = new TrashGroupAdapter(this, trashGroups, trashGroupItems, expandedStates, true, sizeHistory, checkedStates);
                for (int i = 0; i < trashGroups.size(); i++) {
                    for (int j = 0; j < trashGroups.get(i).getChildItems().size(); j++) {
                        TrashViewItem item = trashGroups.get(i).getChildItems().get(j);
                        checkedStates[i][j] = item.isChecked();
                    }
                }

            } else {
                List<TrashGroup> groupList = new ArrayList<>(trashGroups);
                // Removes from the end back to the start so earlier removals do not shift later
                // indexes. intValue() selects List.remove(int) rather than remove(Object).
                // Example: positions [1, 3] remove 3, then 1.
                for (int i = emptyGroupPosList.size() - 1; i >= 0; i--)
                    groupList.remove(emptyGroupPosList.get(i).intValue());

                adapter = new TrashGroupAdapter(this, groupList, trashGroupItems, expandedStates, true, sizeHistory, checkedStates);
                for (int i = 0; i < groupList.size(); i++) {
                    for (int j = 0; j < groupList.get(i).getChildItems().size(); j++) {
                        TrashViewItem item = groupList.get(i).getChildItems().get(j);
                        // Here i is the position in the filtered list, so the checked rows follow
                        // the displayed order, not the fixed group order.
                        checkedStates[i][j] = item.isChecked();
                    }
                }
            }


            ThreadPool.runOnUi(new Runnable() {
                @Override
                public void run() {
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });
            ThreadPool.runOnUi(new Runnable() {
                @Override
                public void run() {
                    moveView(listView, 0, UiUtils.dipToPx(-20), 1000);
                    // The header shows the selected quick-scan size, labelled with the cleanable
                    // string.
                    topLayout.setProgressInfo(1, StringUtils.formatBytes(trashHandler.getTrashesData().getSelectedTrahSize(false)), getResources().getString(R.string.cleanable));

                }
            });

            // Expands every group 1500 ms later, counting groups through the adapter that is
            // current at that time.
            ThreadPool.postOnUiDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < adapter.getGroupCount(); ++i) {
                        listView.expandGroup(i);
                    }
                }
            }, 1500);

            ThreadPool.runOnUi(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                    // Shortens the list's bottom margin by 30 dp on each finish that reaches this
                    // step.
                    listParams.bottomMargin -= UiUtils.dipToPx(30);
                    listView.setLayoutParams(listParams);

                }
            });
        }
    }

    /**
     * Runs the two moves one after the other. translationX goes to x over the duration, then
     * translationY goes to y over a second duration.
     */
    private void moveView(View view, float x, float y, long duration) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", x);
        animatorX.setDuration(duration);

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", y);
        animatorY.setDuration(duration);

        AnimatorSet set = new AnimatorSet();
        set.play(animatorX).before(animatorY);
        set.start();
    }

    @Override
    public void onScanFinish() {

    }

    @Override
    public void onScanStop(boolean b) {

    }

    /**
     * Marks the group slot for the finished type and stores its size. The four minor types add
     * into otherTrashSize for slot 2, so it shows their running sum.
     */
    @Override
    public void onScanTypeFinish(boolean b, final TrashType trashType, final long size) {

        if (deepScan == b) {

            switch (trashType) {
                case APP_MEM:
                    trashGroupItems.get(0).setScanned(true);
                    trashGroupItems.get(0).setSize(size);
                    break;
                case APP_TRASH_FILE:
                    trashGroupItems.get(1).setScanned(true);
                    trashGroupItems.get(1).setSize(size);
                    break;
                case THUMBNAIL:
                case TEMP_FILE:
                case LOG_FILE:
                case EMPTY_FOLDER:
                    otherTrashSize += size;
                    trashGroupItems.get(2).setScanned(true);
                    trashGroupItems.get(2).setSize(otherTrashSize);
                    break;
                case APK_FILE:
                    trashGroupItems.get(3).setScanned(true);
                    trashGroupItems.get(3).setSize(size);
                    break;
            }

            // The list copy keeps the current entries for this adapter. The delayed runnable reads
            // the adapter field when it runs, so after 1500 ms it installs whichever adapter was
            // built last.
            ArrayList<SelectionState> temp = new ArrayList<>(trashGroupItems);
            adapter = new TrashGroupAdapter(this, trashGroups, temp, expandedStates, false, sizeHistory, checkedStates);
            ThreadPool.postOnUiDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }, 1500);
        }
    }


    @Override
    public void onCleaned(int count, long size, TrashType trashType) {

    }

    /**
     * The cleaned animation uses totalCleanSize captured at tap, so the sizes reported in this and
     * onCleaned are not displayed.
     */
    @Override
    public void onCleanFinish(long size) {

    }

    @Override
    public void onCleanStart() {
        // cleanView is the root, so this finds the animation view in the cleaning layout.
        cleanAnimation = (LottieAnimationView) cleanView.findViewById(R.id.round_clean);
        cleanAnimation.playAnimation();
        cleanAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        ThreadPool.postOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                // Splits the formatted size into number and unit, and stores the unit in the
                // sizeUnit field, which is distinct from the sizeUnit(long) method. After
                // initialDelay, the count runs from 0 over animDuration + 800 = 3800 ms.
                String sizeS = StringUtils.formatBytes(totalCleanSize);
                prefs.setLastCleanSize(sizeS);
                float number = 0;
                if (sizeS.endsWith("GB")) {
                    sizeUnit = "GB";
                    sizeS = sizeS.substring(0, sizeS.length() - 2);
                } else if (sizeS.endsWith("MB")) {
                    sizeUnit = "MB";
                    sizeS = sizeS.substring(0, sizeS.length() - 2);
                } else if (sizeS.endsWith("KB")) {
                    sizeUnit = "KB";
                    sizeS = sizeS.substring(0, sizeS.length() - 2);
                } else {
                    sizeUnit = "B";
                    sizeS = sizeS.substring(0, sizeS.length() - 1);
                }
                number = Float.parseFloat(sizeS);

                final ValueAnimator sizeAnimator = ValueAnimator.ofFloat(0, number);
                sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // "###.00" drops the leading zero, so 0.5 formats as ".50". The prefix
                        // below turns it into "0.50".
                        DecimalFormat decimalFormat = new DecimalFormat("###.00");
                        String number = decimalFormat.format(sizeAnimator.getAnimatedValue());
                        if ((float) sizeAnimator.getAnimatedValue() < 1) {
                            number = "0" + number;
                        }
                        sizeText.setText(number + " " + sizeUnit);
                    }
                });
                sizeAnimator.setDuration(animDuration + 800);
                sizeAnimator.start();
            }
        }, initialDelay);

        startCleanAnimations();
    }

    /**
     * Schedules the rest of the sequence from onCleanStart, with T = waitDelay + initialDelay +
     * animDuration = 6690 ms. Texts fade out at 7690, positions are measured at 7890, new text
     * fades in at 8190, and views slide at 8990. The interstitial is requested at 10590 and the
     * result views appear at 10990, with the promo check at 13000.
     */
    private void startCleanAnimations() {

        ThreadPool.postOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                fadeView(sizeText, 1, 0, 500);
                fadeView(labelText, 1, 0, 500);
            }
        }, waitDelay + initialDelay + animDuration + 1000);

        ThreadPool.postOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                // Appends " Trash" to the final counted value before the texts fade back in.
                sizeText.setText(sizeText.getText() + " Trash");
                labelText.setTextSize(20);
                labelText.setText(getResources().getString(R.string.cleaned));
                sizeText.setTextSize(20);
                fadeView(sizeText, 0, 1, 500);
                fadeView(labelText, 0, 1, 500);
            }
        }, waitDelay + initialDelay + animDuration + 1000 + 500);


        ThreadPool.postOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                int rightDelta = UiUtils.dipToPx(10);
                // Finds the left edge that centres both texts with a 10 dp gap between them, then
                // stores each text's offset from its own centred position.
                int left = (UiUtils.getScreenWidthPixels() - sizeText.getWidth() - rightDelta - labelText.getWidth()) / 2;
                textLeftX = left - (UiUtils.getScreenWidthPixels() / 2 - sizeText.getWidth() / 2) - UiUtils.dipToPx(30);
                int right = left + sizeText.getWidth();
                textRightX = right - (UiUtils.getScreenWidthPixels() / 2 - labelText.getWidth() / 2);
            }
        }, waitDelay + initialDelay + animDuration + 1000 + 200);

        ThreadPool.postOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                // Each view starts its X move at once. slideView then starts the Y move and a fade
                // to transparent 800 ms later.
                slideView(cleanAnimation, 0, UiUtils.dipToPx(-200), 800);
                slideView(sizeText, 0, UiUtils.dipToPx(-234), 800);
                slideView(labelText, 0, UiUtils.dipToPx(-240), 800);
            }
        }, waitDelay + initialDelay + animDuration + 2100 + 200);

        //Show Promo
        ThreadPool.postOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the same promo conditions as the finished screen in setupViews.
                if (AppSettings.getInstance().getCleanCount() == 5 && (AdPreferences.getInstance(getApplicationContext()).getSentState() == 1 && !AdPreferences.getInstance(getApplicationContext()).isSentHandled() && AppSettings.getInstance().getPromoDialogShowTime() == 0L)) {
                    PromoDialog.getInstance(CleanActivity.this).show();
                }
            }
        }, 13000);

        // show fullscreen ad
        ThreadPool.postOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitialAd(getResources().getInteger(R.integer.full_key_cc));
            }
        }, waitDelay + initialDelay + animDuration + 2100 + 200 + 1600);

        ThreadPool.postOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
                // Uses the same stored size, fallback text and ad/result visibility choice as the
                // finished screen in setupViews, applied to the cleaning layout.
                TextView trashSizeText = (TextView) cleanView.findViewById(R.id.trash_size_text);
                trashSizeText.setText(prefs.getLastCleanSize());

                if (TextUtils.isEmpty(prefs.getLastCleanSize())) {
                    trashSizeText.setText("30.9MB");
                }

                sizeContainer = (RelativeLayout) cleanView.findViewById(R.id.container);
                placeholderView = cleanView.findViewById(R.id.placeholder);
                ImageView icon = (ImageView) cleanView.findViewById(R.id.icon);

                FrameLayout fl = (FrameLayout) cleanView.findViewById(R.id.ad_container_top);
                fl.setVisibility(View.VISIBLE);
                BoostResultView.getInstance(CleanActivity.this).showAd(fl, 10, getResources().getInteger(R.integer.full_key_ccresult));

                FrameLayout fl2 = (FrameLayout) cleanView.findViewById(R.id.ad_container);
                if (BoostResultView.getInstance(CleanActivity.this).canShowScanAd()) {
                    sizeContainer.setVisibility(View.VISIBLE);
                    BoostResultView.getInstance(CleanActivity.this).showResult(sizeContainer, icon);
                    placeholderView.setVisibility(View.GONE);
                    fl2.setVisibility(View.GONE);
                } else if (BoostResultView.getInstance(CleanActivity.this).canShowResultAd()) {
                    placeholderView.setVisibility(View.GONE);
                    sizeContainer.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    fl2.setVisibility(View.GONE);

                } else if (!BoostResultView.getInstance(CleanActivity.this).canShowResultAd() && !BoostResultView.getInstance(CleanActivity.this).canShowScanAd()) {
                    sizeContainer.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    placeholderView.setVisibility(View.GONE);

                }

            }
        }, waitDelay + initialDelay + animDuration + 2100 + 200 + 2000);

    }

    /**
     * adShown makes this request the ad at most once per activity. An AdException is printed and
     * otherwise ignored.
     */
    private void showInterstitialAd(int resId) {
        try {
            if (!adShown) {
                adShown = true;
                AdLoader.getInstance().loadAd(resId, 5, 10, "non_unlock_screen");

            }
        } catch (AdLoader.AdException e) {
            e.printStackTrace();
        }
    }


    private void fadeView(View view, float from, float to, long duration) {

        ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(view, "alpha", from, to);
        fadeAnimation.setDuration(duration);
        fadeAnimation.start();
    }

    /**
     * Starts translationX at once. After 800 ms, the Y move and the fade to transparent run
     * together for the same duration.
     */
    public void slideView(final View view, float x, final float y, final long duration) {

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", x);
        animatorX.setDuration(duration);
        animatorX.start();

        ThreadPool.postOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", y);
                animatorY.setDuration(duration);
                animatorY.start();

                ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
                fadeAnimation.setDuration(duration);
                fadeAnimation.start();

            }
        }, 800);
    }

    @Override
    public void onBackPressed() {
        // An open popup is dismissed first, and the activity stays.
        if (AdPopup.getInstance(this).isShowing()) {
            AdPopup.getInstance(this).dismiss();
        } else {

            // Within five minutes of the last clean, back goes to OptimizeActivity and this
            // activity finishes. The fullscreen key is passed only if no ad was requested here,
            // and adShown is set so it is not requested again.
            if (System.currentTimeMillis() - prefs.getLastCleanTime() < 300000L) {
                Intent intent = new Intent(this, OptimizeActivity.class);
                if (!adShown) {
                    intent.putExtra("fullscreen_adkey", getResources().getInteger(R.integer.full_key_cc));
                    adShown = true;
                }
                startActivity(intent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Applies the fade transition to every start, including the menu and OptimizeActivity
        // launches.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    public void finish() {
        super.finish();
        // Finishing always uses the slide-out pair of transitions.
        overridePendingTransition(R.anim.anim_out_left_to_right, R.anim.anim_out_right_to_left);
    }
}
