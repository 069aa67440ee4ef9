// Plain stand-in for the ads SDK's interstitial ad, under the short name the app calls. It has no
// network: a requested ad finishes loading on the main looper, and showing it displays nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class g {
    private final Context context;
    private String adUnitId;
    private a_2 listener;
    private boolean loaded;

    public g(Context context) {
        this.context = context;
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads the ad: it is ready once the main looper runs, and the listener then hears a(). */
    public void a(c_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.a();
                }
            }
        });
    }

    /** True once a requested ad has loaded and not been shown. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad (nothing is drawn) and reports it closed. */
    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i("Ads", "interstitial " + adUnitId + " shown in " + context.getPackageName());
        if (listener != null) {
            listener.c();
        }
    }
}
