/*
 * The forum's optional compatibility hooks: the app may supply a class of a known name that
 * implements a hook, and the forum finds it by that name; without one the forum keeps its own
 * behaviour.
 */
package sh.lilith.lilithforum.compat;

public final class OptionalCompatManager {

    /** The forum screen's default orientation (an ActivityInfo.SCREEN_ORIENTATION_* value). */
    public interface IOrientationCompat {
        int getDefaultOrientation();
    }
}
