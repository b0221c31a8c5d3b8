// Stand-in for the Sohu Changyan comment SDK's CyanException: the error a comment request ends with.
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {

    public CyanException(String message) {
        super(message);
    }
}
