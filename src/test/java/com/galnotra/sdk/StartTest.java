/*
 * Checks the game process's start sequence against the SDK process: calls made before the remote
 * service connects are held back and replayed. It also checks how broadcasts and direct
 * notifications reach registered observers, and how kill and quit end the processes. The SdkState
 * function runs in the SDK process through AppHost.inSdkProcess and returns its state as a
 * positional array, so these tests can compare both sides. The main looper is idled explicitly
 * each time queued work has to run.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.galnotra.sdk.common.constant.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import host.AppHost;

@RunWith(host.AppRunner.class)
public class StartTest {

    static class Recorder extends SDKObserver {
        final List<Object[]> updates = new ArrayList<>();

        @Override
        public void onUpdate(int id, Object[] data) {
            // Shifts the data one place to the right so that update[0] holds the id, followed by
            // the original data elements.
            Object[] update = new Object[data.length + 1];
            update[0] = id;
            System.arraycopy(data, 0, update, 1, data.length);
            updates.add(update);
        }
    }

    /** What the SDK process was told: its state after the start. */
    public static class SdkState implements Function<Object[], Object[]> {
        @Override
        public Object[] apply(Object[] args) {
            SdkCore core = SdkCore.getInstance();
            // Index order: 0 is SDK process, 1 is context set, 2 is shouldStart, 3 is locale, 4 is
            // init config, 5 is audit.
            return new Object[]{LilithSDK.getInstance().isSDKProcess(), core.getContext() != null, core.shouldStart(),
                    core.getLocale(), core.getInitConfig(), core.isAudit()};
        }
    }

    @Test
    public void mainProcessParksUntilConnectedThenReplaysInOrder() throws Exception {
        LilithSDK sdk = LilithSDK.getInstance();
        assertTrue(sdk.isMainProcess());
        assertFalse(sdk.isSDKProcess());
        assertNull(sdk.getRemoteService());
        Bundle first = new Bundle();
        first.putString("a", "1");
        Bundle second = new Bundle();
        second.putString("b", "2");
        // Both configs are set before the connection. The SDK process ends up with only the second
        // bundle, while the game side's getInitConfig merges both.
        sdk.setInitConfig(first);
        sdk.setInitConfig(second);
        sdk.setLocale(Locale.FRANCE);
        sdk.setAudit(true); // dropped: not queued before the connection

        // Idling lets the service binding complete, and the held-back calls are then replayed to
        // the SDK process.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(sdk.getRemoteService());
        Object[] state = (Object[]) AppHost.get().inSdkProcess(SdkState.class);
        assertEquals(true, state[0]);
        assertEquals(true, state[1]);
        assertEquals(false, state[2]);
        assertEquals(Locale.FRANCE, state[3]);
        assertEquals("2", ((Bundle) state[4]).getString("b"));
        assertEquals(false, state[5]);
        Bundle merged = sdk.getInitConfig();
        assertEquals("1", merged.getString("a"));
        assertEquals("2", merged.getString("b"));
        // getInitConfig hands out a separate bundle, so writing "c" into it does not show up in a
        // later call.
        merged.putString("c", "3");
        assertNull(sdk.getInitConfig().getString("c"));

        // Once the service is connected, setAudit reaches the SDK process right away; audit was
        // false before this call.
        sdk.setAudit(true);
        state = (Object[]) AppHost.get().inSdkProcess(SdkState.class);
        assertEquals(true, state[5]);
    }

    @Test
    public void broadcastOfTheSdkProcessReachesTheGamesObservers() {
        LilithSDK sdk = LilithSDK.getInstance();
        Recorder recorder = new Recorder();
        sdk.addSDKObserver(recorder);
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(RuntimeEnvironment.getApplication()));
        intent.putExtra("type", 29);
        // The broadcast is sent before the direct notification, yet the expected order puts 14
        // first. The broadcast is recorded only when the looper is idled.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        sdk.notifySDKObservers(new Object[]{14, "lilith://open"});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, recorder.updates.size());
        assertEquals(14, recorder.updates.get(0)[0]);
        assertEquals("lilith://open", recorder.updates.get(0)[1]);
        assertEquals(29, recorder.updates.get(1)[0]);
        assertEquals(29, ((Bundle) recorder.updates.get(1)[1]).getInt("type"));

        // Once the observer is removed, a notification leaves its count at 2.
        sdk.removeSDKObserver(recorder);
        sdk.notifySDKObservers(new Object[]{14, "x"});
        assertEquals(2, recorder.updates.size());
    }

    @Test
    public void killAndQuitEndTheProcessesAndUndoTheStart() {
        shadowOf(Looper.getMainLooper()).idle();
        LilithSDK sdk = LilithSDK.getInstance();
        int pid = android.os.Process.myPid();
        // Asks for the kill after 1000 ms. An idle with no time passing must not kill, and
        // advancing the clock by one second must kill.
        sdk.killSDKProcess(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowProcess.wasKilled(pid));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowProcess.wasKilled(pid));

        ShadowProcess.clearKilledProcesses();
        // Two receivers are registered before the quit; quitGameAllProcess unbinds every service
        // connection and unregisters both receivers at once.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        sdk.quitGameAllProcess();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
        // The kill itself comes later: it has happened once the looper has advanced 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(ShadowProcess.wasKilled(pid));
    }
}
