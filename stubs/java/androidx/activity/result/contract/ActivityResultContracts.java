/*
 * Stand-in for androidx.activity's activity-result API (served only as an AAR that needs some twenty
 * more AARs): the request of one runtime permission. Only the members that the app calls.
 */
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class ActivityResultContracts {

    /** Asks for one permission; the answer is whether it was granted. */
    public static final class RequestPermission extends ActivityResultContract<String, Boolean> {

        public static final String EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
        public static final String EXTRA_PERMISSION_GRANT_RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";

        @Override
        public Intent createIntent(Context context, String input) {
            return new Intent().putExtra(EXTRA_PERMISSIONS, new String[]{input});
        }

        @Override
        public Boolean parseResult(int resultCode, Intent intent) {
            int[] results = intent == null ? null : intent.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS);
            return results != null && results.length == 1 && results[0] == PackageManager.PERMISSION_GRANTED;
        }
    }
}
