/*
 * Builds a WebView in code, makes it the whole content view, and loads the address held in the
 * more_apps_url string resource.
 */
package com.quanorix.wareminderscheduler;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * "More apps": the store page of the publisher's apps.
 */
public class Webview1 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getString(R.string.more_apps_url));
    }
}
