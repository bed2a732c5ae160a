/*
 * The captcha screen (LilithSDKProxy.showCaptcha opens it). A shell here: the captcha's own issue
 * builds it.
 */
package com.galnotra.sdk.base.activity;

import android.app.Activity;

public class LilithCaptchaActivity extends Activity {
}
