/*
 * Drives an on-screen keyboard for in-app fields. It builds one of sixteen numbered layouts
 * (keyboardType 0 to 15) from XML, inflates the KeyboardView and optional header, left, right and
 * bottom side areas, and turns key events into edits through the InputConnection returned by
 * createInputConnection. Keys arrive in onKey, which does one of four things: commits separators
 * and fixed digit strings, hands negative business codes to the KeyCallback, switches layouts, or
 * passes the character to sendKey. sendKey may buffer letters in composingText and show them in
 * the CandidateView. switchKeyboard and applyKeyboard share keyboardType and currentKeyboard with
 * onCreateLayout and onBeginInput, and cache each built layout in its own field so later switches
 * reuse it. createDialog has to run before keys are handled, because isWordSeparator reads the
 * separator string loaded there.
 */
package com.calrenor.hexin.android.view.inputmethod;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboardManager.KeyMapper;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboardManager.ScrollOffsetProvider;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields such as keyboardType, keyboardHeight, context, targetView, inputAreaRight and the
 * side-area views are used here but declared in SoftKeyboardController. This class also registers
 * itself as the KeyboardView's action listener.
 */
public class SoftKeyboard extends SoftKeyboardController implements KeyboardView.OnKeyboardActionListener {

    private static final String TAG = "SoftKeyboard";

    /**
     * Null until createInputAreaView inflates it, which is why most methods check it before use;
     * it may show a different layout than currentKeyboard.
     */
    private KeyboardView keyboardView;
    /**
     * Created by createInputView; when not in completion mode, updateCandidates uses it to show
     * composingText as a single suggestion.
     */
    private CandidateView candidateView;
    /**
     * Holds letters typed while letterInputEnabled is true; emptied when committed, on every
     * onBeginInput, on finishComposing and by backspace.
     */
    private StringBuilder composingText = new StringBuilder();
    /**
     * Loaded from a string resource in createDialog; any key whose char is in this string first
     * commits pending composing text and then is sent itself.
     */
    private String wordSeparators;
    /**
     * True only for auto-complete text fields while fullscreen is active; it stops
     * updateCandidates from touching the candidates and lets pickCandidate commit completions.
     */
    private boolean completionMode;
    /**
     * Completion entries that pickCandidate commits by index; reset to null at the start of each
     * input session.
     */
    private CompletionInfo[] completions2;
    //并列的两个键盘，作为切换
    private HexinKeyboard numberToAbcKeyboard;
    private HexinKeyboard abcToNumberKeyboard;
    /**
     * This field and the ones after it each cache the layout for one keyboardType value, from 2
     * through 15 in declaration order; each is built on first use by onCreateLayout or
     * switchKeyboard and reused afterwards.
     */
    private HexinKeyboard transactionPriceKeyboard;
    private HexinKeyboard numberVolumeKeyboard;
    private HexinKeyboard buyOrSaleKeyboard;
    private HexinKeyboard weituoCharKeyboard;
    private HexinKeyboard weituoAbcKeyboard;
    private HexinKeyboard weituoNumberKeyboard;
    private HexinKeyboard hkTradeKeyboard;
    private HexinKeyboard transactionPasswordKeyboard;
    private HexinKeyboard flashOrderVolumeKeyboard;
    private HexinKeyboard flashOrderPriceKeyboard;
    private HexinKeyboard weituoTransactionKeyboard;
    private HexinKeyboard weituoTransactionPriceKeyboard;
    private HexinKeyboard metalPriceKeyboard;
    private HexinKeyboard metalVolumeKeyboard;
    /**
     * The layout most recently chosen; usually the one shown by keyboardView, but onBeginInput can
     * point it at numberVolumeKeyboard without touching the view, and updateShiftState and
     * handleShift act only when the two match.
     */
    private HexinKeyboard currentKeyboard;
    // 控制是否响应长按清空事件
    private boolean longPressEnabled = true;

    // 上一次创建键盘时的屏幕尺寸
    private int lastKeyboardHeight;

    // 键盘视图是否加载成功
    private boolean inflateOk = true;

    /**
     * Sticky shift flag, flipped by handleShift and set by setShifted; it is ORed with the
     * editor's caps mode and the view's state when deciding whether the view is shifted.
     */
    private boolean shifted;
    /**
     * Reset to 0 when a new input session starts, but kept when the session is only restarting.
     */
    private long sessionStartTime;

    // 侧边键盘上的动作键和删除键
    private Button imeActionButton;
    private ImageButton deleteButton;
    /**
     * Receives the -101 action code from the right-frame action button and from the matching key
     * in onKey.
     */
    private ViewClickListener clickListener;

    // 按键响应回调接口
    private KeyCallback keyCallback;
    // 键盘模式切换事件监听器
    private ModeChangeListener modeChangeListener;
    //按键事件监听器
    private KeyEventListener keyEventListener;

    /**
     * Used to restyle the action button and the flash-order labels for the code 100001: mapCode
     * gives a text color, unmapCode a background resource where -1 means keep the default, and
     * getLabel the price placeholder text.
     */
    private KeyMapper themeProvider;
    /**
     * For both filters, a computeOffset result other than -1 means the filter styled the area
     * itself, so the base theming is skipped.
     */
    private ScrollOffsetProvider headerFilter;
    private ScrollOffsetProvider footerFilter;

    // 是否把字母键录入为组合文本
    private boolean letterInputEnabled;

    /**
     * The theme is set on the supplied context, so views later inflated from it pick it up: API
     * level 14 and above gets the platform device-default theme, older levels get the app's own
     * style.
     */
    public SoftKeyboard(Context context, int originKeyboardType) {
        super(context, originKeyboardType);
        //配置主题
        int nowVersion = Build.VERSION.SDK_INT;
        if (nowVersion >= 14) {
            context.setTheme(android.R.style.Theme_DeviceDefault);
        } else {
            context.setTheme(R.style.LJ_AppTheme);
        }
    }

