package com.cyvirel.goodcommlibrary;

/**
 * The library's log calls, passed on to android.util.Log. Return values are those of
 * android.util.Log (the number of bytes written).
 */
public final class Log {

    private Log() {
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }
}
