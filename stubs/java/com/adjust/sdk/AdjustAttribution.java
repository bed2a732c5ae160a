/*
 * Stand-in for Adjust's attribution (com.adjust.sdk.AdjustAttribution, not served).
 */
package com.adjust.sdk;

public class AdjustAttribution {

    public String adid;
}
