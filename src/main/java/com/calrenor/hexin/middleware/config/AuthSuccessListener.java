/*
 * Callback contract with one method receiving a boolean userChange flag.
 */
package com.calrenor.hexin.middleware.config;

public interface AuthSuccessListener {
    void onAuthSuccess(boolean userChange);
}
