package sh.lilith.lilithforum;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import host.AppHost;
import host.Engine;
import sh.lilith.lilithforum.compat.OptionalCompatManager;
import sh.lilith.lilithforum.jni.JniBridge;

@RunWith(host.AppRunner.class)
public class ForumTest {

    /** In the SDK process, which does not run the engine: is the engine's library there? */
    public static class NativeSide implements Function<Object[], Object> {
        @Override
        public Object apply(Object[] args) {
            try {
                JniBridge.notifyNative(1, "{}");
                return "loaded";
            } catch (UnsatisfiedLinkError e) {
                return "absent";
            }
        }
    }

    @Test
    public void forumEventsReachTheCallbackAndTheEngine() throws Exception {
        List<String> heard = new ArrayList<>();
        ForumManager.getInstance().setCallback((type, data) -> heard.add(type + " " + data));
        ForumCallbackDispatcher forum = ForumCallbackDispatcher.getInstance();
        forum.onRedPointShow();
        forum.onRedPointDismiss();
        forum.onForumOpen();
        forum.onForumClosed();

        assertEquals(asList("1 {}", "2 {}", "3 {}", "4 {}"), heard);
        assertEquals(asList(asList("notifyNative", "", "1", "{}"), asList("notifyNative", "", "2", "{}"),
                asList("notifyNative", "", "4", "{}")), Engine.until("notifyNative"));
        assertEquals("absent", AppHost.get().inSdkProcess(NativeSide.class));
    }

    @Test
    public void forumFindsTheGamesDefaultOrientation() {
        assertEquals(0, OptionalCompatManager.getOrientationCompat().getDefaultOrientation());
    }
}
