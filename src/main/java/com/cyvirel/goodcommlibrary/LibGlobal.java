package com.cyvirel.goodcommlibrary;

import com.cyvirel.lumani.R;

/**
 * Names and resource ids the library's push services need from the app: the notification icon,
 * the main activity's class name suffix, the class names put in the "class" extra of notification
 * intents, and the two call ring sounds.
 */
public class LibGlobal {

    /** Small icon of every notification. */
    public static int getDrawableIcon() {
        return R.drawable.lumaware;
    }

    /** Appended to the package name to name the activity notifications open. */
    public static String getMainActivityStr() {
        return ".MainActivity";
    }

    /** "class" extra of IM and PUSH notifications. */
    public static String getChatclassNameStr() {
        return "Chat.class";
    }

    /** "class" extra of CALL notifications. */
    public static String getRingclassNameStr() {
        return "RingAnswer.class";
    }

    /** "class" extra of DISC notifications: no screen to open, the message is only shown. */
    public static String getNothingclassNameStr() {
        return "Nothing.class";
    }

    /** Long call ring, played when no screen of the app is running. */
    public static int getRawRing10() {
        return R.raw.ring10;
    }

    /** Short call ring, played when a screen of the app is running. */
    public static int getShortring() {
        return R.raw.shortring;
    }
}
