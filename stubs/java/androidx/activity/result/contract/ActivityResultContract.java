/*
 * Stand-in for androidx.activity's activity-result API (served only as an AAR that needs some twenty
 * more AARs): what a request asks for (an Intent) and how its answer reads.
 */
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract<I, O> {

    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);
}
