/*
 * The SDK's web page, which LilithSDK.startBrowserActivity opens: a WebView at extra_url, with
 * extra_title as the page's title and extra_orientation (an ActivityInfo.SCREEN_ORIENTATION_*
 * value) as its orientation when they are given. The page's script gets the JS interfaces of
 * UILessWebApi, and the links it follows open in the page.
 */
package com.galnotra.sdk.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.util.Pair;

import com.galnotra.sdk.BaseJSInterface;
import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.special.uiless.UILessWebApi;

public class SDKBrowserActivity extends Activity implements LilithSDKWebApi.ILilithWebView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setRequestedOrientation(intent.getIntExtra("extra_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        String title = intent.getStringExtra("extra_title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        for (Pair<BaseJSInterface, String> jsInterface : UILessWebApi.getInstance().getJSInterfaces(this, this)) {
            webView.addJavascriptInterface(jsInterface.first, jsInterface.second);
        }
        setContentView(webView);
        webView.loadUrl(intent.getStringExtra("extra_url"));
    }

    @Override
    public void close() {
        finish();
    }
}
