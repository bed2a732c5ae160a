/*
 * The SDK's features that an app can switch on, each by its name in the setting lilith_sdk_features
 * (FeatureManager.isEnabled).
 */
package com.galnotra.sdk;

public enum FeatureType {
    TYPE_IS_VIETNAM,
    TYPE_IS_VIETNAM_PB,
    TYPE_SHOW_DIAGNOSE,
    TYPE_HIDE_CANCEL_ACCOUNT,
    TYPE_INFO_SDK_HIDE_LOGO,
    TYPE_INFO_SDK_SHOW_ORI_PROTOCOL,
    TYPE_INFO_SDK_FAR_LIGHT_LOGO
}
