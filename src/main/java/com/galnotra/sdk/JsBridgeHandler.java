/*
 * What a page asks for with a jsbridge:// URL (JsBridgeRegistry): the action that handle runs.
 */
package com.galnotra.sdk;

public class JsBridgeHandler {

    public String url;
    public Runnable action;

    public void handle() {
        if (action != null) {
            action.run();
        }
    }
}
