/*
 * The screen that sets a password for an account that has none (extras phone and token).
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;

public class UILessSetPasswordsActivity extends Activity {
}
