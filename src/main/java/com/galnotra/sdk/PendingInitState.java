/*
 * The init bundle, locale and orientation that LilithSDK was given before its service connected.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import java.util.Locale;

public class PendingInitState {

    public boolean hasBundle;
    public Bundle bundle;
    public boolean hasLocale;
    public Locale locale;
    public boolean hasOrientation;
    public int orientation = -1;

    public void set(boolean has, Bundle bundle) {
        this.hasBundle = has;
        this.bundle = bundle;
    }

    public void set(boolean has, Locale locale) {
        this.hasLocale = has;
        this.locale = locale;
    }

    public void set(boolean has, int orientation) {
        this.hasOrientation = has;
        this.orientation = orientation;
    }
}
