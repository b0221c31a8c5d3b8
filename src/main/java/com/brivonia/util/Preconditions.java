/*
 * Throws NullPointerException with the given message for null and otherwise returns the argument.
 */
package com.brivonia.util;

public final class Preconditions {
    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) throw new NullPointerException(message);
        return obj;
    }
}
