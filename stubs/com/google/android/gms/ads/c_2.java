// Plain stand-in for the ads SDK's ad request, under the short names the app calls: c_2.a is its
// builder, c(String) names a test device (all ads here are test ads), a() builds.
package com.google.android.gms.ads;

public class c_2 {

    public static class a {
        public a c(String testDevice) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
