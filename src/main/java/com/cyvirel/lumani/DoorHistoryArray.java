package com.cyvirel.lumani;

/**
 * Plain holder for one door record. All fields are public and start as null, or 0 for the int and
 * byte fields, until something fills them.
 */
public class DoorHistoryArray
{
    public String name;
    public String displayname;
    public String DIvalue;  //this is for code, not for display
    public String DOvalue;  //this is for code, not for display
    public String description1; //this is for display
    public String description2; //this is for display
    public String deviceid;
    public String devicemac;

    public String Logic;

    public int check;
    public String firealarm;
    public String alarmtimeout;  // in seconds
    public String doorarm;
    public String username;
    public String useraccount;
    public String doorusername;
    public String doorpassword;
    public String dooropentype;  //forced entry, or not
    public String forcedentrytimer;
    public String doortimer;
    public String warntimer;
    public String locktimer;
    public String doordisallow;
    public String doorAllowStartTimeStr; //for display
    public String doorAllowEndTimeStr; //for display
    public String doorcrasharm; // 1 byte: '0' not crash alarm, '1' is crash alarm
    public String pushbutton; // 1 byte: '0' not ignore push button, '1' ignore push button
    public String cardreader; // 1 byte: '0' not ignore card swipe by user, '1' ignore card swipe by user
    public String pirforarming; // 1 byte: '0' not check the PIR, '1' check the PIR before armed (default '1')

    public String weekdaymask;  // string, 1 byte each:  week days mask
    /**
     * These roles are the numbers 0 to 3, not characters, unlike doorlockarmactivate below.
     */
    public byte doorownerrole; // byte: 0, reserved; 1, super user; 2: user; 3: guess role;
    /**
     * Per its comment this holds the character '0' or '1' (byte 48 or 49), so compare it with '1',
     * not 1.
     */
    public byte doorlockarmactivate; // byte: '0', not auto-arm when door is locked; '1' auto-arm when door is locked
    /**
     * Also a character code, so compare it with 'e', 'r' or 's'.
     */
    public byte eventaction; //byte: 'e', send SMS; 'r', read SMS; 's', modify SMS;
    public String eventmessage; // string of 160 bytes, event message string (eventaction is 'e') or regular upper case expression to process incoming event message
    public String doorlockDSSDI; //hex string
    public String doorlockDWDI; //hex string
    public String doorlockLSSDI; //hex string
    public String keepPushDIvalue;

    public byte datatype;
    public byte doorlockkindDI;
}
