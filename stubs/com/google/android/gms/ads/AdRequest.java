// Plain stand-in for the ads SDK's ad request and its builder.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /** Names the caller making the request; the stand-in has no server to tell. */
        public Builder setRequestAgent(String requestAgent) {
            // The agent is dropped, unlike the SDK's builder, which keeps it.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
