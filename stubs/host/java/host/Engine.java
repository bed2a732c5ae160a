/*
 * What reached the game engine's native side (the stand-in library stubs/native/engine.c, which
 * the app's main process loads as the engine does): each native call with its arguments.
 */
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Engine {

    private Engine() {
    }

    /** The calls since the last take, oldest first, each as one string (see engine.c). */
    static native String[] take();

    /**
     * The calls since the last look, up to one of function (waiting for it up to 10 s), each as
     * function, connection name, arguments.
     */
    public static List<List<String>> until(String function) throws InterruptedException {
        List<List<String>> calls = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        while (calls.isEmpty() || !calls.get(calls.size() - 1).get(0).equals(function)) {
            if (System.currentTimeMillis() > end) {
                break;
            }
            Thread.sleep(10);
            for (String call : take()) {
                calls.add(Arrays.asList(call.split("\u001f", -1)));
            }
        }
        return calls;
    }
}
