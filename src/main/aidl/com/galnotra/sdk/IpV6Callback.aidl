// Answer of RemoteService.getIpV6: the device's IPv6 address, empty when it has none.
package com.galnotra.sdk;

interface IpV6Callback {
    void onIpV6(String ipV6);
}
