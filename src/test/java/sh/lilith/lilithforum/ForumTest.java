/*
 * Checks that ForumCallbackDispatcher's four events reach the callback set on ForumManager as
 * types 1 to 4, each with data "{}", in order. Only types 1, 2 and 4 are also passed on to the
 * engine through notifyNative; forum open, type 3, is not.
 */
package sh.lilith.lilithforum;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import host.Engine;

@RunWith(host.AppRunner.class)
public class ForumTest {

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
    }
}
