/*
 * Shell of the more-functions screen, which the first commit has (src/main/java) and the build keeps
 * out until what it uses is there; UILessUserInfoActivity opens it.
 */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;

public class UILessMoreFunctionActivity extends Activity {
}
