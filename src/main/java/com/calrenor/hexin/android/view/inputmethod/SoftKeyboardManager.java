/*
 * Drives one in-app keyboard panel for a set of registered EditText fields, in place of the system
 * input method. addTarget stores a field, suppresses the system soft keyboard for it and installs
 * shared click, focus, key and touch listeners. A click or a focus gain then calls
 * showKeyboardFor, which attaches the panel to that field and switches to the keyboard index
 * stored with it. Events from the panel and from the fields are passed on to a single
 * InputEventListener when one is set. release hides the panel, unhooks the fields and destroys the
 * panel.
 */
package com.calrenor.hexin.android.view.inputmethod;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SoftKeyboardManager {

    /**
     * Created with mode 7 in the constructor, rebuilt lazily by showKeyboardFor if it is null, and
     * destroyed and set to null by release.
     */
    private SoftKeyboard panel;

    /**
     * Holds each registered target once, with no null entries, since addTarget rejects both.
     * release sets it to null, after which addTarget ignores new targets and findTarget returns
     * null.
     */
    private List<EditorTarget> targets;

    /**
     * Passed to the panel when it is first shown. It is told of the detach and the attach when the
     * shown panel moves from one field to another.
     */
    private SoftKeyboard.ViewLifecycleListener panelListener;

    private InputEventListener inputListener;

    private Context context;

    private View.OnClickListener clickListener;

    private View.OnFocusChangeListener focusListener;

    private View.OnTouchListener touchListener;

    private View.OnKeyListener keyListener;

    private SoftKeyboard.ViewClickListener itemClickListener;

    private SoftKeyboard.KeyCallback selectListener;

    private SoftKeyboard.ModeChangeListener actionListener;

    private SoftKeyboard.KeyEventListener valueListener;

    /**
     * The panel is created before initListeners because that method ends by registering the panel
     * callbacks on it.
     */
    public SoftKeyboardManager(Context ctx) {
        this.context = ctx;
        this.targets = new ArrayList<>(10);
        this.panel = new SoftKeyboard(ctx, 7);
        initListeners();
    }

    private void initListeners() {

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view instanceof EditText) {
                    if (inputListener != null) {
                        inputListener.onEditorClick(view);
                    }
                    showKeyboardFor(view);
                }
            }
        };

        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (view instanceof EditText) {
                    if (inputListener != null) {
                        inputListener.onEditorFocusChanged(view, focus);
                    }
                    if (focus) {
                        showKeyboardFor(view);
                    }
                }
            }
        };

        keyListener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back key-down while the panel is shown is consumed here, by hiding the
                // panel. Every other event, including the back key-up that follows, goes to the
                // input listener, and with none set the result is false.
                if (v instanceof EditText && event != null) {
                    boolean handled = false;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            handled = hideIfShowing();
                        }
                    }
                    if (!handled && inputListener != null) {
                        return inputListener.onEditorKey(v, keyCode, event);
                    } else {
                        return handled;
                    }
                }
                return false;
            }
        };

        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view instanceof EditText) {
                    EditText editText = (EditText) view;
                    // Runs for every touch action, putting the cursor after the last character
                    // before the field handles the touch.
                    editText.setSelection(editText.getText().length());
                    // On API 14 only, the system keyboard is hidden again on finger-up, matching
                    // disableSoftInput, which at that level hides the keyboard rather than
                    // disabling it through reflection.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP
                            && Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    if (inputListener != null) {
                        return inputListener.onEditorTouch(view, motionEvent);
                    }
                }
                return false;
            }
        };

        selectListener = new SoftKeyboard.KeyCallback() {
            @Override
            public void onKeyDispatch(int keyCode, View activeView, int[] keyCodes) {
                if (inputListener != null) {
                    inputListener.onItemsSelected(keyCode, activeView, keyCodes);
                }
            }
        };

        itemClickListener = new SoftKeyboard.ViewClickListener() {
            @Override
            public void onViewClick(int keyCode, View activeView) {
                if (inputListener != null) {
                    inputListener.onItemChanged(keyCode, activeView);
                }
            }
        };

        valueListener = new SoftKeyboard.KeyEventListener() {
            @Override
            public void onKeyEvent(int keyCode, View activeView, int repeatTimes) {
                if (inputListener != null) {
                    inputListener.onItemValueChanged(keyCode, activeView, repeatTimes);
                }
            }
        };

        actionListener = new SoftKeyboard.ModeChangeListener() {
            @Override
            public void onModeChanged(int oldMode, int newMode, View activeView) {
                // Only a switch to mode 6 with a registered active field matters; the panel's
                // shifted state is then copied from that field's active flag.
                if (activeView != null && newMode == 6) {
                    if (panel != null) {
                        EditorTarget target = findTarget(activeView);
                        if (target != null) {
                            panel.setShifted(target.isActive());
                        }
                    }
                }
            }
        };

        attachPanelListeners();
    }

    /**
     * Ignores null and already registered targets; contains relies on equals, which EditorTarget
     * does not override. Each set call replaces any click, focus, key or touch listener the field
     * already had.
     */
    public void addTarget(EditorTarget target) {
        if (target == null) {
            return;
        }
        if (this.targets != null && !this.targets.contains(target)) {
            this.targets.add(target);
            EditText text = target.getEditText();
            disableSoftInput(text);
            if (text != null) {
                if (clickListener != null) {
                    text.setOnClickListener(clickListener);
                }
                if (focusListener != null) {
                    text.setOnFocusChangeListener(focusListener);
                }
                if (keyListener != null) {
                    text.setOnKeyListener(keyListener);
                }
                if (touchListener != null) {
                    text.setOnTouchListener(touchListener);
                }
            }
        }
    }

    /**
     * Chooses by API level. At 15 it calls setSoftInputShownOnFocus(false) through reflection,
     * above 15 it calls setShowSoftInputOnFocus(false) the same way, below 14 it sets the raw
     * input type to TYPE_NULL, and at 14 it hides any shown system keyboard. Any exception is
     * logged with its message and swallowed.
     */
    private void disableSoftInput(View edit) {
        if (edit instanceof EditText) {
            try {
                if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    Method m = edit.getClass().getMethod("setSoftInputShownOnFocus", boolean.class);
                    m.setAccessible(true);
                    m.invoke(edit, false);
                } else if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    Method m = edit.getClass().getMethod("setShowSoftInputOnFocus", boolean.class);
                    m.setAccessible(true);
                    m.invoke(edit, false);
                }
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    ((EditText) edit).setRawInputType(InputType.TYPE_NULL);
                } else if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    InputMethodManager inputService = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputService.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                Logger.log("AM_LOG", "" + e.getMessage());
            }
        }
    }

    protected void hideSoftInput(View edit) {
        if (edit != null) {
            InputMethodManager inputService = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputService.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void attachPanelListeners() {
        if (panel != null) {
            if (itemClickListener != null) {
                panel.setClickListener(itemClickListener);
            }
            if (selectListener != null) {
                panel.setKeyCallback(selectListener);
            }
            if (actionListener != null) {
                panel.setModeChangeListener(actionListener);
            }
            if (valueListener != null) {
                panel.setKeyEventListener(valueListener);
            }
        }
    }

    public void setPanelListener(SoftKeyboard.ViewLifecycleListener listener) {
        this.panelListener = listener;
    }

    public void setInputListener(InputEventListener listener) {
        this.inputListener = listener;
    }

    /**
     * A null provider is ignored, so this cannot clear the panel's header filter; release does
     * that.
     */
    public void setOffsetProvider(ScrollOffsetProvider provider) {
        if (provider != null) {
            panel.setHeaderFilter(provider);
        }
    }

    /**
     * Returns how far content should scroll so the bottom of active stays above the panel. The
     * result is capped by the room above parent and is zero when no scroll is needed. The panel
     * height is taken as four key heights plus 10. Example: a key height of 100 gives 410, and on
     * a 1920 pixel screen the limit is 1510. A field ending at 1700 gives 1700 - 1920 + 410 = 190,
     * cut to 120 if only 120 is available above parent. A field ending at 1500 gives 0.
     */
    public int computeScrollOffset(View active, View parent) {
        int offset = 0;
        int[] location = new int[2];
        active.getLocationOnScreen(location);
        int bottom = location[1] + active.getHeight();
        int keyHeight = context.getResources().getDimensionPixelSize(R.dimen.lj_key_height) * 4 + 10;
        int windowHeight = context.getResources().getDisplayMetrics().heightPixels;
        // When HexinUtils reports the extra bottom bar, its height is removed from the usable
        // screen height first.
        if (HexinUtils.hasMeizuSmartBar()) {
            windowHeight -= HexinUtils.getMeizuSmartBarHeight(context);
        }
        int delta = windowHeight - keyHeight;
        if (bottom > delta) {
            offset = bottom - windowHeight + keyHeight;
            int available = getAvailableHeightAbove(parent);
            if (offset > available) {//键盘要占太多高度，超过上部可用空间，必须滚动
                offset = available;//最多也就可以滚动editText距离状态栏上边那么多高度
            }
        }
        return offset;
    }

    /**
     * The room above is the container's visible top minus the title bar height plus 5 and minus
     * the status bar height. A container whose visible top lies above the screen edge gets 0.
     */
    private int getAvailableHeightAbove(View container) {
        Rect rect = new Rect();
        container.getGlobalVisibleRect(rect);
        int titleHeight = context.getResources().getDimensionPixelSize(R.dimen.lj_titlebar_height) + 5;
        if (rect.top < 0) {
            return 0;
        } else {
            return rect.top - titleHeight - HexinUtils.getStatusBarHeight(context);
        }
    }

    /**
     * Does nothing for views that are not registered EditText fields, or when the panel is already
     * shown on this same field. If the panel is hidden, has no field yet, or already belongs to
     * this field, it is attached, switched to the target's index and shown. If it is shown on
     * another field, it is moved without being shown again, and the panel listener gets a detach
     * for the old field and an attach for the new one.
     */
    public void showKeyboardFor(View active) {
        // The system keyboard is hidden first, even when the view turns out not to be a registered
        // field.
        hideSoftInput(active);
        if (panel == null) {
            panel = new SoftKeyboard(context, 7);
        }
        if (active instanceof EditText) {
            EditorTarget target = findTarget((EditText) active);
            if (target != null) {
                View oldActive = panel.getTargetView();
                if (oldActive == active && panel.isInputAreaShown()) {
                    return;
                }
                // Long press follows the target's enabled flag and is set on every show or move.
                panel.setLongPressEnabled(target.isEnabled());
                if (oldActive == null || oldActive == active || !panel.isInputAreaShown()) {
                    panel.attachTo(active);
                    panel.switchKeyboard(target.getIndex());
                    panel.showKeyboardFor(true, context, getPanelListener());
                } else {
                    if (panelListener != null) {
                        // The old keyboard index is read here, before switchKeyboard replaces
                        // it.
                        panelListener.onViewDetached(panel.getKeyboardType(), oldActive);
                    }
                    panel.attachTo(active);
                    panel.switchKeyboard(target.getIndex());
                    if (panelListener != null) {
                        panelListener.onViewAttached(target.getIndex(), target.getEditText());
                    }
                }
            }
        }
    }

    public boolean hasAllListeners() {
        return clickListener != null && focusListener != null && keyListener != null &&
                touchListener != null;
    }

    /**
     * Matches by reference against each target's field and returns the first hit. Returns null
     * when the list is empty or has been released.
     */
    public EditorTarget findTarget(View edit) {
        if (targets != null && targets.size() >= 1) {
            for (EditorTarget target : targets) {
                if (target != null && edit == target.getEditText()) {
                    return target;
                }
            }
        }
        return null;
    }

    public View getActiveView() {
        if (panel != null) {
            return panel.getTargetView();
        }
        return null;
    }

    public int getKeyboardHeight() {
        if (panel != null) {
            return panel.getKeyboardHeight();
        }
        return 0;
    }

    /**
     * Returns true only if it actually hid the panel, which lets the back-key handler consume the
     * event.
     */
    public boolean hideIfShowing() {
        if (panel != null && panel.isInputAreaShown()) {
            panel.hideKeyboard();
            return true;
        }
        return false;
    }

    public boolean isShowing() {
        if (panel != null) {
            return panel.isInputAreaShown();
        }
        return false;
    }

    public void dismiss() {
        hideIfShowing();
    }

    /**
     * Ignored while the panel is hidden; the next show uses the target's own index instead.
     */
    public void setKeyboardType(int type) {
        if (panel != null && panel.isInputAreaShown()) {
            panel.switchKeyboard(type);
        }
    }

    /**
     * Hides the panel before tearing it down, removes the listeners from every registered field
     * and drops the target list. It then clears the panel's callbacks and providers before
     * destroying it, and finally drops the external listeners and the field listeners. After this,
     * addTarget ignores new targets and showKeyboardFor finds no target to show.
     */
    public void release() {

        hideIfShowing();

        if (targets != null) {

            for (EditorTarget target : targets) {
                EditText editText = target.getEditText();
                if (editText != null) {
                    // Passing null removes whatever listener the field holds, even one set by
                    // other code after addTarget.
                    editText.setOnClickListener(null);
                    editText.setOnFocusChangeListener(null);
                    editText.setOnKeyListener(null);
                    editText.setOnTouchListener(null);
                }
            }

            targets.clear();
            targets = null;
        }

        if (panel != null) {
            panel.setKeyCallback((SoftKeyboard.KeyCallback) null);
            panel.setClickListener((SoftKeyboard.ViewClickListener) null);
            panel.setModeChangeListener((SoftKeyboard.ModeChangeListener) null);
            panel.setThemeProvider((KeyMapper) null);
            panel.setHeaderFilter((ScrollOffsetProvider) null);
            panel.setFooterFilter((ScrollOffsetProvider) null);
            panel.destroy();
            panel = null;
        }

        setPanelListener(null);
        setInputListener(null);

        clickListener = null;
        keyListener = null;
        focusListener = null;
        touchListener = null;
        itemClickListener = null;
        selectListener = null;
    }

    public SoftKeyboard.ViewLifecycleListener getPanelListener() {
        return panelListener;
    }

    public interface KeyMapper {

        int mapCode(int keyCode);

        String getLabel();

        int unmapCode(int keyCode);

    }

    /**
     * onItemsSelected, onItemChanged and onItemValueChanged come from the panel's key callback,
     * click listener and key-event listener; the other four come from the registered fields.
     */
    public interface InputEventListener {

        void onItemsSelected(int keyCode, View view, int[] keyCodes);

        void onItemChanged(int keyCode, View view);

        void onItemValueChanged(int keyCode, View view, int repeatTimes);

        /**
         * 输入框点击事件
         */
        void onEditorClick(View view);

        /**
         * 输入框焦点变化事件
         */
        void onEditorFocusChanged(View view, boolean hasFocus);

        /**
         * 输入框Key事件
         */
        boolean onEditorKey(View view, int keyCode, KeyEvent keyEvent);

        /**
         * Touch事件拦截
         */
        boolean onEditorTouch(View view, MotionEvent motionEvent);

    }

    /**
     * Every method does nothing, and both boolean methods return false, so key and touch events
     * continue to the fields' default handling.
     */
    public static class InputEventAdapter implements InputEventListener {
        @Override
        public void onItemsSelected(int keyCode, View view, int[] keyCodes) {

        }

        @Override
        public void onItemChanged(int keyCode, View view) {

        }

        @Override
        public void onItemValueChanged(int keyCode, View view, int repeatTimes) {

        }

        @Override
        public void onEditorClick(View view) {

        }

        @Override
        public void onEditorFocusChanged(View view, boolean hasFocus) {

        }

        @Override
        public boolean onEditorKey(View view, int keyCode, KeyEvent keyEvent) {
            return false;
        }

        @Override
        public boolean onEditorTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    }

    /**
     * The index is passed to switchKeyboard when the field is shown. The active flag is read on
     * a switch to mode 6, and enabled feeds setLongPressEnabled.
     */
    public static class EditorTarget {

        private int index;
        private boolean active = false;
        private EditText editText;
        private boolean enabled = true;

        public EditorTarget(EditText edit, int index) {
            editText = edit;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public EditText getEditText() {
            return editText;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public interface ScrollOffsetProvider {

        int computeOffset(ViewGroup parent);

    }

}
