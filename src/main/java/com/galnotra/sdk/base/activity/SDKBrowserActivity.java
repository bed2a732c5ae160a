/*
 * A screen of the SDK that LilithSDK opens.
 */
package com.galnotra.sdk.base.activity;

import android.app.Activity;

public class SDKBrowserActivity extends Activity {
}
