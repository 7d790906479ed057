/*
 * Callback contract with one method receiving the old and new name strings.
 */
package com.calrenor.hexin.middleware.listener;

public interface NameChangeListener {
    void onNameChanged(String oldName, String newName);
}
