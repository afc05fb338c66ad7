/*
 * Shows the about screen: the header text comes from the launching intent's "target" extra, the
 * version label is read from the package manager, and the body is HTML from a string resource.
 * After the views are set up, a banner ad is requested for the about ad key and slid into the ad
 * container when it arrives. The version label doubles as a hidden entry point: its taps are
 * logged in a five-slot array, and a fast burst opens AdInfoActivity.
 */
package app.master.boostmaster.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.master.boostmaster.BoostApplication;
import app.master.boostmaster.R;

import master.app.libad.AdLoader;
import master.app.libad.c.AdPolicy;
import master.app.libad.ui.AdInfoActivity;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    private final static String simpleName = AboutActivity.class.getSimpleName();
    private FrameLayout adContainer;
    /**
     * Uptimes of the last five version-label taps, oldest at index 0; slots still holding 0 mean
     * fewer than five taps so far.
     */
    long clickTimes[] = new long[5];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.purplish));
        }
        loadAd();
    }

    private void initViews() {
        adContainer = findViewById(R.id.ad_container);
        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra gives null, which the TextView shows as empty text.
        String target = getIntent().getStringExtra("target");
        TextView headerText = findViewById(R.id.header_text);
        headerText.setText(target);
        TextView contentText = findViewById(R.id.content_text);
        TextView textVersion=findViewById(R.id.version_text);
        textVersion.setOnClickListener(this);
        PackageManager packageManager = getPackageManager();
        // If the package lookup fails, the version label keeps whatever text the layout gave it.
        try {
            PackageInfo pInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            textVersion.setText("V"+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        contentText.setText(Html.fromHtml(getString(R.string.about_boost_text)));
    }
    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the close, including the back button's call, uses the
        // scale-in and slide-out-right pair.
        overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_slide_out_right);
    }

    public void loadAd() {
        // The ad key integer comes from resources; nothing is requested when the policy reports it
        // disabled.
        if (AdPolicy.getInstance().isAdEnabled(getResources().getInteger(R.integer.ad_key_about))) {
            // Skips the request when the activity is already closing, since the result would have
            // nowhere to show.
            if (isFinishing()) return;
            try {
                AdLoader.getInstance().loadAd(this.adContainer, getResources().getInteger(R.integer.ad_key_about), new AdLoader.AdListener() {
                    @Override
                    public void onAdClicked(int key) {

                    }

                    @Override
                    public void onAdFailed(int key, int errorCode) {

                    }

                    @Override
                    public void onAdLoaded(int key, View adView) {
                        // Clears earlier ad views so a second load replaces rather than stacks,
                        // then reveals the container and plays the top-in animation.
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.VISIBLE);
                        adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        Animation topIn = AnimationUtils.loadAnimation(BoostApplication.getInstance(), R.anim.top_in);
                        adContainer.startAnimation(topIn);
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.version_text:
                // five taps within two seconds open the ad info screen
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                // Each tap shifts the array left and appends the new time, so index 0 is the tap
                // four before. Taps at 10000, 10300, 10600, 10900 and 11200 ms give 10000 > 11200
                // - 2000, which opens the screen. The array is never cleared, so a sixth quick tap
                // opens it again.
                if (clickTimes[0] > (SystemClock.uptimeMillis() - 2000)) {
                    Intent intent=new Intent(this, AdInfoActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
}
