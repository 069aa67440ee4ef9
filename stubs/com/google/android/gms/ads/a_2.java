// Plain stand-in for the ads SDK's ad listener, under the short name the app calls: a() loaded,
// a(int) failed to load, c() closed. Each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class a_2 {

    public void a() {
    }

    public void a(int errorCode) {
    }

    public void c() {
    }
}
