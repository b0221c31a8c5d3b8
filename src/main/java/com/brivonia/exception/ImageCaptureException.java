package com.brivonia.exception;

/**
 * Taking or picking a picture failed; the message is shown to the user.
 */
public class ImageCaptureException extends Exception {

    public ImageCaptureException(String message) {
        super(message);
    }
}
