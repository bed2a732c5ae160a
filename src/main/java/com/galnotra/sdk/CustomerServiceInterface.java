/*
 * The customer-service calls of the SDK.
 */
package com.galnotra.sdk;

public interface CustomerServiceInterface {

    void setUpCustomerService(String url, CustomerServiceListener listener);

    void showCustomerServicePage(String url);

    void setCustomerServiceDebug(boolean debug);
}
