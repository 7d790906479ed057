/*
 * Throws NullPointerException on null, else returns the argument for inline assignment.
 */
package com.evtanix.biometric.util;

public final class Preconditions {

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