    /**
     * Adds nothing to the base teardown.
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void createDialog() {
        super.createDialog();
        // Loaded after the base dialog is created, so the separators are available before the
        // first key reaches isWordSeparator.
        wordSeparators = context.getResources().getString(R.string.lj_word_separators);
    }

    //按当前键盘类型创建键盘
    @Override
    public void onCreateLayout() {
        // Once a layout exists, a rebuild happens only when getScreenWidth differs from the value
        // stored last time. The first build stores nothing, so the second call rebuilds once
        // unless the width is 0. Example: first call builds; second call with 1080 compares
        // against 0, rebuilds and stores 1080; a third call with 1080 returns at once.
        if (null != currentKeyboard) {
            int height = getScreenWidth();
            if (height == lastKeyboardHeight) {
                return;
            }
            lastKeyboardHeight = height;
        }
        // Each keyboardType from 0 to 15 maps to one XML layout and also fills that type's cache
        // field; any other value leaves currentKeyboard as it was. keyboardView is not updated
        // here; createInputAreaView or a later switch installs the layout.
        if (keyboardType == 0) {
            currentKeyboard = new HexinKeyboard(context, R.xml.numbertoabckeyboard);
            numberToAbcKeyboard = currentKeyboard;
        } else if (keyboardType == 1) {
            currentKeyboard = new HexinKeyboard(context, R.xml.abctonumberkeyboard);
            abcToNumberKeyboard = currentKeyboard;
        } else if (keyboardType == 2) {
            currentKeyboard = new HexinKeyboard(context, R.xml.hexin_transaction_price);
            transactionPriceKeyboard = currentKeyboard;
        } else if (keyboardType == 3) {
            currentKeyboard = new HexinKeyboard(context, R.xml.hexin_transaction_volume);
            numberVolumeKeyboard = currentKeyboard;
        } else if (keyboardType == 4) {
            currentKeyboard = new HexinKeyboard(context, R.xml.buy_or_sale_keyboard);
            buyOrSaleKeyboard = currentKeyboard;
        } else if (keyboardType == 5) {
            currentKeyboard = new HexinKeyboard(context, R.xml.weituologin_charactor_keyboard);
            weituoCharKeyboard = currentKeyboard;
        } else if (keyboardType == 6) {
            currentKeyboard = new HexinKeyboard(context, R.xml.weituologin_abc_keyboard);
            weituoAbcKeyboard = currentKeyboard;
        } else if (keyboardType == 7) {
            currentKeyboard = new HexinKeyboard(context, R.xml.weituologin_number_keyboard);
            weituoNumberKeyboard = currentKeyboard;
        } else if (keyboardType == 8) {  //港股通美股键盘
            currentKeyboard = new HexinKeyboard(context, R.xml.hkustrade_transaction_keyboard);
            hkTradeKeyboard = currentKeyboard;
        } else if (keyboardType == 9) {
            currentKeyboard = new HexinKeyboard(context, R.xml.hexin_transaction_password);
            transactionPasswordKeyboard = currentKeyboard;
        } else if (keyboardType == 10) {
            currentKeyboard = new HexinKeyboard(context, R.xml.hexin_flash_order_volume_keyboard);
            flashOrderVolumeKeyboard = currentKeyboard;
        } else if (keyboardType == 11) {
            currentKeyboard = new HexinKeyboard(context, R.xml.hexin_flash_order_price_keyboard);
            flashOrderPriceKeyboard = currentKeyboard;
        } else if (keyboardType == 12) {
            currentKeyboard = new HexinKeyboard(context, R.xml.hexin_weituo_transaction_keyboard);
            weituoTransactionKeyboard = currentKeyboard;
        } else if (keyboardType == 13) {
            currentKeyboard = new HexinKeyboard(context, R.xml.hexin_weituo_transaction_price_keyboard);
            weituoTransactionPriceKeyboard = currentKeyboard;
        } else if (keyboardType == 14) {//黄金实价
            currentKeyboard = new HexinKeyboard(context, R.xml.hexin_weituo_metal_transaction_price_keyboard);
            metalPriceKeyboard = currentKeyboard;
        } else if (keyboardType == 15) {
            currentKeyboard = new HexinKeyboard(context, R.xml.hexin_weituo_metal_transaction_volume_keyboard);
            metalVolumeKeyboard = currentKeyboard;
        }


    }

    @Override
    public View createInputAreaView() {
        try {
            int versionCode = Build.VERSION.SDK_INT;
            // On API level 28 and above the layout follows the app theme, where theme 0 selects
            // the white variant; below 28 the standard layout is always used.
            if (versionCode >= 28) {
                int defaultTheme = ThemeManager.getCurrentTheme();
                if (0 == defaultTheme) {
                    keyboardView = (KeyboardView) getInflater().inflate(
                            R.layout.lj_input_white, null);
                } else {
                    keyboardView = (KeyboardView) getInflater().inflate(
                            R.layout.lj_input, null);
                }
            } else {
                keyboardView = (KeyboardView) getInflater().inflate(
                        R.layout.lj_input, null);
            }


            // Attaches the listener and the layout chosen by onCreateLayout; if inflating or any
            // step here throws, inflateOk turns false and keyboardView is returned as it stands,
            // which is null on the first call.
            keyboardView.setOnKeyboardActionListener(this);
            keyboardView.setKeyboard(currentKeyboard);
            inflateOk = true;
            // Only a HexinKeyboardView supports the long-press hook and reports a height; with a
            // plain KeyboardView, keyboardHeight keeps its previous value.
            if (keyboardView instanceof HexinKeyboardView) {
                HexinKeyboardView lkv = (HexinKeyboardView) keyboardView;
                // A long press on any key empties the target field while long press is enabled;
                // returning true consumes the press so the key is not also typed.
                lkv.setOnHexinKeyLongClickListener(new HexinKeyboardView.KeyLongClickListener() {
                    @Override
                    public boolean onKeyLongPress(Keyboard.Key key) {
                        if (isLongPressEnabled()) {
                            clearInput();
                            return true;
                        }
                        return false;
                    }
                });
                keyboardHeight = lkv.getKeyboardHeight();
            }
        } catch (Exception e) {
            inflateOk = false;
        }
        return keyboardView;
    }

    /**
     * Types 10, 11, 14 and 15 get a component container bound back to this keyboard. If its
     * onFinishInit fails, the base class builds the area instead. Every other type gets the
     * delete/action frame.
     */
    @Override
    public View createRightArea(int type) {
        switch (type) {
            case 10:
            case 11:
            case 14:
            case 15:
                KeyboardRightAreaComponentContainer rightAreaContainer = new KeyboardRightAreaComponentContainer(getContext());
                rightAreaContainer.setSoftKeyboard(this);
                rightAreaContainer.setKeyboardType(type);
                if (rightAreaContainer.onFinishInit()) {
                    rightAreaContainer.onInitTheme();
                    return rightAreaContainer;
                }
                return super.createRightArea(type);
            default:
                return createRightFrame();
        }
    }

