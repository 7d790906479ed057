/*
 * Opens hidden functions from a text box: when its text stays equal to the key "HEXIN" for 500 ms,
 * a list dialog of function items appears, and its first item shows an app information dialog. The
 * text watcher stores each edit in searchText and posts a delayed message carrying a snapshot of
 * that text. The handler acts only if the snapshot still matches searchText, so only the text left
 * after the last pause counts. A match goes through handleSpecialKey and manageSpecilKey, which
 * posts a second message that opens the dialog. The ComponentContainer callbacks do nothing here.
 */
package com.calrenor.hexin.android.component;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.TitleStruct;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;

/** 一些隐藏的功能，如输入指定字符串，弹出功能对话框 */
public class HexinHideFunctionLayout extends LinearLayout implements ComponentContainer {
    /**
     * Public and not final, so other code may change the trigger text; isSpecialKey and
     * manageSpecilKey both read it each time they are called.
     */
    public static String SHOW_APP_INFO_KEY2 = "HEXIN";
    /**
     * Message code for opening the function dialog, kept apart from code 1, which the text watcher
     * uses for the delayed key check.
     */
    public static final int HANDLE_SHOW_APPINFO = 2;
    /**
     * Latest text of the edit box, written by the watcher and compared by the handler to drop
     * delayed messages for older text.
     */
    private String searchText;
    public HexinHideFunctionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs here because the edit box is a child view, and findViewById can find it only after
        // inflation.
        initSearchBox();
        this.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_global_bg));
    }
    private void initSearchBox()
    {
        // If the layout has no function_editview, no watcher is added and the hidden dialog can't
        // be opened.
        EditText stockEditText = (EditText) findViewById(R.id.function_editview);
        if (stockEditText != null) {
            stockEditText.setFocusable(true);
            stockEditText.setFocusableInTouchMode(true);
            stockEditText.setTextColor(ThemeManager.getColor(getContext(), R.color.lj_text_dark_color));
            stockEditText.setHintTextColor(ThemeManager.getColor(getContext(), R.color.lj_hint_color));
            stockEditText.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_stocksearch_background));
            // 此处延迟500ms再调用，给用户输入查询串留一点点时间
            stockEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    searchText = s.toString();
                    // Every edit cancels the pending check, so the 500 ms wait restarts; typing H,
                    // E, X, I, N quickly leaves only the message for "HEXIN".
                    messageHandler.removeMessages(1);
                    // Empty text cancels any pending check and schedules none.
                    if (0 < searchText.length()) {
                        // 此处延迟500ms再调用，给用户输入查询串留一点点时间
                        Message msg = new Message();
                        msg.what = 1;
                        // The snapshot lets the handler tell whether the text changed after this
                        // message was posted.
                        msg.obj = searchText;
                        messageHandler.sendMessageDelayed(msg, 500);
                    }
                }
            });
        }
    }
    @Override
    public boolean getBottomVisiable() {
        return false;
    }
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // Fires only when the text hasn't changed since posting; equals compares the
                    // string content with the Object in obj.
                    if (null != searchText && searchText.equals(message.obj)) {
                        handleSpecialKey(searchText);
                    }
                    return;
                case HANDLE_SHOW_APPINFO:
                    showFunctionDialog();
                    break;
            }
        }
    };
    private void handleSpecialKey(String key) {
        if (isSpecialKey(key)) {
            manageSpecilKey(key);
        }
    }
    /**
     * Exact, case-sensitive match: "hexin" and null both return false.
     */
    public boolean isSpecialKey(String input) {
        if (null != input) {
            if (input.equals(SHOW_APP_INFO_KEY2))
            {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    /**
     * When called directly the match ignores case; null or empty input does nothing. It posts a
     * message instead of showing the dialog, so the dialog opens on a later handler turn.
     */
    public void manageSpecilKey(String input) {
        if (null == input || input.length() < 1) {
            return;
        }
        if (input.equalsIgnoreCase(SHOW_APP_INFO_KEY2)) {
            messageHandler.sendEmptyMessage(HANDLE_SHOW_APPINFO);// 发送显示对话框消息
        }
    }
    private void showFunctionDialog() {
        Context context = getContext();
        // Item titles come from the string array lj_function_items, and only index 0 has an
        // action.
        new AlertDialog.Builder(context)
                .setTitle("Function Items")
                .setItems(context.getResources().getStringArray(R.array.lj_function_items),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:// 0 显示应用信息
                                        showAppInfoDialog();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
    }
    private void showAppInfoDialog() {
        // Shown only while the main activity is not finished, and built on the UI manager's
        // activity rather than on this view's context.
        if (!HexinUtils.isHexinActivityFinished()) {
            String aboutInfo = MiddlewareProxy.getQAInfo();
            AlertDialog.Builder dialog = new AlertDialog.Builder(MiddlewareProxy.getUiManager().getActivity());
            dialog.setTitle(R.string.lj_app_info_title);
            dialog.setMessage(aboutInfo);
            // With a null listener the OK button only dismisses the dialog.
            dialog.setPositiveButton(R.string.lj_button_ok, null);
            dialog.create().show();
        }
    }
    @Override
    public TitleStruct getTitleStruct() {
        return null;
    }
    @Override
    public void onComponentContainerForeground() {
    }
    @Override
    public void onComponentContainerBackground() {
    }
    @Override
    public void onComponentContainerRemove() {
    }
    /**
     * Returning false leaves the menu item unhandled here.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }
}
