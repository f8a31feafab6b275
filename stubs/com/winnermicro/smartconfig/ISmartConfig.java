// Stand-in for the Wi-Fi provisioning SDK's sender (com.winnermicro.smartconfig.ISmartConfig).
package com.winnermicro.smartconfig;

public interface ISmartConfig {
    /** Sends the Wi-Fi password once more; false when no device takes it. */
    boolean startConfig(String password) throws OneShotException;

    void stopConfig();
}
