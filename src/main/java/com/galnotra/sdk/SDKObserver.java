/*
 * The game's observer of SDK events (LilithSDK.addSDKObserver).
 */
package com.galnotra.sdk;

public abstract class SDKObserver extends UpdateListener {
}
