/*
 * The game engine's helpers on the Java side.
 */
package com.vellavia.engine;

import android.content.Context;
import android.util.Log;

public class AndroidUtils {

    private static String docPath = "";

    /** Reads where the app keeps its documents, for the engine's file calls. */
    public static void ReadConfigFile(Context context) {
        docPath = context.getFilesDir().getAbsolutePath();
        Log.d("AndroidUtils", "ReadConfigFile docPath = " + docPath);
    }
}
