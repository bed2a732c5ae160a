/*
 * A customer-service module that LilithSDK loads by class name when the app has one.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.base.model.RoleInfo;

import java.util.Locale;

public interface CustomerServiceProxy extends CustomerServiceInterface {

    void setCaller(AbstractLilithSDK caller);

    void initialize(Context context);

    void release();

    void updateRoleInfo(RoleInfo roleInfo);

    void updateLocale(Locale locale);
}
