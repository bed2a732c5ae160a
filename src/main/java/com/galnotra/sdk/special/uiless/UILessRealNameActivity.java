/* Shell of the real-name screen that issue 8 [errors] builds; UILessBindInfoActivity starts it. */
package com.galnotra.sdk.special.uiless;

import android.app.Activity;

public class UILessRealNameActivity extends Activity {
}
