/*
 * Reports landscape (0) as the default orientation to the optional compat manager.
 */
package sh.lilith.lilithforum;

import android.content.pm.ActivityInfo;

import sh.lilith.lilithforum.compat.OptionalCompatManager;

public class ForumOrientationCompat implements OptionalCompatManager.IOrientationCompat {

    @Override
    public int getDefaultOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
