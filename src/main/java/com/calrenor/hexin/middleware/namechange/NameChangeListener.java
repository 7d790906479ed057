/*
 * Callback that receives a name's old and new values when it changes.
 */
package com.calrenor.hexin.middleware.namechange;

/**
 * 名称改变回调
 */
public interface NameChangeListener {

    void onNameChanged(String oldName, String newName);
}
