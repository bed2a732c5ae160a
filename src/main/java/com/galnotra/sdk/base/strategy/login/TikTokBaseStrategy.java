/*
 * The TikTok login module, which LilithSDK loads by class name when the app has one.
 */
package com.galnotra.sdk.base.strategy.login;

public abstract class TikTokBaseStrategy {

    public abstract void init();
}
