/*
 * An abstract InputConnection whose implemented methods all refuse the request: each boolean
 * method returns false, getCursorCapsMode returns 0 and getExtractedText returns null. Subclasses
 * must supply the remaining InputConnection methods and may override any of these.
 */
package com.calrenor.hexin.android.view.inputmethod;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

public abstract class NoOpInputConnection implements InputConnection {

    @Override
    public boolean clearMetaKeyStates(int arg0) {
        return false;
    }

    @Override
    public boolean commitCompletion(CompletionInfo arg0) {
        return false;
    }

    @Override
    public boolean commitCorrection(CorrectionInfo arg0) {
        return false;
    }

    @Override
    public boolean finishComposingText() {
        return false;
    }

    @Override
    public int getCursorCapsMode(int arg0) {
        // 0 reports that no capitalization mode applies at the cursor.
        return 0;
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest arg0, int arg1) {
        // Null tells the caller that no extracted text is available.
        return null;
    }

    @Override
    public boolean performContextMenuAction(int arg0) {
        return false;
    }

    @Override
    public boolean performEditorAction(int arg0) {
        return false;
    }

    @Override
    public boolean performPrivateCommand(String arg0, Bundle arg1) {
        return false;
    }

    @Override
    public boolean reportFullscreenMode(boolean arg0) {
        return false;
    }

    @Override
    public boolean requestCursorUpdates(int cursorUpdateMode) {
        // False reports that cursor updates are not supported, so no updates will be sent.
        return false;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent arg0) {
        // False reports that the key event was not delivered; nothing is forwarded to an editor.
        return false;
    }

    @Override
    public boolean setComposingRegion(int arg0, int arg1) {
        return false;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        return false;
    }

}
