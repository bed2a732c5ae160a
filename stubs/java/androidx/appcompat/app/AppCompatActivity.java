/*
 * Stand-in for androidx.appcompat's AppCompatActivity (served only as an AAR that needs some twenty
 * more AARs and resources Debian's aapt cannot build): an Activity whose registerForActivityResult
 * runs a permission request (the one contract the app registers) as Android does, through
 * requestPermissions, and hands the answer that Android delivers to onRequestPermissionsResult to
 * the registered callback. Only the members that the app calls.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;

import java.util.ArrayList;
import java.util.List;

public class AppCompatActivity extends Activity {

    /** The registered requests; a request's code is its place here. */
    private final List<Registration<?, ?>> registrations = new ArrayList<>();

    private static final class Registration<I, O> {
        final ActivityResultContract<I, O> contract;
        final ActivityResultCallback<O> callback;

        Registration(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }

    public <I, O> ActivityResultLauncher<I> registerForActivityResult(final ActivityResultContract<I, O> contract,
                                                                      ActivityResultCallback<O> callback) {
        registrations.add(new Registration<>(contract, callback));
        final int requestCode = registrations.size() - 1;
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                Intent intent = contract.createIntent(AppCompatActivity.this, input);
                requestPermissions(intent.getStringArrayExtra(RequestPermission.EXTRA_PERMISSIONS), requestCode);
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Intent data = new Intent().putExtra(RequestPermission.EXTRA_PERMISSIONS, permissions)
                .putExtra(RequestPermission.EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
        registrations.get(requestCode).deliver(RESULT_OK, data);
    }
}
