// Stand-in for the HiFlying smart-link SDK's ISmartLinker: the vendor jar is not available here.
// A linker sends the Wi-Fi credentials to a module being configured and reports the module that
// answers (see v7.MulticastSmartLinker).
package com.hiflying.smartlink;

import android.content.Context;

public interface ISmartLinker {

    void setOnSmartLinkListener(OnSmartLinkListener listener);

    /** Starts a run; the password comes before the SSID. */
    void start(Context context, String password, String... ssid) throws Exception;

    void stop();
}
