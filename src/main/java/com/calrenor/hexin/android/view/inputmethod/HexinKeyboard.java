/*
 * Builds a keyboard from an XML layout in which every key is an OffsetKey, and while the layout is
 * parsed it keeps references to the keys whose first code is -101, -3 or -5. After construction,
 * callers restyle those keys in place: applyDoneIcon and applyDeleteIcon swap in themed icons for
 * the -3 and -5 keys, and updateEnterKey relabels the -101 key from the focused field's
 * EditorInfo. Each of these does nothing when the layout has no matching key.
 */
package com.calrenor.hexin.android.view.inputmethod;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.plat.android.R;

public class HexinKeyboard extends Keyboard {

    /**
     * These are assigned from createKeyFromXml, which the base constructor calls before this
     * class's own field setup runs. The fields have no initializer, so adding "= null" would erase
     * the keys that were already captured.
     */
    private Key enterKey;
    private Key doneKey;
    private Key deleteKey;

    public HexinKeyboard(Context ctx, int mode) {
        super(ctx, mode);
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        Key key = new OffsetKey(res, parent, x, y, parser);
        // Only the first code of each key is compared; if several keys share a code, the last one
        // parsed is kept.
        if (key.codes[0] == -101) {
            enterKey = key;
        } else if (key.codes[0] == -3) {
            doneKey = key;
        } else if (key.codes[0] == -5) {
            deleteKey = key;
        }
        return key;
    }

    /**
     * Ignored when the layout has no -3 key or ctx is null; the icon comes from the drawable id
     * that ThemeManager returns for the base done drawable in this context.
     */
    public void applyDoneIcon(Context ctx) {
        if (doneKey != null) {
            if (ctx != null) {
                Resources res = ctx.getResources();
                doneKey.icon = res.getDrawable(ThemeManager.getDrawableRes(ctx, R.drawable.lj_sym_keyboard_done));
            }
        }
    }

    public void applyDeleteIcon(Context ctx) {
        if (deleteKey != null) {
            if (ctx != null) {
                Resources res = ctx.getResources();
                deleteKey.icon = res.getDrawable(ThemeManager.getDrawableRes(ctx, R.drawable.lj_keyboard_delete));
            }
        }
    }

    /**
     * The enter key's look is chosen in two stages. First, the action bits of imeOptions, masked
     * together with IME_FLAG_NO_ENTER_ACTION, choose among go, next, search, send and done. Only
     * when none of those match does actionId decide. Because the flag bit is kept in the mask, a
     * field with IME_ACTION_DONE plus that flag matches no first-stage case and falls through to
     * actionId.
     */
    public void updateEnterKey(Resources res, EditorInfo info) {
        if (enterKey == null) {
            return;
        }
        boolean handled = false;
        switch (info.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
                enterKey.iconPreview = null;
                enterKey.icon = null;
                if (info.actionLabel != null && !"".equals(info.actionLabel)) {
                    enterKey.label = info.actionLabel;
                } else {
                    enterKey.label = res.getText(R.string.lj_label_go_key);
                }
                handled = true;
                break;
            case EditorInfo.IME_ACTION_NEXT:
                enterKey.iconPreview = null;
                enterKey.icon = null;
                enterKey.label = res.getText(R.string.lj_keyboard_key_next);
                handled = true;
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                enterKey.icon = res.getDrawable(R.drawable.lj_sym_keyboard_search);
                enterKey.label = null;
                handled = true;
                break;
            case EditorInfo.IME_ACTION_SEND:
                enterKey.iconPreview = null;
                enterKey.icon = null;
                enterKey.label = res.getText(R.string.lj_label_send_key);
                handled = true;
                break;
            case EditorInfo.IME_ACTION_DONE:
                enterKey.iconPreview = null;
                enterKey.icon = null;
                if (info.actionLabel != null && !"".equals(info.actionLabel)) {
                    enterKey.label = info.actionLabel;
                } else {
                    enterKey.label = res.getText(R.string.lj_label_ok_key);
                }
                handled = true;
                break;
        }
        if (!handled) {
            // Values 8 and 9 show an icon with no label, and 7 shows a text label as the done case
            // does. Any other actionId clears the icon and shows the next text.
            switch (info.actionId) {
                case 8:
                    enterKey.iconPreview = null;
                    enterKey.icon = res.getDrawable(R.drawable.lj_hexin_keyboard_buy);
                    enterKey.label = null;
                    break;
                case 9:
                    enterKey.iconPreview = null;
                    enterKey.icon = res.getDrawable(R.drawable.lj_hexin_keyboard_sell);
                    enterKey.label = null;
                    break;
                case 7:
                    enterKey.iconPreview = null;
                    enterKey.icon = null;
                    if (info.actionLabel != null && !"".equals(info.actionLabel)) {
                        enterKey.label = info.actionLabel;
                    } else {
                        enterKey.label = res.getText(R.string.lj_label_ok_key);
                    }
                    break;
                default:
                    enterKey.icon = null;
                    enterKey.label = res.getText(R.string.lj_keyboard_key_next);
                    break;
            }
        }
    }

    /**
     * Shifts the hit test for keys whose first code is -3. The y coordinate is lowered by 10
     * before the base check, so the accepted area slides 10 units down. For a key spanning y 100
     * to 160, a touch at 165 counts as inside and one at 105 does not.
     */
    static class OffsetKey extends Keyboard.Key {

        public OffsetKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
        }

        @Override
        public boolean isInside(int x, int y) {
            if (codes[0] == -3) {
                y -= 10;
            }
            return super.isInside(x, y);
        }
    }

    public static class KeyConfig {

        public String label;
        public String hint;

        public int imeAction;

        public KeyConfig(int ime) {
            imeAction = ime;
        }
    }
}
