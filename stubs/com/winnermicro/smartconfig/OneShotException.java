// Stand-in for the Wi-Fi provisioning SDK's error (com.winnermicro.smartconfig.OneShotException): the
// network does not allow one-shot provisioning.
package com.winnermicro.smartconfig;

public class OneShotException extends Exception {
    public OneShotException(String message) {
        super(message);
    }
}
