/*
 * Stand-in for androidx.activity's activity-result API (served only as an AAR that needs some twenty
 * more AARs): starts a registered request. Only the members that the app calls.
 */
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
