package com.galnotra.sdk;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import host.AppHost;
import standin.SdkServer;

/** The game's observer in a test: the last update of each id (a broadcast's id is its type). */
public class GameObserver extends SDKObserver {

    public final Map<Integer, Object[]> last = new ConcurrentHashMap<>();

    /** Starts the stand-in server, observes the game's LilithSDK and waits until it is connected. */
    public static GameObserver connect() throws Exception {
        SdkServer.start();
        GameObserver observer = new GameObserver();
        LilithSDK.getInstance().addSDKObserver(observer);
        AppHost.idleUntil(() -> LilithSDK.getInstance().getRemoteService() != null);
        return observer;
    }

    @Override
    public void onUpdate(int id, Object[] data) {
        last.put(id, data);
    }

    public Object[] awaitUpdate(int id) throws InterruptedException {
        AppHost.idleUntil(() -> last.containsKey(id));
        return last.remove(id);
    }

    /** The broadcast of type that has come, or null. */
    public Bundle take(int type) {
        Object[] data = last.remove(type);
        return data == null ? null : (Bundle) data[0];
    }

    /** The next broadcast of type, once it has come. */
    public Bundle await(int type) throws InterruptedException {
        return (Bundle) awaitUpdate(type)[0];
    }
}
