/*
 * The game engine's helpers on the Java side. The engine's native side (libengine) is loaded here,
 * in the static initializer, as an engine's Java side loads its library: AndroidUtils is the
 * first engine class that the app touches (MyApplication.onCreate calls ReadConfigFile, in the
 * main process only), so the game process loads the library before any other engine call, and the
 * SDK process, which never runs the engine, does not load it.
 */
package com.vellavia.engine;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import sh.lilith.lilithforum.ForumCallbackDispatcher;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AndroidUtils {

    static {
        try {
            System.loadLibrary("engine");
            ForumCallbackDispatcher.getInstance().soLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            // Without the library the app still starts, and its engine calls fail.
            Log.e("AndroidUtils", "engine library not loaded", e);
        }
    }

    /** The game's activity, set by the engine when it starts. */
    public static Activity gameActivity;

    private static String docPath = "";

    /** The engine's thread: what the Java side hands to the engine runs there, one at a time, in order. */
    private static final Executor unityThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "UnityMain");
        thread.setDaemon(true);
        return thread;
    });

    /** Reads where the app keeps its documents, for the engine's file calls. */
    public static void ReadConfigFile(Context context) {
        docPath = context.getFilesDir().getAbsolutePath();
        Log.d("AndroidUtils", "ReadConfigFile docPath = " + docPath);
    }

    /** The writable documents folder, without a trailing "/". */
    public static String GetDocPath() {
        return docPath;
    }

    public static void AddUnityThread(Runnable runnable) {
        unityThread.execute(runnable);
    }

    /** Hands a JSON message to the engine's Lua side; call it on the engine's thread. */
    public static native void sendMessageToLua(String json);
}
