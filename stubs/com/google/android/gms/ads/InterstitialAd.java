// Plain stand-in for the ads SDK's interstitial ad. It has no network: a requested ad finishes
// loading on the main looper, and showing it displays nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads the ad: it is ready once the main looper runs, and the listener then hears onAdLoaded(). */
    public void loadAd(AdRequest request) {
        // The request is ignored and loading always succeeds, unlike the SDK, where a load can end
        // in `onAdFailedToLoad`.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /** True once a requested ad has loaded and not been shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad (nothing is drawn) and reports it closed. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i("Ads", "interstitial " + adUnitId + " shown in " + context.getPackageName());
        if (listener != null) {
            // Closing is reported at once inside `show()`, whereas the SDK reports it only after
            // the user dismisses the ad.
            listener.onAdClosed();
        }
    }
}
