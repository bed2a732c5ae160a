/*
 * The screen that asks a person to bind their account before they go on (ACTION_TYPE 5).
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;

public class UILessForceBindActivity extends Activity {
}
