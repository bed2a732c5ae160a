/*
 * The game role that the game reports for the logged-in account.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

public class RoleInfo implements Serializable {
}
