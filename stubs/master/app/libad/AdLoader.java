// Stand-in for the maker's ad library master.app.libad (no registry serves it; ads are not
// rebuilt): AdLoader, which requests the ads. There is no ad network here. Every request is
// logged with its key; a request that has a listener is answered with a failure on the main
// thread, and a full-screen request shows nothing.
package master.app.libad;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class AdLoader {
    private static final String TAG = "AdLoader";
    /** The error code every failure carries: no ad could be had. */
    private static final int ERROR_NO_AD = 1;

    private static AdLoader instance;

    public static AdLoader getInstance() {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    public void loadAd(ViewGroup container, int key, AdListener listener) throws AdException {
        Log.i(TAG, "loadAd key=" + key);
        fail(key, listener);
    }

    public void loadAd(ViewGroup container, int key, int position, AdListener listener) throws AdException {
        Log.i(TAG, "loadAd key=" + key + " position=" + position);
        fail(key, listener);
    }

    public void load(ViewGroup container, int key, AdListener listener) throws AdException {
        Log.i(TAG, "load key=" + key);
        fail(key, listener);
    }

    public void loadAd(int key, int first, int second, String tag) throws AdException {
        Log.i(TAG, "loadAd key=" + key + " tag=" + tag);
    }

    public void showFullscreenAd(int key, int first, int second, String tag) throws AdException {
        Log.i(TAG, "showFullscreenAd key=" + key + " tag=" + tag);
    }

    /**
     * Posts the failure to the main looper. Each failure callback shape is called once; every
     * user overrides only one of them, so each hears the failure once.
     */
    private void fail(final int key, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(key, ERROR_NO_AD);
                listener.onAdFailed(key);
                listener.onAdLoadError(key, ERROR_NO_AD);
            }
        });
    }

    /**
     * Every callback shape the library's users override; those a user leaves out do nothing.
     */
    public static abstract class AdListener {
        public void onAdLoaded(int key, View adView) {
        }

        public void onAdFailed(int key, int errorCode) {
        }

        public void onAdFailed(int key) {
        }

        public void onAdLoadError(int key, int errorCode) {
        }

        public void onAdClicked(int key) {
        }

        public void onAdClicked(int key, int count) {
        }

        public void onAdClosed(int key) {
        }
    }

    public static class AdException extends Exception {
    }
}
