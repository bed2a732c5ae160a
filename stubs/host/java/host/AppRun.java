/*
 * The app's start under Robolectric, the host: Robolectric creates the app (MyApplication, from the
 * manifest) in its main process, AppRunner and AppHost start the SDK process and hand the service's
 * binder to the main process, the stand-in of the SDK's server starts, and the main looper runs
 * until the app is idle. The log shows each step. Run it with the command in README.md.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.galnotra.sdk.LilithSDK;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        standin.SdkServer.start();
        shadowOf(Looper.getMainLooper()).idle();
        Log.d("AppRun", "app started; main process connected to the SDK process: "
                + (LilithSDK.getInstance().getRemoteService() != null));
    }
}
