/*
 * Holds one log message text together with an int flag.
 */
package com.cyvirel.lumani;

/**
 * Log訊息的資料結構
 */
public class LogmessageArray {
    public String message;
    int flag;
}
