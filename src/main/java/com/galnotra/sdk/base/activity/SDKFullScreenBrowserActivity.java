/*
 * The SDK's web page (SDKBrowserActivity) over the whole screen, with no title bar, which
 * LilithSDK.startFullScreenBrowserActivity opens.
 */
package com.galnotra.sdk.base.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class SDKFullScreenBrowserActivity extends SDKBrowserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
