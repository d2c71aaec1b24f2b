/*
 * Plain data holder with package-private int state fields and device id, MAC and group name
 * strings, with no methods.
 */
package com.cyvirel.lumani;

public class ConstantLightArray {
    int constLightState;
    int expectedConstLightLux;
    int doingcurrentAction;
    int doingContantLightWait;
    int doingContantLightWaitTimerCount ;
    int constLightDirection;
    int previousLux  ;
    int changeLuxCount;
    int previousDimmingLevel;
    String deviceid, devicemac ;
    String groupname ;


}
