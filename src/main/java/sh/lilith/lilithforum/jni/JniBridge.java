/*
 * The forum's way to the game's native side; the game engine's library serves it.
 */
package sh.lilith.lilithforum.jni;

public class JniBridge {

    public static native void notifyNative(int type, String data);
}
