/*
 * What the SDK server says about the logged-in account.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
}
