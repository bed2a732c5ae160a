/*
 * The JS interface that UILessWebApi gives a page under the name "lilith": the page's script
 * closes the page with lilith.close(). Script calls arrive on the WebView's own thread, so the
 * page is closed on the UI thread.
 */
package com.galnotra.sdk.special.uiless.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.galnotra.sdk.BaseJSInterface;
import com.galnotra.sdk.LilithSDKWebApi.ILilithWebView;

public class UILessJSInterface extends BaseJSInterface {

    public UILessJSInterface(Activity activity, ILilithWebView webView) {
        super(activity, webView);
    }

    @JavascriptInterface
    public void close() {
        activity.runOnUiThread(webView::close);
    }
}
