/*
 * Stand-in for androidx.activity's activity-result API (served only as an AAR that needs some twenty
 * more AARs): the callback of a registered request. Only the members that the app calls.
 */
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
