/*
 * Drives the rating prompt and ad slots on a boost result screen. A single process-wide instance
 * holds the latest caller's Context in a static field, which the ad checks and the store-page
 * click handler read. showResult plays a timed sequence on the UI thread: the pulse image grows,
 * five stars pulse and turn yellow one after another at 200 ms steps, then the pulse image shrinks
 * and is hidden. showAd asks the ad loader for an ad and swaps it into the given container once it
 * arrives.
 */
package app.master.boostmaster.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import app.master.boostmaster.BoostApplication;
import app.master.boostmaster.R;
import app.master.boostmaster.settings.AppSettings;

import master.app.libad.AdLoader;
import master.app.libad.c.AdPolicy;
import master.app.libad.c.AdPreferences;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.thread.ThreadPool;

public class BoostResultView {
    private static BoostResultView instance;
    private static final String TAG = BoostResultView.class.getSimpleName();
    /**
     * Static and replaced on each getInstance call, so every use reads the most recent caller's
     * Context.
     */
    private static Context context;

    private BoostResultView(Context context) {
        this.context = context;
    }

    /**
     * One instance for the process. Each call stores the caller's Context, so the store page opens
     * from the screen that is showing rather than from one that is gone.
     */
    public static BoostResultView getInstance(Context context) {
        if (instance == null) {
            instance = new BoostResultView(context);
        }
        BoostResultView.context = context;
        return instance;
    }

    public boolean canShowScanAd() {
        // True only on the first launch, before the first rating prompt has been recorded, and
        // when the user is not ad-free.
        return AppSettings.getInstance().getLaunchCount() == 1 && AppSettings.getInstance().getFirstRateShowTime() == 0 && !AdPreferences.getInstance(context.getApplicationContext()).isAdFree();
    }

    public boolean canShowResultAd() {
        // Same check for the third launch, keyed on the second rating prompt's timestamp instead.
        return AppSettings.getInstance().getLaunchCount() == 3 && AppSettings.getInstance().getSecondRateShowTime() == 0 && !AdPreferences.getInstance(context.getApplicationContext()).isAdFree();
    }

