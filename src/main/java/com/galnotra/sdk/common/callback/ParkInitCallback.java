/*
 * The game's callback for the result of LilithSDK.initSDKConfig.
 */
package com.galnotra.sdk.common.callback;

public interface ParkInitCallback {
}
