/*
 * Drives the game-side initSDKConfig against the SdkServer and checks when the protocol screen
 * opens and when an INIT broadcast arrives instead. The @Before method connects a GameObserver,
 * which records broadcasts by type, and keeps the server so that a test can raise its EULA
 * version. initShowsProtocol expects ProtocolV2Activity to start, and initSucceeds expects an INIT
 * broadcast with no activity started. CloudGameOn and EnvId are handed by class to
 * AppHost.inSdkProcess, which runs their apply in the SDK process and returns the result.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.galnotra.sdk.common.constant.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Function;

import host.AppHost;
import standin.SdkServer;

@RunWith(host.AppRunner.class)
public class InitTest {

    /**
     * GameObserver keys each broadcast by its type, so this constant is the key for init results
     * in take and await.
     */
    private static final int INIT = Constants.BroadcastConstants.TYPE_INIT;

    /**
     * Switches cloud game on where the SDK reads its settings: the SDK process's context, here
     * one whose resources give "true" for lilith_sdk_switcher_cloudgame.
     */
    public static class CloudGameOn implements Function<Object[], Object> {
        @Override
        public Object apply(Object[] args) {
            // The process context is read before it is replaced, so the replacement can reuse its
            // assets, display metrics and configuration.
            Context app = SdkCore.getInstance().getContext();
            Resources base = app.getResources();
            int id = base.getIdentifier("lilith_sdk_switcher_cloudgame", "string", app.getPackageName());
            Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int which) {
                    // Only the cloud-game switch string is overridden; every other id falls
                    // through to the real resources.
                    return which == id ? "true" : super.getString(which);
                }
            };
            // onProcessCreate is called again with a wrapper that returns itself as the
            // application context. Without that override, ContextWrapper would hand back the
            // original application, whose resources lack the override.
            SdkCore.getInstance().onProcessCreate(new ContextWrapper(app) {
                @Override
                public Context getApplicationContext() {
                    return this;
                }

                @Override
                public Resources getResources() {
                    return res;
                }
            });
            return null;
        }
    }

    public static class EnvId implements Function<Object[], Object> {
        @Override
        public Object apply(Object[] args) {
            // After initSDKConfig("7", …), the test expects this value to equal that first
            // argument.
            return SdkCore.getInstance().getEnvId();
        }
    }

    private GameObserver observer;
    private SdkServer server;
    private LilithSDK sdk;

    @Before
    public void start() throws Exception {
        observer = GameObserver.connect();
        server = SdkServer.start();
        sdk = LilithSDK.getInstance();
    }

    /** Runs the game's initSDKConfig, which must open the protocol screen, and gives the screen. */
    private Activity initShowsProtocol() throws Exception {
        sdk.initSDKConfig("7", null);
        // Waits until an activity start is queued, then opens it, so the screen's views can be
        // inspected and clicked.
        AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity screen = AppHost.get().openStartedActivity();
        assertEquals("com.galnotra.sdk.abroad.activity.ProtocolV2Activity", screen.getClass().getName());
        assertTrue(screen.findViewById(R.id.lilith_sdk_protocol_text).isShown());
        return screen;
    }

    private boolean initSucceeds() throws Exception {
        sdk.initSDKConfig("7", null);
        // await blocks until an INIT broadcast comes and consumes it. The empty start queue shows
        // that the protocol screen was skipped.
        boolean success = observer.await(INIT).getBoolean("success");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        return success;
    }

    @Test
    public void agreeGivesInitSuccessAndLaterInitsSkipTheProtocolUntilTheEulaRises() throws Exception {
        Activity screen = initShowsProtocol();
        assertEquals("7", AppHost.get().inSdkProcess(EnvId.class));
        // No INIT may arrive while the protocol screen is still unanswered.
        assertNull(observer.take(INIT));
        screen.findViewById(R.id.lilith_sdk_protocol_agree).performClick();
        // After agreeing, a type-29 broadcast is awaited first, then the successful INIT, and the
        // screen finishes.
        observer.await(29);
        assertTrue(observer.await(INIT).getBoolean("success"));
        assertTrue(screen.isFinishing());

        assertTrue(initSucceeds());
        // Raising the server's EULA version makes the next init ask again. The init after that
        // agreement runs without the screen again.
        server.eulaVersion++;
        initShowsProtocol().findViewById(R.id.lilith_sdk_protocol_agree).performClick();
        assertTrue(observer.await(INIT).getBoolean("success"));
        assertTrue(initSucceeds());
    }

    @Test
    public void disagreeGivesType23AndTheNextInitAsksAgain() throws Exception {
        Activity screen = initShowsProtocol();
        screen.findViewById(R.id.lilith_sdk_protocol_disagree).performClick();
        observer.await(23);
        assertTrue(screen.isFinishing());
        // Disagreeing sends only type 23: neither INIT nor 29 follows. The next init opens the
        // screen again, so the refusal is not remembered.
        assertNull(observer.take(INIT));
        assertNull(observer.take(29));
        initShowsProtocol();
    }

    @Test
    public void withCloudGameOnInitSucceedsAtOnce() throws Exception {
        // Cloud game switched on gives success at once and no protocol screen. After await has
        // consumed the one INIT, take finds no second one.
        AppHost.get().inSdkProcess(CloudGameOn.class);
        assertTrue(initSucceeds());
        assertNull(observer.take(INIT));
    }
}