    public void showResult(final View parentView, final ImageView pulseImage) {
        // Records that the rating prompt was shown.
        AppSettings.getInstance().setRateShowTime(System.currentTimeMillis());
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The whole panel acts as a button that opens this app's store page, using the
                // package name from the current Context.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                context.startActivity(intent);
            }
        });
        ImageView closeBtn = (ImageView) parentView.findViewById(R.id.close_ad);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the panel only; the scheduled animations keep running.
                parentView.setVisibility(View.GONE);
            }
        });
        pulseImage.setVisibility(View.VISIBLE);
        pulseImage.setImageAlpha(0xFF);
        Animation anim = AnimationUtils.loadAnimation(BoostApplication.getInstance(), R.anim.wave_scale_anim);
        pulseImage.startAnimation(anim);
        // The XML wave animation and the two property animators run together, growing the pulse
        // image from scale 0 to 1 over 2000 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(pulseImage, "scaleX", 0.0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(pulseImage, "scaleY", 0.0f, 1f);
        scaleX.setDuration(2000);
        scaleY.setDuration(2000);
        scaleX.start();
        scaleY.start();

        final ImageView star1 = (ImageView) parentView.findViewById(R.id.star1);
        final ImageView star2 = (ImageView) parentView.findViewById(R.id.star2);
        final ImageView star3 = (ImageView) parentView.findViewById(R.id.star3);
        final ImageView star4 = (ImageView) parentView.findViewById(R.id.star4);
        final ImageView star5 = (ImageView) parentView.findViewById(R.id.star5);

        // Clearing old animations and resetting every star to gray lets a repeated call start from
        // a clean state.
        star1.clearAnimation();
        star2.clearAnimation();
        star3.clearAnimation();
        star4.clearAnimation();
        star5.clearAnimation();

        star1.setImageResource(R.drawable.star_gray);
        star2.setImageResource(R.drawable.star_gray);
        star3.setImageResource(R.drawable.star_gray);
        star4.setImageResource(R.drawable.star_gray);
        star5.setImageResource(R.drawable.star_gray);

        // Star pulses start at 1800 ms and follow at 200 ms steps, so star5 starts at 2600 ms.
        ThreadPool.postOnUiDelayed(new Runnable() {

            @Override
            public void run() {
                pulseImage(star1);
            }
        }, 1800);
        ThreadPool.postOnUiDelayed(new Runnable() {

            @Override
            public void run() {
                pulseImage(star2);
            }
        }, 2000);
        ThreadPool.postOnUiDelayed(new Runnable() {

            @Override
            public void run() {
                pulseImage(star3);
            }
        }, 2200);
        ThreadPool.postOnUiDelayed(new Runnable() {

            @Override
            public void run() {
                pulseImage(star4);
            }
        }, 2400);
        ThreadPool.postOnUiDelayed(new Runnable() {

            @Override
            public void run() {
                pulseImage(star5);
            }
        }, 2600);

        // Each star turns yellow 500 ms after its pulse starts: star1 pulses at 1800 ms and turns
        // yellow at 2300 ms, star5 at 2600 ms and 3100 ms.
        ThreadPool.postOnUiDelayed(new Runnable() {

            @Override
            public void run() {
                star1.setImageResource(R.drawable.star_yellow);
            }
        }, 2300);

        ThreadPool.postOnUiDelayed(new Runnable() {

            @Override
            public void run() {
                star2.setImageResource(R.drawable.star_yellow);
            }
        }, 2500);

        ThreadPool.postOnUiDelayed(new Runnable() {

            @Override
            public void run() {
                star3.setImageResource(R.drawable.star_yellow);
            }
        }, 2700);

        ThreadPool.postOnUiDelayed(new Runnable() {

            @Override
            public void run() {
                star4.setImageResource(R.drawable.star_yellow);
            }
        }, 2900);

        ThreadPool.postOnUiDelayed(new Runnable() {

            @Override
            public void run() {
                star5.setImageResource(R.drawable.star_yellow);
            }
        }, 3100);

        // At 3100 ms, as the last star turns yellow, the pulse image reverses from scale 1 to 0
        // over 2000 ms.
        ThreadPool.postOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                Animation waveAnim = AnimationUtils.loadAnimation(BoostApplication.getInstance(), R.anim.wave_scale_anim_reverse);
                pulseImage.startAnimation(waveAnim);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(pulseImage, "scaleX", 1f, 0.0f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(pulseImage, "scaleY", 1f, 0.0f);
                scaleX.setDuration(2000);
                scaleY.setDuration(2000);
                scaleX.start();
                scaleY.start();
            }
        }, 3100);
        // Runs at 5000 ms, 1900 ms after the shrink began.
        ThreadPool.postOnUiDelayed(new Runnable() {

            @Override
            public void run() {
                // 隐藏
                pulseImage.setVisibility(View.GONE);
            }
        }, 5000);

    }

    /**
     * Scales a star up from 1.0 to 1.2 over 400 ms around its centre, then after 200 ms replaces
     * that with a 1.4 to 1.2 animation over 200 ms. The star jumps to 1.4 and settles at 1.2 at
     * the 400 ms mark; fillAfter keeps it enlarged at 1.2.
     */
    private void pulseImage(final ImageView imageView) {
        Animation scaleUpAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f,
                1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        scaleUpAnimation.setDuration(400);
        scaleUpAnimation.setFillAfter(true);
        scaleUpAnimation.setStartOffset(0);

        imageView.startAnimation(scaleUpAnimation);

        ThreadPool.postOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                Animation scaleDownAnimation = new ScaleAnimation(1.4f, 1.2f, 1.4f, 1.2f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                scaleDownAnimation.setDuration(200);
                scaleDownAnimation.setFillAfter(true);
                imageView.startAnimation(scaleDownAnimation);
            }
        }, 200);

    }

    public void showAd(final ViewGroup container, int position, int adId) {
        // Nothing is requested when the policy disables this ad id, and the container is left
        // untouched.
        if (AdPolicy.getInstance().isEnabled(adId)) {
            try {
                AdLoader.getInstance().loadAd(container, adId, position, new AdLoader.AdListener() {
                    @Override
                    public void onAdLoaded(int id, View view) {
                        if (AppConfig.DEBUG)
                            Log.d(TAG, "onAdLoadedFinish i:" + id + ",view:" + view);
                        // Any earlier content is cleared so the container holds just the new ad,
                        // which is then shown at its own size.
                        container.removeAllViews();
                        container.setVisibility(View.VISIBLE);
                        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    }

                    @Override
                    public void onAdLoadError(int id, int errorCode) {
                        // Errors, clicks and closes are only logged, and only in debug builds.
                        if (AppConfig.DEBUG)
                            Log.d(TAG, "onAdLoadedError i:" + id + ",i1:" + errorCode);
                    }


                    @Override
                    public void onAdClicked(int id) {
                        if (AppConfig.DEBUG)
                            Log.d(TAG, "onAdClicked i:" + id);

                    }

                    @Override
                    public void onAdClosed(int id) {
                        if (AppConfig.DEBUG)
                            Log.d(TAG, "onAdClosed i:" + id);
                    }

                });

            } catch (AdLoader.AdException e) {
                // If the load request throws, the stack trace is printed and the container keeps
                // its current content and visibility.
                e.printStackTrace();
            }
        }


    }
}