    /**
     * Inflates with inputAreaRight only for layout parameters and without attaching it, since the
     * caller installs the returned view. The button fields are filled here so the listeners below
     * can compare against them.
     */
    private View createRightFrame() {
        LayoutInflater inflater = getInflater();

        LinearLayout rightAreaView = (LinearLayout) inflater.inflate(R.layout.lj_view_keyboard_right_frame,
                inputAreaRight, false);
        // One listener serves both buttons: delete behaves like the backspace key, and the action
        // button forwards -101 to the ViewClickListener only once a layout exists.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除按钮
                if (v == deleteButton) {
                    handleBackspace();
                } else if (v == imeActionButton) {
                    if (currentKeyboard != null) {
                        notifyClick(-101, targetView);
                    }
                }
            }
        };
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Long-pressing delete clears the whole field, under the same longPressEnabled
                // switch as the key long press.
                if (v == deleteButton && isLongPressEnabled()) {
                    clearInput();
                    return true;
                }
                return false;
            }

        };
        deleteButton = (ImageButton) rightAreaView.findViewById(R.id.keyboard_key_del);
        // The frame gets the divider color as its background while both buttons get the key color,
        // so the gaps between them show as divider lines.
        int color = ThemeManager.getColor(getContext(), R.color.lj_key_color_bg);
        rightAreaView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_key_dividerline_color));
        deleteButton.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lj_keyboard_delete));
        deleteButton.setBackgroundColor(color);
        deleteButton.setOnClickListener(clickListener);
        deleteButton.setOnLongClickListener(longClickListener);
        imeActionButton = (Button) rightAreaView.findViewById(R.id.keyboard_key_imeaction);
        imeActionButton.setBackgroundColor(color);
        imeActionButton.setOnClickListener(clickListener);
        // Called after the buttons are assigned so the action label can be set; the label only
        // changes when inputAreaRight is visible.
        refreshActionKey();
        return rightAreaView;
    }

    @Override
    public View createLeftArea(int type) {
        // Only type 12 has its own left area container; all other types, and a container whose
        // onFinishInit fails, use the base implementation.
        switch (type) {
            case 12:
                KeyboardLeftAreaComponentContainer lefAreaContainer = new KeyboardLeftAreaComponentContainer(getContext());
                lefAreaContainer.setSoftKeyboard(this);
                lefAreaContainer.setKeyboardType(type);
                if (lefAreaContainer.onFinishInit()) {
                    lefAreaContainer.onInitTheme();
                    return lefAreaContainer;
                }
                break;
        }
        return super.createLeftArea(type);
    }


    @Override
    public View createBottomArea(int type) {
        // Bottom areas come entirely from the base class.
        return super.createBottomArea(type);
    }

    @Override
    public View createHeaderArea(int type) {
        // Types 14 and 15 get a header container bound to this keyboard; other types, or a failed
        // init, use the base header.
        switch (type) {
            case 14:
            case 15:
                KeyboardHeaderAreaComponentContainer headAreaContainer = new KeyboardHeaderAreaComponentContainer(getContext());
                headAreaContainer.setSoftKeyboard(this);
                headAreaContainer.setKeyboardType(type);
                if (headAreaContainer.onFinishInit()) {
                    headAreaContainer.onInitTheme();
                    return headAreaContainer;
                }
                break;
        }
        return super.createHeaderArea(type);
    }

    @Override
    protected void applyRightAreaTheme(ViewGroup rightArea) {
        // Restyles whichever right area is given. First come the default key colors for both
        // buttons, then any themeProvider overrides on the action button, then the flash-order
        // labels for types 10 and 11, and last the area background.
        if (rightArea == null) {
            return;
        }
        rightArea.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_key_dividerline_color));
        ImageButton deleteButton = (ImageButton) rightArea.findViewById(R.id.keyboard_key_del);
        Button imeActionBtn = (Button) rightArea
                .findViewById(R.id.keyboard_key_imeaction);
        // 字体颜色，默认

        int textColor = ThemeManager.getColor(getContext(), R.color.lj_key_label_textcolor);
        // 背景，默认键背景即可
        int bgRes = ThemeManager
                .getDrawableRes(getContext(), R.drawable.lj_key_image_bg);
        if (deleteButton != null) {
            deleteButton.setBackgroundResource(bgRes);
            deleteButton.setImageResource(ThemeManager.getDrawableRes(
                    getContext(), R.drawable.lj_keyboard_delete));
        }

        if (imeActionBtn != null) {
            imeActionBtn.setTextColor(textColor);
            imeActionBtn.setBackgroundResource(bgRes);
            // unmapCode returning -1 keeps the default key background; the text color from mapCode
            // is applied in either case.
            if (themeProvider != null) {
                int key = themeProvider.unmapCode(100001);
                if (key != -1) {
                    imeActionBtn.setBackgroundResource(key);
                }
                imeActionBtn.setTextColor(themeProvider.mapCode(100001));
            }
        }
        if (keyboardType == 10
                || keyboardType == 11) {
            updateFlashOrderLabels(rightArea);

        }
        // A component container re-themes itself; any other area has the divider color set at the
        // top of this method replaced by the header-view color.
        if (rightArea instanceof KeyboardRightAreaComponentContainer) {
            ((KeyboardRightAreaComponentContainer) rightArea).onInitTheme();
        } else {
            rightArea.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lj_key_board_headerview_color));
        }
    }

    private void updateFlashOrderLabels(ViewGroup rightArea) {
        // Runs only while an editor is attached, the right area is visible and the editor supplies
        // a non-empty actionLabel; otherwise the labels keep their current text.
        if (getEditorInfo() == null || inputAreaRight.getVisibility() != View.VISIBLE) {
            return;
        }

        CharSequence actionLabel = getEditorInfo().actionLabel;
        if (TextUtils.isEmpty(actionLabel)) {
            return;
        }

        ViewGroup orderLayout = (ViewGroup) rightArea
                .findViewById(R.id.orderLayout);
        TextView orderPriceTV = (TextView) rightArea
                .findViewById(R.id.orderPriceTextView);
        TextView orderTypeTV = (TextView) rightArea
                .findViewById(R.id.orderTypeTextView);

        // Each view is updated only when present in this area and when a themeProvider is set: the
        // price view shows the provider's label, the type view shows the editor's action label,
        // and the layout takes the mapped background unless that is -1.
        if (orderPriceTV != null) {
            if (themeProvider != null) {
                String placeHoler = themeProvider.getLabel();
                int color = themeProvider.mapCode(100001);
                orderPriceTV.setText(placeHoler);
                orderPriceTV.setTextColor(color);
            }
        }
        if (orderTypeTV != null) {
            if (themeProvider != null) {
                int color = themeProvider.mapCode(100001);
                orderTypeTV.setText(actionLabel);
                orderTypeTV.setTextColor(color);
            }
        }
        if (orderLayout != null) {
            if (themeProvider != null) {
                int tag2 = themeProvider.unmapCode(100001);
                if (tag2 != -1) {
                    orderLayout.setBackgroundResource(tag2);
                }
            }
        }


        // 数量区域：买多/卖空显示1/3仓位，其余显示全部仓位
        TextView volumeTextView = (TextView) rightArea
                .findViewById(R.id.volumeTextView);
        RelativeLayout volumeLayout = (RelativeLayout) rightArea
                .findViewById(R.id.volumeLayout);

        if (volumeTextView != null && volumeLayout != null) {
            String maiDuoStr = getContext().getResources()
                    .getString(R.string.lj_flashorder_maiduo);
            String maiKongStr = getContext().getResources().getString(
                    R.string.lj_flashorder_maikong);

            // If the action label equals either of the two string resources, the volume view shows
            // the one-third label and its layout is tagged with code -60002. Otherwise it shows
            // the full-holding label and is tagged with -60000. Both codes are among the business
            // keys onKey hands to keyCallback.
            if (actionLabel.equals(maiDuoStr) || actionLabel.equals(maiKongStr)) {
                volumeTextView
                        .setText(getContext()
                                .getResources()
                                .getString(R.string.lj_one_third_chicang));
                volumeLayout.setTag(new HexinKeyboard.KeyConfig(-60002));
            } else {
                volumeTextView
                        .setText(getContext().getResources().getString(
                                R.string.lj_all_chicang));
                volumeLayout.setTag(new HexinKeyboard.KeyConfig(-60000));

            }
        }
    }

    @Override
    protected void applyLeftAreaTheme(ViewGroup leftArea) {
        if (leftArea == null) {
            return;
        }
        // A footerFilter can take over the left area's styling; base styling is applied only when
        // no filter is set or it returns -1.
        int result = -1;
        if (footerFilter != null) {
            result = footerFilter.computeOffset(leftArea);
        }
        if (result != -1) {
            return;
        }
        super.applyLeftAreaTheme(leftArea);
    }

    @Override
    protected void applyBottomAreaTheme(ViewGroup bottamArea) {
        // Bottom area styling is left to the base class.
        super.applyBottomAreaTheme(bottamArea);
    }

    @Override
    protected void applyHeaderAreaTheme(ViewGroup headerArea) {
        if (headerArea == null) {
            return;
        }
        // Works like applyLeftAreaTheme but with headerFilter: a result other than -1 skips the
        // base header styling.
        int result = -1;
        if (headerFilter != null) {
            result = headerFilter.computeOffset(headerArea);
        }
        if (result != -1) {
            return;
        }
        super.applyHeaderAreaTheme(headerArea);
    }

    @Override
    public View createInputView() {
        // Builds a fresh CandidateView on each call and links it back to this keyboard.
        candidateView = new CandidateView(context);
        candidateView.setService(this);
        return candidateView;
    }

    @Override
    public void onBeginInput(EditorInfo attribute, boolean restarting) {
        // Each session starts with an empty composing buffer and cleared candidates, and with
        // letter buffering and completion mode off until the field's input type turns them on
        // below.
        super.onBeginInput(attribute,restarting);
        composingText.setLength(0);
        updateCandidates();
        if (!restarting) {
            sessionStartTime = 0;
        }
        letterInputEnabled = false;
        completionMode = false;
        completions2 = null;

        // Letter buffering is enabled only for text-class fields that are not password,
        // visible-password, email, URI, filter or auto-complete. Example: TYPE_CLASS_TEXT with
        // TYPE_TEXT_VARIATION_PASSWORD first sets it true, then the variation check sets it false.
        // An auto-complete field also turns completionMode on when fullscreen is active.
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_TEXT:
                letterInputEnabled = true;
                int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                        variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    letterInputEnabled = false;
                }
                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ||
                        variation == InputType.TYPE_TEXT_VARIATION_URI ||
                        variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
                    letterInputEnabled = false;
                }
                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    letterInputEnabled = false;
                    completionMode = isFullscreenActive();
                }
                // Shift is synced to the editor's caps mode only for text and unlisted classes;
                // the number branch skips this call.
                updateShiftState(attribute);
                break;

            case InputType.TYPE_CLASS_DATETIME:
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_PHONE:
                // Number, phone and datetime fields switch only the currentKeyboard field.
                // keyboardType and the view's keyboard stay as they were, so updateShiftState
                // returns early afterwards. numberVolumeKeyboard is built here if it does not
                // exist yet.
                if (null == numberVolumeKeyboard) {
                    numberVolumeKeyboard = new HexinKeyboard(getContext(), R.xml.hexin_transaction_volume);
                }
                currentKeyboard = numberVolumeKeyboard;
                break;
            default:
                updateShiftState(attribute);
                break;
        }
        //设置状态
        currentKeyboard.updateEnterKey(context.getResources(),attribute);
    }

    @Override
    public void finishComposing() {
        // After the base handling the local buffer is emptied, which also clears the candidates.
        // The input area is hidden and the keyboard view told it is closing, which dismisses any
        // key preview.
        super.finishComposing();
        composingText.setLength(0);
        updateCandidates();
        setInputVisible(false);
        if (null != keyboardView) {
            keyboardView.closing();
        }
    }


    /**
     * 刷新动作键文字及键盘的完成、删除图标
     */
    private void refreshActionKey() {
        // When the right frame is visible with its action button, a DONE action shows the editor's
        // actionLabel, or the OK string when that label is null or empty. Any other action id
        // shows the "next" string. Otherwise the enter key inside the layout is updated from the
        // editor info instead.
        if (getEditorInfo() != null && imeActionButton != null && inputAreaRight.getVisibility() == View.VISIBLE) {
            if (getEditorInfo().actionId == EditorInfo.IME_ACTION_DONE) {
                CharSequence actionLabel = getEditorInfo().actionLabel;
                actionLabel = (actionLabel == null || "".equals(actionLabel)) ?
                        context.getResources().getString(R.string.lj_label_ok_key) : actionLabel;
                imeActionButton.setText(actionLabel);
            } else {
                imeActionButton.setText(
                        context.getResources().getString(R.string.lj_keyboard_key_next));
            }
        } else {
            if (currentKeyboard != null) {
                currentKeyboard.updateEnterKey(context.getResources(), getEditorInfo());
            }
        }
        // The done and delete icons on the layout are refreshed in every case, as long as a layout
        // exists.
        if (currentKeyboard != null) {
            currentKeyboard.applyDoneIcon(getContext());
            currentKeyboard.applyDeleteIcon(getContext());
        }
    }

    /**
     * Message 800 lazily builds the right area for the current type, themes it, installs it and
     * refreshes the action label. Message 801 does the same for the header area. Both reuse an
     * area that already exists, and other messages are ignored.
     */
    public void handleMessage(int message) {
        switch (message) {
            case 800:
                if (rightAreaView == null) {
                    rightAreaView = createRightArea(keyboardType);
                }
                if (rightAreaView != null) {
                    applyRightAreaTheme((ViewGroup) rightAreaView);
                    setRightAreaView(rightAreaView);
                    refreshActionKey();
                }
                break;
            case 801:
                if (headerAreaView == null) {
                    headerAreaView = createHeaderArea(keyboardType);
                }
                if (headerAreaView != null) {
                    applyHeaderAreaTheme((ViewGroup) headerAreaView);
                    setHeaderAreaView(headerAreaView);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartFullscreenInput(EditorInfo editor, boolean restarting) {
        // Re-installing currentKeyboard brings the view in line when onBeginInput switched
        // currentKeyboard without touching the view; closing() then dismisses any open key
        // preview.
        super.onStartFullscreenInput(editor, restarting);
        refreshActionKey();
        if (null != keyboardView) {
            keyboardView.setKeyboard(currentKeyboard);
            keyboardView.closing();
        }
    }

    // 提交文本
    private void commitComposing(InputConnection ic) {
        // Does nothing without a connection or when nothing is buffered; otherwise it commits the
        // buffer, empties it and clears the candidate row.
        if (ic == null) {
            return;
        }

        if (composingText.length() > 0) {
            ic.commitText(composingText, composingText.length());
            composingText.setLength(0);
            updateCandidates();
        }
    }

    // 更新键盘Shift状态
    private void updateShiftState(EditorInfo attr) {
        // Acts only when an editor is given, a view exists and the view shows currentKeyboard. The
        // caps mode is read from the connection only when the current editor has a non-zero input
        // type. Example: in a sentence-capitalized field at the start of text, caps is non-zero,
        // so the view shifts even if the sticky flag is false.
        if (attr == null || null == keyboardView
                || currentKeyboard != keyboardView.getKeyboard()) {
            return;
        }
        int caps = 0;
        EditorInfo editorInfo = getEditorInfo();
        if (editorInfo != null && editorInfo.inputType != 0 && createInputConnection() != null) {
            caps = createInputConnection().getCursorCapsMode(attr.inputType);
        }
        keyboardView.setShifted(shifted || caps != 0);
    }

    /**
     * Uses Character.isLetter on the code point, so non-Latin letters count as letters too.
     */
    private boolean isLetterKey(int code) {
        if (Character.isLetter(code)) {
            return true;
        }
        return false;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // The separator check runs first, so a separator key always commits pending letters before
        // itself even if it matches a case below.
        if (isWordSeparator(primaryCode)) {
            if (composingText.length() > 0) {
                commitComposing(createInputConnection());
            }
            sendKey(primaryCode, keyCodes);
            updateShiftState(getEditorInfo());
        } else if (primaryCode == -30000) {  //特殊按键处理
            commitString(primaryCode, "300", keyCodes);
        } else if (primaryCode == -10000) {
            commitString(primaryCode, "600", keyCodes);
        } else if (primaryCode == -50000) {
            commitString(primaryCode, "00", keyCodes);
        } else if (primaryCode == -50001) {
            commitString(primaryCode, "000", keyCodes);
        } else {
            switch (primaryCode) {
                // -60011 goes to the callback without moving the cursor, unlike the codes below.
                case -60011:
                    if (keyCallback != null) {
                        keyCallback.onKeyDispatch(primaryCode, getTargetView(), keyCodes);
                    }
                    break;
                case -60010:
                case -60009:
                case -60007:
                case -60006:
                case -60005:
                case -60004:
                case -60003:
                case -60002:
                case -60001:
                case -60000:
                    // 交给业务回调处理，并把光标移到末尾
                    if (keyCallback != null) {
                        keyCallback.onKeyDispatch(primaryCode, getTargetView(), keyCodes);
                        if (targetView instanceof EditText) {
                            EditText targetEditText = (EditText) targetView;
                            String textString = targetEditText.getText().toString();
                            int length = 0;
                            if (textString != null) {
                                length = textString.length();
                            }
                            targetEditText.setSelection(length);
                        }
                    }
                    break;
                case -100:
                    showSoftInput2();
                    break;
                // The cancel key commits pending letters, reports the end of input and closes the
                // keyboard view.
                case Keyboard.KEYCODE_CANCEL:
                    handleClose();
                    break;
                case -101:
                    if (currentKeyboard != null) {
                        notifyClick(-101, targetView);
                    }
                    break;
                // These codes jump to fixed layouts: -103 to type 5, -102 to type 6 and -104 to
                // type 7.
                case -103:
                    switchKeyboard(5);
                    break;
                case -102:
                    switchKeyboard(6);
                    break;
                case -104:
                    switchKeyboard(7);
                    break;
                case Keyboard.KEYCODE_SHIFT:
                    handleShift();
                    break;
                case Keyboard.KEYCODE_DELETE:
                    handleBackspace();
                    break;
                // Mode change toggles only between types 0 and 1; it has no effect in any other
                // layout.
                case Keyboard.KEYCODE_MODE_CHANGE:
                    if (keyboardType == 1) {
                        switchKeyboard(0);
                    } else if (keyboardType == 0) {
                        switchKeyboard(1);
                    }
                    break;
                default:
                    sendKey(primaryCode, keyCodes);
                    break;
            }
        }
        //最后触发PageStatistis
        logKeyClick(primaryCode);
    }

    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {
    }

    // 埋点
    private void logKeyClick(int keyCode) {
        String page = null;
        if (keyCode == -60005) {
            //买入对手价//卖出对手价
            page = "jianpan." + "duishoujia";
        }
        if (keyCode == -60006) {
            //排队价
            page = "jianpan." + "paiduijia";
        }
        if (keyCode == -60007) {
            //最新价
            page = "jianpan." + "zuixinjia";
        }

        if (keyCode == -60009) {
            page = "jianpan." + "jia";
        }
        if (keyCode == -60010) {
            page = "jianpan." + "jian";
        }
        if (keyCode == Keyboard.KEYCODE_DELETE) {
            page = "jianpan." + "qingchu";
        }
        if (keyCode == Keyboard.KEYCODE_CANCEL) {
            page = "jianpan." + "shouqi";
        }
        if (keyCode == -104) {
            page = "jianpan." + "changeTo123";
        }
        if (keyCode == -102) {
            page = "jianpan." + "changeToabc";
        }
        HexinUtils.isDigital(String.valueOf(keyCode - 48));
        if (keyCode == 46) {
            page = "jianpan." + "dian";
        }
        if (keyCode == -10000) {
            page = "jianpan." + "600";
        }
        if (keyCode == -30000) {
            page = "jianpan." + "300";
        }
        if (keyCode == -50000) {
            page = "jianpan." + "00";
        }
        if (keyCode == -50001) {
            page = "jianpan." + "000";
        }
        if (keyCode == -60002) {
            // 1/3仓位
            page = "jianpan." + "1f3";
        }
        if (page == null) {
            return;
        }
        PageStatistics.reportPage(page, true);
    }

    public void clearInput() {
        // Only EditText targets are cleared: the text is set to empty, and then an empty commit
        // goes through the connection so its state matches.
        if (targetView instanceof EditText) {
            ((EditText) targetView).setText("");
            InputConnection ic = createInputConnection();
            if (null != ic) {
                ic.commitText("", 1);
            }
        }
    }

    public void switchKeyboard(int type) {
        // Divider colors and side areas are refreshed even when the requested type is already
        // active; in that case the method returns before swapping layouts and without notifying
        // the listener.
        applyDividerColors();
        reloadAreas(type);
        if (keyboardType == type) {
            return;
        }
        // Each case builds its layout on first use and passes the area visibility flags in the
        // order header, right, left, bottom. Types 10 and 11 show right and bottom, 14 and 15 show
        // header and right, 7, 8, 12 and 13 show right only, and the rest show no side areas. A
        // type outside 0 to 15 swaps nothing but still recomputes keyboardHeight and notifies the
        // listener.
        int oldKeyboardType = keyboardType;
        switch (type) {
            case 0: {
                if (null == numberToAbcKeyboard) {
                    numberToAbcKeyboard = new HexinKeyboard(context, R.xml.numbertoabckeyboard);
                }
                applyKeyboard(false, false, false, false, type, numberToAbcKeyboard);
            }
            break;
            case 1: {
                if (null == abcToNumberKeyboard) {
                    abcToNumberKeyboard = new HexinKeyboard(context, R.xml.abctonumberkeyboard);
                }
                applyKeyboard(false, false, false, false, type, abcToNumberKeyboard);
            }
            break;
            case 2: {
                if (null == transactionPriceKeyboard) {
                    transactionPriceKeyboard = new HexinKeyboard(getContext(), R.xml.hexin_transaction_price);
                }
                applyKeyboard(false, false, false, false, type, transactionPriceKeyboard);
            }
            break;
            case 3: {
                if (null == numberVolumeKeyboard) {
                    numberVolumeKeyboard = new HexinKeyboard(getContext(), R.xml.hexin_transaction_volume);
                }
                applyKeyboard(false, false, false, false, type, numberVolumeKeyboard);
            }
            break;
            case 4: {
                if (null == buyOrSaleKeyboard) {
                    buyOrSaleKeyboard = new HexinKeyboard(getContext(), R.xml.buy_or_sale_keyboard);
                }
                applyKeyboard(false, false, false, false, type, buyOrSaleKeyboard);
            }
            break;
            case 5: {
                if (null == weituoCharKeyboard) {
                    weituoCharKeyboard = new HexinKeyboard(context, R.xml.weituologin_charactor_keyboard);
                }
                applyKeyboard(false, false, false, false, type, weituoCharKeyboard);
            }
            break;
            case 6: {
                if (null == weituoAbcKeyboard) {
                    weituoAbcKeyboard = new HexinKeyboard(context, R.xml.weituologin_abc_keyboard);
                }
                applyKeyboard(false, false, false, false, type, weituoAbcKeyboard);
            }
            break;
            case 7: {
                if (null == weituoNumberKeyboard) {
                    weituoNumberKeyboard = new HexinKeyboard(context, R.xml.weituologin_number_keyboard);
                }
                applyKeyboard(false, true, false, false, type, weituoNumberKeyboard);
            }
            break;
            case 8: {  //港股通美股键盘
                if (null == hkTradeKeyboard) {
                    hkTradeKeyboard = new HexinKeyboard(getContext(), R.xml.hkustrade_transaction_keyboard);
                }
                applyKeyboard(false, true, false, false, type, hkTradeKeyboard);
            }
            break;
            case 9: {
                if (null == transactionPasswordKeyboard) {
                    transactionPasswordKeyboard = new HexinKeyboard(context, R.xml.hexin_transaction_password);
                }
                applyKeyboard(false, false, false, false, type, transactionPasswordKeyboard);
            }
            break;
            case 10: {
                if (null == flashOrderVolumeKeyboard) {
                    flashOrderVolumeKeyboard = new HexinKeyboard(context, R.xml.hexin_flash_order_volume_keyboard);
                }
                applyKeyboard(false, true, false, true, type, flashOrderVolumeKeyboard);
            }
            break;
            case 11: {
                if (null == flashOrderPriceKeyboard) {
                    flashOrderPriceKeyboard = new HexinKeyboard(context, R.xml.hexin_flash_order_price_keyboard);
                }
                applyKeyboard(false, true, false, true, type, flashOrderPriceKeyboard);
            }
            break;
            case 12: {//分时交易键盘
                if (null == weituoTransactionKeyboard) {
                    weituoTransactionKeyboard = new HexinKeyboard(context, R.xml.hexin_weituo_transaction_keyboard);
                }
                applyKeyboard(false, true, false, false, type, weituoTransactionKeyboard);
            }
            break;
            case 13: {//分时交易键盘
                if (null == weituoTransactionPriceKeyboard) {
                    weituoTransactionPriceKeyboard = new HexinKeyboard(context, R.xml.hexin_weituo_transaction_price_keyboard);
                }
                applyKeyboard(false, true, false, false, type, weituoTransactionPriceKeyboard);
            }
            break;
            case 14: {//黄金实价条
                if (null == metalPriceKeyboard) {
                    metalPriceKeyboard = new HexinKeyboard(context, R.xml.hexin_weituo_metal_transaction_price_keyboard);
                }
                applyKeyboard(true, true, false, false, type, metalPriceKeyboard);
            }
            break;
            case 15: {
                if (null == metalVolumeKeyboard) {
                    metalVolumeKeyboard = new HexinKeyboard(context, R.xml.hexin_weituo_metal_transaction_volume_keyboard);
                }
                // For type 15 a layout pass is requested on the view before the swap.
                if (keyboardView != null) {
                    keyboardView.requestLayout();
                }
                applyKeyboard(true, true, false, false, type, metalVolumeKeyboard);
            }
            break;
        }
        // keyboardHeight is taken from the layout's declared height; the listener gets the type
        // that was active before the switch and the new one.
        keyboardHeight = currentKeyboard.getHeight();
        if (null != modeChangeListener) {
            modeChangeListener.onModeChanged(oldKeyboardType, type, targetView);
        }
    }

    private void applyKeyboard(boolean headerVisibility, boolean rightVisibility, boolean leftVisibility, boolean bottomVisibility, int nexType, HexinKeyboard kb) {
        // keyboardType is updated first so that isResizeTransition compares the previous type with
        // the new one.
        int lastKeyboardType = keyboardType;
        keyboardType = nexType;
        //这样切换键盘
        if (null != keyboardView) {
            // The old layout's minimum width and height are captured before setKeyboard replaces
            // it. For the paired transitions 10 and 11 or 14 and 15, a HexinKeyboardView is then
            // forced back to that size, so the swap keeps the same footprint; a zero size skips
            // this.
            Keyboard oldKb = keyboardView.getKeyboard();
            int needWidth = 0;
            int needHeight = 0;
            if (null != oldKb) {
                needWidth = oldKb.getMinWidth();
                needHeight = oldKb.getHeight();
            }
            keyboardView.setKeyboard(kb);
            if (isResizeTransition(lastKeyboardType)
                    && keyboardView instanceof HexinKeyboardView
                    && needWidth > 0 && needHeight > 0) {
                ((HexinKeyboardView) keyboardView).forceResize(needWidth, needHeight);
            }
        }
        // Visibilities are set before refreshActionKey, because that method checks whether the
        // right area is visible.
        currentKeyboard = kb;
        setHeaderAreaVisibility(headerVisibility);
        setRightAreaVisibility(rightVisibility);
        setLeftAreaVisibility(leftVisibility);
        setBottomAreaVisibility(bottomVisibility);
        refreshActionKey();
    }

    private boolean isResizeTransition(int from) {
        // Reads keyboardType as the target type, so it has to be called after applyKeyboard
        // assigns it; true only for the four pairs listed.
        return (from == 14 && keyboardType == 15)
                || (from == 15 && keyboardType == 14)
                || (from == 11 && keyboardType == 10)
                || (from == 10 && keyboardType == 11);
    }


    @Override
    public void onText(CharSequence text) {
        InputConnection ic = createInputConnection();
        if (ic == null) {
            return;
        }
        // Pending composing text is committed before the new text inside one batch edit, so the
        // editor sees a single change. A cursor position of 1 places the cursor after the
        // inserted text, as in other commits.
        ic.beginBatchEdit();
        if (composingText.length() > 0) {
            commitComposing(ic);
        }
        ic.commitText(text, 1);
        ic.endBatchEdit();
        // Shift is re-evaluated afterwards because the caps mode can change with the new cursor
        // position.
        updateShiftState(getEditorInfo());
    }

    private void updateCandidates() {
        // In completion mode the candidate row is left alone. Otherwise it shows the buffered
        // letters as one suggestion, or is cleared when nothing is buffered.
        if (!completionMode) {
            if (composingText.length() > 0) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(composingText.toString());
                setCandidates(list, true, true);
            } else {
                setCandidates(null, false, false);
            }
        }
    }

    public void setCandidates(List<String> suggestions, boolean completions,
                              boolean typedWordValid) {
        // This method can only show the input area, never hide it: a non-empty list or a shown
        // extract view makes it visible, and an empty list with no extract view leaves visibility
        // unchanged.
        if (suggestions != null && suggestions.size() > 0) {
            setInputVisible(true);
        } else if (isExtractShown()) {
            setInputVisible(true);
        }
        if (candidateView != null) {
            candidateView.setSuggestions(suggestions, completions,
                    typedWordValid);
        }
    }

    private void handleBackspace() {
        final int length = composingText.length();
        InputConnection ic = createInputConnection();
        if (null == ic) {
            return;
        }
        // Three cases by buffer length. Example: with "ab" buffered, the last letter is dropped
        // and "a" stays composing. With "a", the buffer is emptied and an empty commit replaces
        // the composing region. With nothing buffered, one character before the cursor is deleted
        // from the field.
        if (length > 1) {
            composingText.delete(length - 1, length);
            ic.setComposingText(composingText, 1);
            updateCandidates();
        } else if (length > 0) {
            composingText.setLength(0);
            ic.commitText("", 0);
            updateCandidates();
        } else {
            //删除光标前一个字符
            ic.deleteSurroundingText(1, 0);
        }
        updateShiftState(getEditorInfo());
        // The key event listener hears about every backspace that had a connection, together with
        // the active keyboardType.
        if (null != keyEventListener) {
            keyEventListener.onKeyEvent(Keyboard.KEYCODE_DELETE, targetView, keyboardType);
        }
    }

    private void handleShift() {
        if (null == keyboardView) {
            return;
        }

        Keyboard currentKeyboard = keyboardView.getKeyboard();
        // Acts only when the view shows currentKeyboard. The sticky flag is flipped, and the view
        // is set to shifted when either that flag is set or the view was not shifted. Example:
        // both false gives shifted true; pressing again clears the flag and unshifts the view.
        if (this.currentKeyboard == currentKeyboard) {
            toggleShift();
            boolean nowShift = !keyboardView.isShifted();
            keyboardView.setShifted(shifted || nowShift);
            updateKeyLabels();
        }
    }

    /**
     * 设置大小写状态
     *
     * @param s 是否大写
     */
    public void setShifted(boolean s) {
        // Without a view the call is ignored, and the sticky flag is left unchanged too.
        if (null == keyboardView) {
            return;
        }
        shifted = s;
        keyboardView.setShifted(shifted);
        updateKeyLabels();
    }

    private void updateKeyLabels() {
        if (null == keyboardView) {
            Logger.d(TAG, "currentKeyboard is null when handleKeyLabel");
            return;
        }
        Keyboard currentKeyboard = keyboardView.getKeyboard();
        if (currentKeyboard == null) {
            Logger.d(TAG, "currentKeyboard is null when handleKeyLabel");
            return;
        }
        // Only each key's first code is checked: a shift key's on state mirrors the view, and
        // letter keys are relabeled in upper or lower case to match.
        List<Keyboard.Key> keys = currentKeyboard.getKeys();
        for (Keyboard.Key key : keys) {
            if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                key.on = (keyboardView.isShifted());
            }
            int code = key.codes[0];
            if (isLetterKey(code)) {
                char changeCode = (char) (keyboardView.isShifted() ? Character.toUpperCase(code)
                        : Character.toLowerCase(code));
                key.label = String.valueOf(changeCode);
            }
        }
    }


    private void sendKey(int keyCode, int[] keyCodes) {
        // While the input area is shown and the view is shifted, the code is uppercased before it
        // is buffered or committed.
        if (isInputAreaShown() && keyboardView.isShifted()) {
            keyCode = Character.toUpperCase(keyCode);
        }
        InputConnection ic = createInputConnection();
        if (null == ic) {
            return;
        }
        // Letters are buffered and shown as composing text only when letter input is enabled for
        // this field; everything else is committed at once as a single char.
        if (isLetterKey(keyCode) && letterInputEnabled) {
            // 字母追加到组合文本，并显示在候选区
            composingText.append((char) keyCode);
            ic.setComposingText(composingText, 1);
            updateShiftState(getEditorInfo());
            updateCandidates();
        } else {
            ic.commitText(String.valueOf((char) keyCode), 1);
        }
    }

    private void commitString(int primaryCode, String key, int[] keyCodes) {
        InputConnection ic = createInputConnection();
        if (null != ic) {
            // Only the given string is committed, with the cursor placed after it.
            ic.commitText(String.valueOf(key), 1);
        }
    }

    private void handleClose() {

        // Pending letters are committed before the finish code 2 is reported, so buffered text is
        // not lost when the keyboard closes.
        commitComposing(createInputConnection());
        onInputFinished(2);
        if (null != keyboardView) {
            keyboardView.closing();
        }
    }

    private void notifyClick(int primaryCode, View targetView) {
        // Without a registered listener the action click is dropped.
        if (null != clickListener) {
            clickListener.onViewClick(primaryCode, targetView);
        }
    }

    private void toggleShift() {
        shifted = !shifted;
    }

    private String getWordSeparators() {
        return this.wordSeparators;
    }

    /**
     * 认为不是字符，需要直接生效的键
     *
     * @param code
     * @return
     */
    public boolean isWordSeparator(int code) {
        // Casts the key code to a char and checks whether the separator string loaded in
        // createDialog contains it.
        String separators = getWordSeparators();
        return separators.contains(String.valueOf((char) code));
    }

    @Override
    public void swipeRight() {
        // A right swipe picks the first completion only in completion mode; other swipes are
        // ignored except swipe down.
        if (completionMode) {
            pickFirstCandidate();
        }
    }

    @Override
    public void swipeLeft() {

    }

    public void pickFirstCandidate() {
        pickCandidate(0);
    }

    public void pickCandidate(int index) {
        // A valid index in completion mode commits that completion and clears the candidate row.
        // In every other case, pending letters, if any, are committed whatever the index.
        if (completionMode && completions2 != null && index >= 0
                && index < completions2.length) {
            CompletionInfo ci = completions2[index];
            InputConnection ic = createInputConnection();
            if (ic != null) {
                ic.commitCompletion(ci);
            }
            if (candidateView != null) {
                candidateView.clear();
            }
            updateShiftState(getEditorInfo());
        } else if (composingText.length() > 0) {
            commitComposing(createInputConnection());
        }
    }

    public int getKeyboardHeight() {
        // Returns the view's measured height, 0 without a view, which can differ from the
        // keyboardHeight field set from the layout.
        int height = 0;
        if (null != keyboardView) {
            height = keyboardView.getHeight();
        }
        return height;
    }

    @Override
    public void swipeUp() {
        // no-op
    }

    @Override
    public void swipeDown() {
        // Swiping down closes the keyboard just like the cancel key.
        handleClose();
    }

    public void setLongPressEnabled(boolean longPressEnabled) {
        // Applies to both long-press clears: the key long press and the delete button long press.
        this.longPressEnabled = longPressEnabled;
    }

    public boolean isLongPressEnabled() {
        return longPressEnabled;
    }

    public void setClickListener(ViewClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 设置按键响应回调接口
     *
     * @param callback KeyCallback接口实例
     */
    public void setKeyCallback(KeyCallback callback) {
        this.keyCallback = callback;
    }

    /**
     * 设置键盘模式切换事件监听器
     *
     * @param listener ModeChangeListener接口实例
     */
    public void setModeChangeListener(ModeChangeListener listener) {
        this.modeChangeListener = listener;
    }

    /**
     * 设置按键事件监听器
     *
     * @param keyEventListener KeyEventListener接口实例
     */
    public void setKeyEventListener(KeyEventListener keyEventListener) {
        this.keyEventListener = keyEventListener;
    }

    /**
     * 设置一些附加状态样式的过滤器
     *
     * @param provider
     */
    public void setThemeProvider(KeyMapper provider) {
        this.themeProvider = provider;
    }

    /**
     * 设置header过滤器
     *
     * @param headerFilter
     */
    public void setHeaderFilter(ScrollOffsetProvider headerFilter) {
        this.headerFilter = headerFilter;
    }

    /**
     * 设置footer过滤器
     *
     * @param footerFilter
     */
    public void setFooterFilter(ScrollOffsetProvider footerFilter) {
        this.footerFilter = footerFilter;
    }

    public interface HexinKeyListener {
        boolean onHexinKey(int primaryCode, String text, String text2);
    }

    public interface ViewClickListener {
        /**
         * Called by notifyClick with the code -101 and the current target view.
         */
        void onViewClick(int primaryCode, View targetView);
    }


    /**
     * 按键响应回调接口
     */
    public interface KeyCallback {
        /**
         * 当键盘发生按键事件时调用
         *
         * @param keyCode  按键值
         * @param editView 被输入的View对象
         * @param keyCodes 操作相关的键盘编码
         */
        void onKeyDispatch(int keyCode, View editView, int[] keyCodes);
    }

    /**
     * 输入法状态监听接口
     */
    public interface ViewLifecycleListener {
        void onViewAttached(int orientation, View rootFrameView);

        void onViewDetached(int orientation, View rootFrameView);
    }

    /**
     * 键盘模式切换事件接口
     */
    public interface ModeChangeListener {
        /**
         * 当键盘模式发生变化时调用
         *
         * @param oldMode       原模式
         * @param newMode       新模式
         * @param currentTarget 被切换的View对象
         */
        void onModeChanged(int oldMode, int newMode, View currentTarget);
    }

    /**
     * Currently called only from handleBackspace, with KEYCODE_DELETE, the target view and the
     * active keyboardType.
     */
    public interface KeyEventListener {
        void onKeyEvent(int keyCode, View targetView, int keyboardType);
    }

}
