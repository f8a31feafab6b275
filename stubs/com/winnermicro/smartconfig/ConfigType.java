// Stand-in for the Wi-Fi provisioning SDK's transport choice (com.winnermicro.smartconfig.ConfigType).
package com.winnermicro.smartconfig;

public enum ConfigType {
    UDP
}
