// Stand-in for the HiFlying smart-link SDK's SmartLinkedModule: the vendor jar is not available
// here. It is a Wi-Fi module that answered a smart-link run: its MAC and IP address.
package com.hiflying.smartlink;

public class SmartLinkedModule {

    private final String mac;
    private final String moduleIP;

    public SmartLinkedModule(String mac, String moduleIP) {
        this.mac = mac;
        this.moduleIP = moduleIP;
    }

    public String getMac() {
        return mac;
    }

    public String getModuleIP() {
        return moduleIP;
    }
}
