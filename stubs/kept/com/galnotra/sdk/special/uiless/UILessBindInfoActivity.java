/*
 * Shell of the binding-info screen, which the first commit has (src/main/java) and the build keeps
 * out until what it uses is there; UILessRegisterActivity hands on to it.
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;

public class UILessBindInfoActivity extends Activity {
}
