// Stand-in for the HiFlying smart-link SDK's OnSmartLinkListener: the vendor jar is not available
// here. The linker calls it from its own thread: onLinked for each module that answered, then
// onCompleted; or onTimeOut when none answered in time.
package com.hiflying.smartlink;

public interface OnSmartLinkListener {
    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
