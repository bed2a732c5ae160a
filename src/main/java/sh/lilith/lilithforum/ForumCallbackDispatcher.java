/*
 * Relays forum events (red point shown or dismissed, forum opened or closed) to listeners, each as
 * a type code with an empty JSON object "{}" as payload. Closed and red-point events go first to
 * native code through JniBridge, but only while the shared soLoaded flag is true; otherwise an
 * error is logged. Every event then reaches ForumManager's callback either way, so soLoaded must
 * be set before events fire for native code to hear them.
 */
package sh.lilith.lilithforum;

import android.util.Log;

import sh.lilith.lilithforum.jni.JniBridge;

public class ForumCallbackDispatcher {
    private static final String TAG = "i";

    public static final int TYPE_RED_POINT_SHOW = 1;
    public static final int TYPE_RED_POINT_DISMISS = 2;
    public static final int TYPE_FORUM_OPEN = 3;
    public static final int TYPE_FORUM_CLOSED = 4;

    public static ForumCallbackDispatcher instance;
    /**
     * Lazily creates the one shared dispatcher; the second null check inside the lock stops two
     * racing threads from each creating their own.
     */
    public static ForumCallbackDispatcher getInstance() {
        if (instance == null) {
            synchronized (ForumCallbackDispatcher.class) {
                if (instance == null) {
                    instance = new ForumCallbackDispatcher();
                }
            }
        }
        return instance;
    }

    // Whether the native library is available for JNI callbacks
    public boolean soLoaded = false;

    public void onForumClosed() {
        Log.d(TAG, "ForumSDK kLilithForumCallbackDataTypeForumClosed called");
        if (soLoaded) {
            JniBridge.notifyNative(TYPE_FORUM_CLOSED, "{}");
        } else {
            Log.e(TAG, "====== Failed load.so =====");
        }
        // Reached whether or not native delivery ran, so ForumManager hears every close event.
        ForumManager.getInstance().notifyCallback(TYPE_FORUM_CLOSED, "{}");
    }

    public void onForumOpen() {
        Log.d(TAG, "ForumSDK kLilithForumCallbackDataTypeForumOpen called");
        // Open events skip the native path entirely and reach only ForumManager.
        ForumManager.getInstance().notifyCallback(TYPE_FORUM_OPEN, "{}");
    }

    public void onRedPointDismiss() {
        Log.d(TAG, "ForumSDK kLilithForumCallbackDataTypeRedPointDismiss called");
        if (soLoaded) {
            JniBridge.notifyNative(TYPE_RED_POINT_DISMISS, "{}");
        } else {
            Log.e(TAG, "====== Failed load.so =====");
        }
        ForumManager.getInstance().notifyCallback(TYPE_RED_POINT_DISMISS, "{}");
    }

    public void onRedPointShow() {
        Log.d(TAG, "ForumSDK kLilithForumCallbackDataTypeRedPointShow called");
        if (soLoaded) {
            JniBridge.notifyNative(TYPE_RED_POINT_SHOW, "{}");
        } else {
            Log.e(TAG, "====== Failed load.so =====");
        }
        ForumManager.getInstance().notifyCallback(TYPE_RED_POINT_SHOW, "{}");
    }

}
