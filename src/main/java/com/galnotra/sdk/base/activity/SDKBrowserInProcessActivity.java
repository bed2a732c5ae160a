/*
 * The SDK's web page (SDKBrowserActivity) in the process of the activity that opens it, which
 * LilithSDK.startBrowserInPorcesActivity starts.
 */
package com.galnotra.sdk.base.activity;

public class SDKBrowserInProcessActivity extends SDKBrowserActivity {
}
