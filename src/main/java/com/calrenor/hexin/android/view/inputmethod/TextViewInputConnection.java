/*
 * Performs an input connection's editing calls directly on the TextView's Editable, so an in-app
 * keyboard can edit it the way a system input method would. Commits and composing updates both go
 * through replaceText, which replaces the composing region, else the selection, else inserts at
 * the end. Reads clamp to the bounds of the text. With no editable text, edits return false and
 * reads return null. beginBatchEdit, endBatchEdit and performEditorAction call the TextView
 * directly, so they need a non-null textView.
 */
package com.calrenor.hexin.android.view.inputmethod;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputContentInfo;
import android.widget.TextView;

/**
 * 自绘键盘与 TextView 之间的输入连接: 直接修改 TextView 的 Editable
 * (组合文本用系统的 composing span 标记)
 */
public class TextViewInputConnection extends NoOpInputConnection {

    private final TextView textView;

    public TextViewInputConnection(TextView textView) {
        this.textView = textView;
    }

    /**
     * Null when there is no TextView or its text is not editable; callers treat that as "nothing
     * to edit".
     */
    private Editable getEditable() {
        return textView != null ? textView.getEditableText() : null;
    }

    @Override
    public boolean beginBatchEdit() {
        // Must be paired with endBatchEdit; the TextView holds its change handling until the
        // matching end.
        textView.beginBatchEdit();
        return true;
    }

    @Override
    public boolean endBatchEdit() {
        textView.endBatchEdit();
        return true;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        Editable content = getEditable();
        if (content == null) {
            return false;
        }
        replaceText(content, text, newCursorPosition, false);
        return true;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        Editable content = getEditable();
        if (content == null) {
            return false;
        }
        replaceText(content, text, newCursorPosition, true);
        return true;
    }

    @Override
    public boolean finishComposingText() {
        Editable content = getEditable();
        if (content != null) {
            // The composing text stays in place as plain text; only its spans are removed.
            BaseInputConnection.removeComposingSpans(content);
        }
        return true;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        Editable content = getEditable();
        if (content == null) {
            return false;
        }
        int a = Selection.getSelectionStart(content);
        int b = Selection.getSelectionEnd(content);
        // Puts the selection in order so that a is the lower end, whichever way it was made.
        if (a > b) {
            int tmp = a;
            a = b;
            b = tmp;
        }
        // With no selection, both ends go to the end of the text.
        if (a < 0) {
            a = b = content.length();
        }
        // Text after the cursor is deleted first, so index a stays valid for the second delete.
        // With "abcdef", the cursor at 3, before 2 and after 1: "abcef" first, then "aef".
        int end = Math.min(content.length(), b + afterLength);
        if (end > b) {
            content.delete(b, end);
        }
        int start = Math.max(0, a - beforeLength);
        if (start < a) {
            content.delete(start, a);
        }
        return true;
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        // The counts are passed on unchanged and used as char counts.
        return deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public int getCursorCapsMode(int reqModes) {
        Editable content = getEditable();
        if (content == null) {
            return 0;
        }
        int start = Selection.getSelectionStart(content);
        // With no selection, no caps mode is reported.
        return start < 0 ? 0 : TextUtils.getCapsMode(content, start, reqModes);
    }

    @Override
    public CharSequence getTextBeforeCursor(int n, int flags) {
        Editable content = getEditable();
        if (content == null) {
            return null;
        }
        // Reads back from the lower end of the selection. With "hello", the cursor at 4 and n =
        // 10, the start clamps to 0 and "hell" is returned.
        int a = Math.min(Selection.getSelectionStart(content), Selection.getSelectionEnd(content));
        if (a < 0) {
            return "";
        }
        return content.subSequence(Math.max(0, a - n), a);
    }

    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {
        Editable content = getEditable();
        if (content == null) {
            return null;
        }
        // Reads forward from the upper end of the selection, clamped to the text length.
        int b = Math.max(Selection.getSelectionStart(content), Selection.getSelectionEnd(content));
        if (b < 0) {
            return "";
        }
        return content.subSequence(b, Math.min(content.length(), b + n));
    }

    @Override
    public CharSequence getSelectedText(int flags) {
        Editable content = getEditable();
        if (content == null) {
            return null;
        }
        int a = Selection.getSelectionStart(content);
        int b = Selection.getSelectionEnd(content);
        // An empty or missing selection gives null, not an empty string.
        if (a == b || a < 0 || b < 0) {
            return null;
        }
        return content.subSequence(Math.min(a, b), Math.max(a, b));
    }

    @Override
    public boolean setSelection(int start, int end) {
        Editable content = getEditable();
        // Each index must lie within 0..length; start may be greater than end.
        if (content == null || start < 0 || end < 0 || start > content.length() || end > content.length()) {
            return false;
        }
        Selection.setSelection(content, start, end);
        return true;
    }

    @Override
    public boolean performEditorAction(int actionCode) {
        // The action code is handed to the TextView's own editor action handling.
        textView.onEditorAction(actionCode);
        return true;
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public void closeConnection() {
        // Closing keeps the text and only ends composing.
        finishComposingText();
    }

    @Override
    public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        return false;
    }

    /**
     * 用 text 替换组合文本 (没有时替换选中部分), composing 为 true 时把新文本标为组合文本.
     * newCursorPosition 同 InputConnection.commitText: 大于 0 相对新文本末尾, 否则相对开头
     */
    private void replaceText(Editable content, CharSequence text, int newCursorPosition, boolean composing) {
        // A null text is treated as empty, so it deletes the target region.
        if (text == null) {
            text = "";
        }
        // An existing composing region is replaced in preference to the selection.
        int a = BaseInputConnection.getComposingSpanStart(content);
        int b = BaseInputConnection.getComposingSpanEnd(content);
        if (a < 0 || b < 0) {
            a = Selection.getSelectionStart(content);
            b = Selection.getSelectionEnd(content);
            if (a < 0 || b < 0) {
                a = b = content.length();
            }
        }
        if (a > b) {
            int tmp = a;
            a = b;
            b = tmp;
        }
        // Old spans are removed before inserting, so only the new text can be marked composing.
        BaseInputConnection.removeComposingSpans(content);
        if (composing) {
            // The spans are set on a builder holding the new text, which then replaces the text
            // that is inserted.
            Spannable sp = new SpannableStringBuilder(text);
            BaseInputConnection.setComposingSpans(sp);
            text = sp;
        }
        int lengthBefore = content.length();
        content.replace(a, b, text);
        // 输入过滤器可能改变插入长度, 按实际插入量定位光标
        int inserted = content.length() - lengthBefore + (b - a);
        // With a = 2 and inserted = 2: position 1 puts the cursor at 4, right after the new text;
        // position 0 puts it at 2, before the new text; -1 puts it at 1.
        int cursor = newCursorPosition > 0 ? a + inserted + newCursorPosition - 1 : a + newCursorPosition;
        // Clamped so that a large or negative position never points outside the text.
        cursor = Math.max(0, Math.min(cursor, content.length()));
        Selection.setSelection(content, cursor);
    }
}
