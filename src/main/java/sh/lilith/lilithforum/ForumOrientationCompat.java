/*
 * Reports a default orientation value of 0 to the optional compat manager.
 */
package sh.lilith.lilithforum;

import sh.lilith.lilithforum.compat.OptionalCompatManager;

public class ForumOrientationCompat implements OptionalCompatManager.IOrientationCompat {

    @Override
    public int getDefaultOrientation() {
        return 0;
    }
}
