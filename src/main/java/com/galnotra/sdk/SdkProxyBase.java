/*
 * The base of the SDK's proxies (LilithSDKProxy): modules that follow the SDK's activity hooks and
 * answer its proxy calls for the AbstractLilithSDK that setCaller gives them.
 */
package com.galnotra.sdk;

public abstract class SdkProxyBase {
}
