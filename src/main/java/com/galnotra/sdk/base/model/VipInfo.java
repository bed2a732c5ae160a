/*
 * The VIP state of the logged-in account that its VIP page reports: how many of its gift bags it
 * has not received yet.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

public class VipInfo implements Serializable {

    private final int unReceiveGiftBag;

    public VipInfo(int unReceiveGiftBag) {
        this.unReceiveGiftBag = unReceiveGiftBag;
    }

    public int getUnReceiveGiftBag() {
        return unReceiveGiftBag;
    }
}
