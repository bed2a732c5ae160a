/*
 * Shell of the change-password screen, which the first commit has (src/main/java) and the build keeps
 * out until what it uses is there; UILessBindInfoActivity opens it.
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;

public class UILessChangePassActivity extends Activity {
}
