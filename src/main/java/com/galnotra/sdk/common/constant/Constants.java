/*
 * Names that both SDK processes must agree on.
 */
package com.galnotra.sdk.common.constant;

import android.content.Context;

public final class Constants {

    private Constants() {
    }

    public static final class BroadcastConstants {

        private BroadcastConstants() {
        }

        /** Action of the broadcasts that carry the SDK process's results to the main process. */
        public static String getRequiredAction(Context context) {
            return context.getPackageName() + ".lilith_sdk.action.RESULT";
        }

        /** Action of the broadcasts that reach the SDK from outside it. */
        public static String getRequiredOutsideAction(Context context) {
            return context.getPackageName() + ".lilith_sdk.action.OUTSIDE";
        }
    }
}
