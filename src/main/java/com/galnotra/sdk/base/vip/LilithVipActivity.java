/*
 * The account's VIP page (the setting lilith_sdk_vip_url, with the account's app_uid and app_token)
 * in a WebView under a title bar with an exit button. The page's jsbridge:// links act through
 * JsBridgeRegistry: close the page, hide or show the exit button or the title bar. Its script
 * reaches VipJavascriptCallbackHelper, whose "unReceiveGiftBag" value becomes the account's
 * VipInfo, told to the screens as broadcast type 37.
 */
package com.galnotra.sdk.base.vip;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnotra.sdk.JsBridgeHandler;
import com.galnotra.sdk.JsBridgeRegistry;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.VipJavascriptCallbackHelper;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.VipInfo;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.AppUtils;

/**
 * Closes through the exit button, through the page's close link, or through normal back
 * navigation. Its JavaScript callback is registered under TAG and removed under the same key in
 * onDestroy.
 */
public class LilithVipActivity extends BaseActivity {

    private static final String TAG = "LilithVipActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_vip_layout);
        View titleBar = findViewById(R.id.lilith_sdk_vip_title_bar);
        View exit = findViewById(R.id.lilith_sdk_vip_exit);
        // The exit button simply finishes the activity, the same action the page's close link
        // triggers.
        exit.setOnClickListener(v -> finish());
        // Each onCreate registers handlers for the five VIP bridge URLs on the shared registry.
        // Their actions capture this instance's title bar, exit button and finish.
        JsBridgeRegistry bridge = JsBridgeRegistry.getInstance();
        bridge.createHandler(JsBridgeRegistry.VIP_CLOSE_URL).action = this::finish;
        bridge.createHandler(JsBridgeRegistry.VIP_HIDE_EXIT_BTN_URL).action = () -> exit.setVisibility(View.GONE);
        bridge.createHandler(JsBridgeRegistry.VIP_SHOW_EXIT_BTN_URL).action = () -> exit.setVisibility(View.VISIBLE);
        bridge.createHandler(JsBridgeRegistry.VIP_HIDE_TITLE_BAR_URL).action = () -> titleBar.setVisibility(View.GONE);
        bridge.createHandler(JsBridgeRegistry.VIP_SHOW_TITLE_BAR_URL).action = () -> titleBar.setVisibility(View.VISIBLE);

        WebView webView = findViewById(R.id.lilith_sdk_vip_web);
        // JavaScript must be enabled for the page's own script and for the interface added below
        // to be reachable.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                JsBridgeHandler handler = JsBridgeRegistry.getInstance().getHandler(url);
                // Any URL that is not a registered bridge link returns false, so the WebView loads
                // it as a normal page.
                if (handler == null) {
                    return false;
                }
                handler.handle();
                return true;
            }
        });
        VipJavascriptCallbackHelper.getInstance().addCallback(TAG, this::onParamString);
        webView.addJavascriptInterface(VipJavascriptCallbackHelper.getInstance(), VipJavascriptCallbackHelper.getHelperName());
        // appendQueryParameter encodes the values, and with no logged-in user the page loads
        // without app_uid or app_token. Because the setting defaults to "", a missing setting
        // loads an empty URL.
        Uri.Builder url = Uri.parse(AppUtils.getConfigValue(this, "lilith_sdk_vip_url", String.class, "")).buildUpon();
        User user = ((UserManager) SdkCore.getInstance().getManager(0)).getCurrentUser();
        if (user != null) {
            url.appendQueryParameter("app_uid", String.valueOf(user.getAppUid())).appendQueryParameter("app_token", user.getAppToken());
        }
        webView.loadUrl(url.build().toString());
    }

    private void onParamString(String key, String value) {
        // Only the "unReceiveGiftBag" key with a non-null value is handled; other keys are
        // ignored. A value that is not numeric makes parseInt throw NumberFormatException.
        if ("unReceiveGiftBag".equals(key) && value != null) {
            ((UserManager) SdkCore.getInstance().getManager(0)).setVipInfo(new VipInfo(Integer.parseInt(value)));
            // The broadcast uses the same TYPE_VIP that openVipMode sends, so screens listening
            // for it pick up the new VipInfo.
            SdkCore.getInstance().sendBroadcast(new Intent(Constants.BroadcastConstants.getRequiredAction(this))
                    .putExtra("type", Constants.BroadcastConstants.TYPE_VIP));
        }
    }

    @Override
    protected void onDestroy() {
        // The callback is removed before super.onDestroy, so the shared helper no longer calls
        // into this destroyed activity.
        VipJavascriptCallbackHelper.getInstance().removeCallback(TAG);
        super.onDestroy();
    }
}
