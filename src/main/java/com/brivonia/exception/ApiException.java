package com.brivonia.exception;

/**
 * A failed API call: a transport or parse failure, or a server error code.
 */
public class ApiException extends Exception {

    private int code;

    public ApiException(String message) {
        super(message);
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    /** The server's error code, or 0 when the failure did not come with one. */
    public int getCode() {
        return code;
    }
}
