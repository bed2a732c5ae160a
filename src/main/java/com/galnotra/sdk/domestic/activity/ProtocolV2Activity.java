/*
 * The privacy protocol screen of the domestic SDK: the same screen as abroad's.
 */
package com.galnotra.sdk.domestic.activity;

public class ProtocolV2Activity extends com.galnotra.sdk.abroad.activity.ProtocolV2Activity {
}
