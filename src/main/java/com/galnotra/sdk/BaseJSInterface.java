/*
 * The base of the JS interfaces that LilithSDKWebApi gives a web page: the page's activity and the
 * page itself, which the interface's @JavascriptInterface methods act on.
 */
package com.galnotra.sdk;

import android.app.Activity;

public abstract class BaseJSInterface {

    protected final Activity activity;
    protected final LilithSDKWebApi.ILilithWebView webView;

    public BaseJSInterface(Activity activity, LilithSDKWebApi.ILilithWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }
}
