/*
 * A strip of three clickable cells that turns taps into key events for a HexinKeyListener. Once
 * inflation finishes, bindViews looks up the child views and tags hideLayout, duiShouJiaLayout and
 * orderLayout with a fixed KeyConfig each. onClick reads that tag back and forwards its imeAction,
 * hint and label to the listener set through setOnHexinKeyListener. initTheme repaints
 * backgrounds, the icon and a label color from ThemeManager, and relies on the fields that
 * bindViews filled.
 */
package com.calrenor.hexin.android.view.inputmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.view.inputmethod.HexinKeyboard.KeyConfig;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboard.HexinKeyListener;
import com.calrenor.hexin.plat.android.R;

public class FlashOrderPriceKeyboardRightView extends LinearLayout implements View.OnClickListener, HexinKeyboardPart {
    
    private RelativeLayout hideLayout;
    private RelativeLayout duiShouJiaLayout;
    private RelativeLayout orderLayout;

    private ImageView hideImageView;
    private TextView orderTypeTextView;
    private TextView orderPriceTextView;
    private TextView duiShouJiaTextView;
    /**
     * Receiver of every key event from this view; it is null until setOnHexinKeyListener is
     * called, and taps before that send nothing.
     */
    private HexinKeyListener keyListener;
    
    
    public FlashOrderPriceKeyboardRightView(Context context) {
        super(context);
    }

    public FlashOrderPriceKeyboardRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Binding waits for inflation to finish because the XML children exist only then; findViewById
     * would return null earlier, and the setTag calls below would fail.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        hideImageView = (ImageView) findViewById(R.id.hideImageView);
        duiShouJiaTextView = (TextView) findViewById(R.id.duiShouJiaTextView);
        orderPriceTextView = (TextView) findViewById(R.id.orderPriceTextView);
        orderTypeTextView = (TextView) findViewById(R.id.orderTypeTextView);
        
        hideLayout = (RelativeLayout) findViewById(R.id.hideLayout);
        // The tag carries the key code -3, which onClick reads back on each tap; a cell without a
        // KeyConfig tag would send nothing.
        hideLayout.setTag(new KeyConfig(-3));
        hideLayout.setOnClickListener(this);
        duiShouJiaLayout = (RelativeLayout) findViewById(R.id.duiShouJiaLayout);
        duiShouJiaLayout.setTag(new KeyConfig(-60005));
        duiShouJiaLayout.setOnClickListener(this);
        orderLayout = (RelativeLayout) findViewById(R.id.orderLayout);
        orderLayout.setTag(new KeyConfig(-101));
        orderLayout.setOnClickListener(this);
    }
    
    /**
     * Replaces any earlier listener. onClick reads the field on every tap, so the listener may be
     * set before or after inflation.
     */
    public void setOnHexinKeyListener(HexinKeyListener keyListener) {
        this.keyListener = keyListener;
    }    
    /**
     * Colors are fetched for the active theme on each call, so calling it again after a theme
     * switch repaints the strip. The view itself and both divider lines get the divider color, the
     * hide and duiShouJia cells get the header color, and orderLayout is not recolored here.
     */
    public void initTheme() {
        int dividerLineColor, headerViewColor, textColor;
               
        dividerLineColor = ThemeManager.getColor(getContext(),R.color.lj_key_dividerline_color);
        headerViewColor = ThemeManager.getColor(getContext(),R.color.lj_key_board_headerview_color);
        textColor = ThemeManager.getColor(getContext(),R.color.lj_key_label_textcolor);  
        
        setBackgroundColor(dividerLineColor);
        findViewById(R.id.dividerline1).setBackgroundColor(dividerLineColor);
        findViewById(R.id.dividerline2).setBackgroundColor(dividerLineColor);
        hideLayout.setBackgroundColor(headerViewColor);
        duiShouJiaLayout.setBackgroundColor(headerViewColor);
        hideImageView.setImageResource(ThemeManager.getDrawableRes(
                getContext(), R.drawable.lj_keyboard_hide));
        duiShouJiaTextView.setTextColor(textColor);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();

        // Views without a KeyConfig tag, and taps made while no listener is set, are ignored
        // silently.
        if (tag instanceof KeyConfig) {
            KeyConfig key = (KeyConfig)tag;
            if (keyListener != null) {
                keyListener.onHexinKey(key.imeAction, key.hint, key.label);
            }
        }
    }
    
}
