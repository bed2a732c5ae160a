/*
 * The game's listener of the customer-service page.
 */
package com.galnotra.sdk;

public interface CustomerServiceListener {
}
