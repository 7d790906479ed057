/*
 * Draws one row of a stock quote table as a custom View: either the fixed first column with the
 * stock name, code and market logo, or the content columns to its right. Callers store data
 * through one of the setData overloads (plain arrays indexed by column, or key maps with top and
 * bottom key arrays for the two-line style) and may also call setFontType, setOption and the
 * column alignment setters; onDraw then picks a drawing routine from drawMode, layoutMode and
 * fontType. Each routine right-aligns text in columns of columnWidth and handles overflow by
 * shrinking the font in fontStepSize steps, shortening numbers, adding an ellipsis or wrapping
 * onto at most three lines. The paints are shared and resized on every draw, and fitText and
 * getNameTextSize leave their chosen paint in currentPaint for drawStockName to use.
 */
package com.calrenor.hexin.android.component.hangqing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.weituo.WeituoFilter;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class HangQingTableItem extends View{
    /**
     * Index 0 is the name column and indexes from 1 are content columns; colors must run parallel,
     * and onDraw draws nothing outside the two-line style unless both have the same length of at
     * least 3.
     */
    private String[] texts;
    private int[] colors;
    /**
     * Used only by the two-line style: for column i, topKeys[i] and bottomKeys[i] name the keys to
     * look up here and in colorMap. A column index past the end of a key array is drawn as "--".
     */
    private HashMap<Integer, String> textMap;
    private HashMap<Integer, Integer> colorMap;
    private int[] topKeys;
    private int[] bottomKeys;
    /**
     * Every column gets this same width, and the x origin of a drawn column is (position - 1) *
     * columnWidth, so column 1 starts at 0.
     */
    private int columnWidth;
    /**
     * Each inner list holds indexes into texts whose values are joined with "/" into one cell by
     * drawGroupedColumns.
     */
    private ArrayList<ArrayList<Integer>> columnGroups;
    
    protected float smallTextSize;
    /**
     * These starting sizes are replaced from dimension resources in loadResources.
     */
    private float textSize = 18;
    private float nameTextSize = 19;
    
    private Paint namePaint;
    private Paint textPaint;
    private Paint subPaint;
    private Paint sidePaint;
    /**
     * Shared between calls: fitText and getNameTextSize set it to the paint they picked, and
     * drawStockName draws with it, falling back to textPaint only while it is still null.
     */
    private Paint currentPaint = null;
    
    protected int cellPadding;
    protected int cellPaddingRight = 30;
    protected int cellPaddingRightSmall = 10;
    
    /**
     * Matches FIX_VIEW or CONTENT_VIEW; with any other value onDraw draws nothing.
     */
    private int drawMode = 2;
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_BUTTON = 1;
    
    /**
     * Per-column flag; a column whose entry equals ALIGN_CENTER is drawn at half its right-align
     * offset.
     */
    private byte[] columnAlign;
    private float logoWidth;
    /**
     * Values 1, 2, 3 and 5 select a logo bitmap drawn before the stock code; every other value
     * draws the code without a logo.
     */
    private int marketType = 0;
    private int leftMargin;
    private String stockCode;
    private int codePaddingTop = 10;
    private int paddingRight = 30;
    private int codePaddingLeft = 4;
	private float codeTextSize = 16;
	/**
	 * Selects the drawing routine in onDraw; in CONTENT_VIEW any value other than DEFAULTFONT,
	 * TWOLINE and GROUP falls through to onDrawWithWeiTuo.
	 */
	private int fontType = DEFAULTFONT;
	/**
	 * Subtracted from base text sizes by adjustForFontType for FONTUP and GROUP only.
	 */
	private float fontDiffSize = 5;
	/**
	 * Pixels taken off the font size at each shrink step; after n steps the size is base - n *
	 * fontStepSize.
	 */
	private float fontStepSize = 2;
	/**
	 * The value 2 selects the two-line first column (name over code); any other value draws the
	 * name on a single line.
	 */
	private float layoutMode = 2;
	/**
	 * Column indexes to skip; each skipped column shifts every later column one columnWidth to the
	 * left.
	 */
	private ArrayList<Integer> arrayList;
	private static final int FONTUP=2;
	private static final int TWOLINE=3;
	private static final int GROUP=4;
	private static final int DEFAULTFONT=1;
	/**
	 * Read by onDrawWithWeiTuo at index i for each drawn column, so when it is set it needs an
	 * entry for each of them; an entry of 1 puts a rounded highlight behind that cell.
	 */
	private int[] flagList;
	/**
	 * Resolved once at construction from MiddlewareProxy.getCurrentActivity() rather than from
	 * this view's context, so a current activity has to exist when the row is created.
	 */
	private final int bgPadding = MiddlewareProxy.getCurrentActivity().getResources()
            .getDimensionPixelSize(R.dimen.lj_dimen_6dp);
    /**
     * 表示第一行的view（行情）
     */
    public static final int FIX_VIEW = 1;
    /**
     * 表示第二行的view
     */
    public static final int CONTENT_VIEW = 2;

    public static final String DEFAULTVALUE = "--";
    
    public static final byte DRAW_OPTION_UNCOVER = 0x1;
    public static final byte DRAW_OPTION_ELIPSIS = 0x2;
    /**
     * 字符串，数字居中
     * */
    public static final byte ALIGN_CENTER = 0x1;

    /**
     * Bit set made of DRAW_OPTION_UNCOVER and DRAW_OPTION_ELIPSIS, tested with a mask so both can
     * be on together.
     */
    private byte drawOption;
    public HangQingTableItem(Context context) {
        super(context);
        // Paints and sizes are created here, so every later draw can assume namePaint, textPaint,
        // subPaint and sidePaint are non-null.
        loadResources();
    }

    /**
     * Returns the name and code of this row, or null when there is no usable code (empty or "--").
     * Array data with more than two entries uses texts[0] and stockCode; otherwise only the
     * two-line style reads the maps, name under key 55 and code under key 4. Array data with an
     * unusable code returns null without trying the maps.
     */
    public EQBasicStockInfo getStockInfo(){
    	if(texts !=null&&texts.length>2){
    		String name = texts[0];
    		String code = stockCode;
    		if(!TextUtils.isEmpty(code)&&!DEFAULTVALUE.equals(code.trim())){
    			return new EQBasicStockInfo(name, code);
    		}
    	}else{
    		if(textMap!=null){
    			if(TWOLINE==fontType){
    				String name = textMap.get(55);
    				String code = textMap.get(4);
    				if(!TextUtils.isEmpty(code)&&!DEFAULTVALUE.equals(code.trim())){
        				return new EQBasicStockInfo(name, code);
        			}
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * Example: with fontType GROUP, a base size of 40 and fontDiffSize 5, the result is 35;
     * DEFAULTFONT and TWOLINE keep 40.
     */
    private float adjustForFontType(float size) {
		if (fontType == FONTUP || fontType == GROUP) {
			return size - fontDiffSize;
		} else {
			return size;
		}
	}
    /**
     * All sizes come from dimension resources, so they are already scaled for screen density.
     */
    private void loadResources(){
        nameTextSize = getContext().getResources().getDimension(R.dimen.lj_dragablelist_stockname_textsize);
        smallTextSize = getContext().getResources().getDimension(R.dimen.lj_dragablelist_stockname_smallsize);
        codeTextSize = getContext().getResources().getDimension(R.dimen.lj_dragablelist_code_textsize);
        textSize = getContext().getResources().getDimension(R.dimen.lj_dragablelist_textsize);
        
        cellPaddingRight = (int)getResources().getDimension(R.dimen.lj_dragablelist_cell_padding_right);
        cellPadding = (int)getResources().getDimension(R.dimen.lj_dimen_20dp);
        cellPaddingRightSmall = (int)getResources().getDimension(R.dimen.lj_dragablelist_cell_padding_right_small);
        paddingRight = (int)getResources().getDimension(R.dimen.lj_dragablelist_cell_padding_right);
        
        leftMargin = (int)getResources().getDimension(R.dimen.lj_dimen_10dp);
        logoWidth = getResources().getDimension(R.dimen.lj_hangqing_stock_logo_width);
        codePaddingTop = (int)getResources().getDimension(R.dimen.lj_hangqing_stock_code_paddingtop);
        codePaddingLeft = (int)getResources().getDimension(R.dimen.lj_hangqing_stock_code_paddingleft);
    	fontDiffSize = getResources().getDimension(R.dimen.lj_rzrq_column_dragable_item_fontdiff_size);
        namePaint = new Paint();
        namePaint.setAntiAlias(true);

        subPaint = new Paint();
        subPaint.setAntiAlias(true);
        

        Typeface typeFaces = null;
        // The digital typeface is loaded from the asset only when MiddlewareProxy.getHexin() holds
        // none, and is stored back there so later rows reuse it; namePaint and subPaint keep the
        // default typeface.
        if(MiddlewareProxy.getHexin()!=null){
        	typeFaces = MiddlewareProxy.getHexin().getTypeface();
        }
    	if(typeFaces==null){
    		typeFaces = Typeface.createFromAsset(getContext().getAssets(), "fonts/digital.ttf");
    		if(MiddlewareProxy.getHexin()!=null){
            	MiddlewareProxy.getHexin().setTypeface(typeFaces);
        	}
    	}
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        sidePaint = new Paint();
        if (typeFaces != null) {
            textPaint.setTypeface(typeFaces);
            sidePaint.setTypeface(typeFaces);
        }
    }
    
    /**
     * Returns the x at which s ends flush with width; negative means s is wider than width.
     * Example: width 100 and a text measuring 40 gives 60. A null string counts as width 0.
     */
    private float alignRight( String s, Paint paint, int width) {
    	return width - (s !=null ? paint.measureText(s) : 0);
    }
    
    /**
     * 适配文字长度
     * @param s 文字内容
     * @param p1 原始Paint
     * @param p2 缩小的Paint
     * @param contentMinLength 列宽度
     */
    private String fitText( String s, Paint p1, Paint p2, int contentMinLength, boolean isElissValid) {
    	// Leaves currentPaint at p2 once p1 overflows. When p2 also overflows and ellipsis is off,
    	// numbers with a dot after the first character are shortened: "12.34万" becomes "12万", and
    	// a plain decimal number is rounded with "#.##", so "3.14159" becomes
    	// "3.14". Any other text is returned unchanged even if it still overflows.
    	currentPaint = p1;
    	
		if (s != null) {
			float right = p1.measureText(s);
			if (right > contentMinLength) {
				currentPaint = p2;
				float extValue = p2.measureText(s);
				if (extValue > contentMinLength) {
					int length = s.length();
					// With isElissValid the text is cut to fit and gets a trailing ellipsis
					// instead of being reformatted as a number.
					if(isElissValid){
						s = truncateWithEllipsis(s, p2, contentMinLength, false);
					}else{
						int indexOf=s.indexOf(".");
						if(indexOf>0){
							String extStr=s.substring(length-1, length);
							if("万".equals(extStr)||"亿".equals(extStr)){
								s=s.substring(0,indexOf)+extStr;
							}else{
								// The pattern accepts digits with at most one dot, so a leading
								// minus sign or a trailing percent sign makes it fail and the text
								// is returned unchanged.
								Pattern pattern = Pattern.compile("\\d+\\.?\\d*");
								if(pattern.matcher(s).matches()){
	    			    			DecimalFormat df=new DecimalFormat("#.##");
	    			    			String text=s;
	    			    			return df.format(Double.valueOf(text));
	    			    		}
							}
						}
					}
				}
			}
		}
		return s;
    }
    
    /**
     * 文字缩小
     * @param s 文字内容
     * @param paint 缩小的paint
     * @param maxLength 列宽度
     */
    private String shrinkText(String s, Paint paint, float maxLength) {
    	// Returns s unchanged for null inputs, for a negative limit, or when s already fits. An
    	// overflowing value with a dot after the first character is kept as is if it ends in 万 or
    	// 亿. If it is a plain decimal number it is rounded to two decimals, so "12.3456"
    	// becomes "12.35". Anything else is cut with an ellipsis, but only when
    	// DRAW_OPTION_ELIPSIS is set.
    	if(s==null||paint==null||maxLength<0){
    		return s;
    	}
		if(paint.measureText(s) > maxLength){
			int length =  s.length();
			int indexOf=s.indexOf(".");
			if(indexOf>0){
				String extStr=s.substring(length-1, length);
				if("万".equals(extStr)||"亿".equals(extStr)){
					return s;
				}else{
					// A leading minus sign or trailing percent sign fails this pattern, so such a
					// value goes on to the ellipsis step.
					Pattern pattern = Pattern.compile("\\d+\\.?\\d*");
		    		if(pattern.matcher(s).matches()){
		    			DecimalFormat df=new DecimalFormat("#.##");
		    			String text=s;
		    			return df.format(Double.valueOf(text));
		    		}
				}
			}
			int drawOpt = drawOption;
	    	if((drawOpt&DRAW_OPTION_ELIPSIS)==DRAW_OPTION_ELIPSIS){
	    		s=truncateWithEllipsis(s, paint, maxLength, true);
	    	}
		}
		return s;
    }
    
    /**
     * Walks i from length - 1 down and returns the longest prefix whose width fits, followed by an
     * ellipsis; with isNeedDot the prefix is measured with a trailing "." added, otherwise the
     * bare prefix alone is measured. Example: if "ABCDEF" first fits at i = 3, the result is
     * "ABC…". When not even the empty prefix fits, str comes back unchanged.
     */
    private String truncateWithEllipsis(String str, Paint paint, float maxWidth, boolean isNeedDot) {

        for (int i = str.length() - 1; i >= 0; i--) {
        	String newStr=str.substring(0, i);
        	if(isNeedDot){
        		newStr += ".";
        	}
        	float width= paint.measureText(newStr);
            if (width <= maxWidth) {
                return str.substring(0, i) + "\u2026";
            }
        }
        return str;
    }
    
    /**
     * 绘制表格内容
     * @param canvas 画布
     * @param length 列数
     */
	private void drawColumnsSimple(Canvas canvas, int length, float fixColWidth) {
		textPaint.setTextSize(textSize);
		float ascent = textPaint.ascent();
		// ascent is negative, so this baseline sits below the middle by half the ascent. Example:
		// height 60 and ascent -14 give y = 37, which centres the glyphs vertically.
		int y = (int) ((getHeight() - ascent) / 2.0f);
		int hiddenCount = 0;
		for (int i = 1; i < length; i++) {
			String text = null;
			if (arrayList != null) {
				if (arrayList.contains(i)) {
					hiddenCount++;
					continue;
				}
			}
			text = texts[i];
			if (text != null) {
				// 文字的右边距离columnWidth的距离
				int rightWidth = columnWidth - cellPadding;
				float right = alignRight(text, textPaint, rightWidth);
				if (right < 0) {
					if ((drawOption & DRAW_OPTION_ELIPSIS) == DRAW_OPTION_ELIPSIS) {
						text = shrinkText(text, textPaint, rightWidth);
					} else {
						text = fitText(text, textPaint, textPaint, rightWidth, false);
					}
					// Measured again because shrinkText or fitText may have shortened the text.
					right = alignRight(text, textPaint, rightWidth);
				}
				textPaint.setColor(HexinUtils.getTransformedColor(colors[i], getContext()));
				ascent = textPaint.ascent();


				// With DRAW_OPTION_UNCOVER, text that still overflows starts cellPadding inside
				// its own column and runs off to the right rather than starting inside the
				// previous column.
				if (right < 0
						&& (drawOption & DRAW_OPTION_UNCOVER) == DRAW_OPTION_UNCOVER) {
					right = cellPadding;
				}
				if (columnAlign != null && i < columnAlign.length && columnAlign[i] == ALIGN_CENTER) {
					// Adding half the right-align offset leaves equal space on both sides of the
					// text within rightWidth.
					canvas.drawText(text, (i - hiddenCount - 1) * columnWidth + right/2.0f, y, textPaint);
				} else {

					canvas.drawText(text, (i - hiddenCount - 1) * columnWidth + right, y, textPaint);
				}
			}
		}
	}

    /**
     * length here is topKeys.length, so one column is drawn per top key starting at index 1;
     * hidden columns are not skipped.
     */
    private void drawTwoLineRows(Canvas canvas, int length, float fixColWidth) {
        int rightWidth = columnWidth - cellPaddingRightSmall * 2;
        float fontSize = adjustForFontType(smallTextSize);
        textPaint.setTextSize(fontSize);
        // Integer division. Example: height 80 and codePaddingTop 10 give a top baseline of 35;
        // with an ascent of -12 the bottom baseline is 35 + 12 + 10 = 57, one line height plus
        // codePaddingTop lower.
        float firtItemY = getHeight()/2 - codePaddingTop/2; 
        float secondItemY = firtItemY - textPaint.ascent() + codePaddingTop;

		for (int i = 1; i < length; i++) {
			String topText;
			int topColor;
			if (topKeys.length > i) {
				int key = topKeys[i];
				topText = textMap.get(key);
				Integer integer = colorMap.get(key);
				if (integer == null) {
					// A key with no color entry gets -1, the same value used for a missing key.
					topColor = -1;
				} else {
					topColor = integer.intValue();
				}
			} else {
				topText = "--";
				topColor = -1;
			}

			String bottomText;
			int bottomColor = -1;
			if (bottomKeys.length > i) {
				int key = bottomKeys[i];
				bottomText = textMap.get(key);
				Integer integer = colorMap.get(key);
				if (integer != null) {
					bottomColor = integer.intValue();
				}

			} else {
				bottomText = "--";
				bottomColor = -1;
			}

			float leftPadding = (i - 1) * columnWidth;
			drawTextLine(canvas, leftPadding, firtItemY, rightWidth, topText, topColor, false);
			drawTextLine(canvas, leftPadding, secondItemY, rightWidth, bottomText, bottomColor, false);
		}
	}
    
    /**
     * Sizes the text, shrinking it step by step until at least 1 px is left within rightWidth.
     * Example: base 30, fontStepSize 2 and a text that only fits at 28 end with stepCount 1 and a
     * draw at size 28. isLogo left-aligns at cellPaddingRightSmall; otherwise the text is
     * right-aligned.
     */
    private void drawTextLine(Canvas canvas, float leftPadding, float itemY, int rightWidth, String text, int color , boolean isLogo) {
    	if(text==null){
    		text = "--";
    	}
    	float fontSize = adjustForFontType(smallTextSize);
		textPaint.setTextSize(fontSize);
		textPaint.setColor(HexinUtils.getTransformedColor(color,
				getContext()));
		float currentWidth = alignRight(text, textPaint, rightWidth);
		int stepCount = 0;
		// Only the measurement changes in this loop; textPaint keeps the base size until the step
		// count is applied below.
		while (currentWidth < 1) {
			currentWidth = getShrunkX(text, textPaint, rightWidth,
					++stepCount, fontStepSize);
		}
		if (stepCount > 0) {
			float newFontSize = fontSize - stepCount * fontStepSize;
			textPaint.setTextSize(newFontSize);
		}
		canvas.drawText(text, leftPadding + (isLogo ? cellPaddingRightSmall : currentWidth ), itemY, textPaint);
    }

	/**
	 * 绘制两行模式的首列
	 */
	private void drawFirstRowTwoLine(Canvas canvas, float offset) {
		// Uses index 0 of topKeys and bottomKeys, the name-column entries, and draws both lines
		// left-aligned at the same baselines drawTwoLineRows uses.
		float fontSize = adjustForFontType(smallTextSize);
		textPaint.setTextSize(fontSize);
		int rightWidth = columnWidth - cellPaddingRightSmall * 2;
		float firtItemY = getHeight() / 2 - codePaddingTop / 2;
		float secondItemY = firtItemY - textPaint.ascent() + codePaddingTop;
		String topText;
		int topColor;
		if (topKeys.length > 0) {
			int key = topKeys[0];
			topText = textMap.get(key);
			Integer integer = colorMap.get(key);
			if (integer == null) {
				topColor = -1;
			} else {
				topColor = integer.intValue();
			}
		} else {
			topText = "--";
			topColor = -1;
		}

		String bottomText;
		int bottomColor;
		if (bottomKeys.length > 0) {
			int key = bottomKeys[0];
			bottomText = textMap.get(key);
			Integer integer = colorMap.get(key);
			if (integer == null) {
				bottomColor = -1;
			} else {
				bottomColor = integer.intValue();
			}

		} else {
			bottomText = "--";
			bottomColor = -1;
		}
		float leftPadding = 0 * columnWidth;
		// 画上面
		drawTextLine(canvas, leftPadding, firtItemY, rightWidth, topText, topColor, true);
		// 画下面
		drawTextLine(canvas, leftPadding, secondItemY, rightWidth, bottomText, bottomColor, true);
	}
    
    /**
     * 获取合适字体
     * @param length 总长度
     * @param text 文字内容
     * @param p1 字体样式一
     * @param p2 字体样式二
     */
    private float getNameTextSize(int length, String text, Paint p1,
			Paint p2) {
		// Returns p1's size if the text fits within length, otherwise p2's size if that fits,
		// otherwise a size from HexinUtils.getFitTextSize based on p2. currentPaint is left at the
		// paint that was tried last, and drawStockName depends on that side effect. A null text
		// returns p1's size.
		currentPaint = p1;
		if (text != null) {
			float ext = p1.measureText(text);
			if (ext > length) {
				currentPaint = p2;
				ext = p2.measureText(text);
				if (ext > length) {
					float fitTextSize = HexinUtils.getFitTextSize(length, text,
							currentPaint.getTextSize(), currentPaint);
					return fitTextSize;
				}
			}
		}
		return currentPaint.getTextSize();
	}
    
    /**
     * Without a stock code the name is drawn alone and centred; with one the name baseline sits at
     * the vertical middle and the code (plus any market logo) is drawn below it.
     */
    private void drawStockName(Canvas canvas, float offset) {
    	String stockName = texts[0];
    	namePaint.setTextSize(adjustForFontType(nameTextSize));
		textPaint.setTextSize(adjustForFontType(textSize));
		subPaint.setTextSize(adjustForFontType(smallTextSize));
    	int x = leftMargin;
    	if(TextUtils.isEmpty(stockName)){
			stockName = DEFAULTVALUE;
		}
    	if(TextUtils.isEmpty(stockCode)){
        	if(currentPaint==null){
        		currentPaint = textPaint;
        	}
    		float ascent = currentPaint.getTextSize();
    		// Example: height 60, text size 20 and ascent -18 give y = 20 + 18 = 38.
    		int y =  (int)((getHeight() - ascent)/2.0f -currentPaint.ascent());
    		currentPaint.setColor(HexinUtils.getTransformedColor(colors[0], getContext()));
    		 ascent = currentPaint.ascent();
    		 
    		canvas.drawText(stockName, x, y, currentPaint);
    	}else {

    		int y = getHeight()/2;
    		float nameTextSize = getNameTextSize(columnWidth - x, stockName, namePaint, subPaint);
    		// This resizes whichever of namePaint or subPaint getNameTextSize left in
    		// currentPaint; the sizes are set again at the start of the next call.
    		currentPaint.setTextSize(nameTextSize);
    		currentPaint.setColor(HexinUtils.getTransformedColor(colors[0], getContext()));
    		float ascent = currentPaint.ascent();
    		 canvas.drawText(stockName, x, y, currentPaint);
    		 textPaint.setTextSize(adjustForFontType(codeTextSize));
    		 Bitmap dr = null;
    		 int dx = 0;
    		 int codeWidth = 0;
    		 // 按市场类型绘制市场标志
    		 switch (marketType) {
		        case 1:
		        	dr = ThemeManager.getTransformedBitmap(getContext(), -2, R.drawable.lj_hk);
		        	// codeWidth adds a gap between the logo and the code only when a logo is
		        	// drawn; without one the code starts at leftMargin.
		        	codeWidth = codePaddingLeft;
		        	break;
		        case 2:
		        	dr = ThemeManager.getTransformedBitmap(getContext(), -2, R.drawable.lj_us);
		        	codeWidth = codePaddingLeft;
		        	break;
		        case 3:
		        	dr = ThemeManager.getTransformedBitmap(getContext(), -2, R.drawable.lj_rzrq);
		        	codeWidth = codePaddingLeft;
		        	break;
		        case 5:
		        	dr = ThemeManager.getTransformedBitmap(getContext(), -2, R.drawable.lj_hgt);
		        	codeWidth = codePaddingLeft;
		        	break;
		        default:
		           	break;
			}
    		 if(dr!=null){
    			 Bitmap bitmap = scaleBitmap(dr, logoWidth);
    			 // The bitmap's top edge is placed codePaddingTop below the name baseline.
    			 int logoY = y + codePaddingTop;
    			 canvas.drawBitmap(bitmap, x, logoY, namePaint);
    			 dx = bitmap.getWidth();
    		 }
    		 // Subtracting the (negative) ascent puts the top of the code glyphs at y +
    		 // codePaddingTop, level with the top of the logo.
    		 float codeY = y - textPaint.ascent() + codePaddingTop;
    		 textPaint.setColor(ThemeManager.getColor(getContext(), R.color.lj_hangqing_table_stockcode_color));
    		 canvas.drawText(WeituoFilter.formatStockCode(stockCode), x + codeWidth + dx, codeY, textPaint);
    	}
    		
    }
    
    
    /**
     * Builds a fresh Paint on every draw, so the name uses the default typeface; it is
     * left-aligned at paddingRight and must fit within columnWidth - paddingRight.
     */
    private void drawNameSingle(Canvas canvas){
    	String name = texts[0];
    	float fontSize = adjustForFontType(textSize);
    	Paint paint1 = new Paint();
        paint1.setTextSize(fontSize);
        paint1.setAntiAlias(true);
        float maxLength = columnWidth - paddingRight; 
        if((drawOption&DRAW_OPTION_ELIPSIS)==DRAW_OPTION_ELIPSIS){
        	String text = shrinkText(name, paint1, maxLength);
        	name = text;
        }else{
        	float ext = paint1.measureText(name);
        	int i = 0;
        	// Without the ellipsis option the font drops by fontStepSize until the name fits.
        	// Example: base 30, step 2 and a name fitting at 26 take two steps.
        	while(ext > maxLength){
        		paint1.setTextSize(fontSize - ++i * fontStepSize);
        		ext = paint1.measureText(name);
        	}
        }
        float ascent = paint1.ascent();
		int y = (int) ((getHeight() - ascent) / 2.0f);
		
		paint1.setColor(HexinUtils.getTransformedColor(colors[0], getContext()));
		canvas.drawText(name, paddingRight, y, paint1);
    }
    
    /**
     * Same fitting as drawNameSingle but with sidePaint and its digital typeface, over the full
     * columnWidth, and the name is centred horizontally.
     */
    private void drawNameFit(Canvas canvas){
    	String name = texts[0];
    	float fontSize = adjustForFontType(textSize);
        sidePaint.setTextSize(fontSize);
        sidePaint.setAntiAlias(true);
        float maxLength = columnWidth;
        if((drawOption&DRAW_OPTION_ELIPSIS)==DRAW_OPTION_ELIPSIS){
        	String text = shrinkText(name, sidePaint, maxLength);
        	name = text;
        }else{
        	float ext = sidePaint.measureText(name);
        	int i = 0;
           
        	while(ext > maxLength){
        		sidePaint.setTextSize(fontSize - ++i * fontStepSize);
        		ext = sidePaint.measureText(name);
        	}
        	
        }
        float right = alignRight(name, sidePaint, (int)maxLength);
        float x = (right/2.0f);
        float ascent = -sidePaint.ascent();
		float y = (getHeight()  + ascent) / 2.0f;
		sidePaint.setColor(HexinUtils.getTransformedColor(colors[0], getContext()));
        canvas.drawText(name, x, y, sidePaint);
    }
    
    /**
     * Returns the space left after s at a size reduced by step * stepSize. Example: size 30, step
     * 2, stepSize 2 measures at 26. The measuring Paint is new and takes only the text size from
     * paint.
     */
    private float getShrunkX( String s, Paint paint, int width, int step, float stepSize) {
		Paint p1 = new Paint();
		p1.setTextSize(paint.getTextSize() - step * stepSize);
		return  width - (s !=null ? p1.measureText(s) : 0);
	}
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The two-line style reads its data from the maps, so the array checks apply only to the
        // other styles.
        if(TWOLINE!=fontType){
	        if(texts == null || colors == null){
	            return;
	        }
		    if(texts == null || colors == null || texts.length <3 || texts.length != colors.length){
		    	return;
		    }
		}
        int length = 0;
        if(texts != null){
            length = texts.length;
        }
        float fixwidth = 0;
        switch (drawMode){
            case FIX_VIEW:
            	if(layoutMode==2){//两行
        			if(fontType == TWOLINE){
            			// Drawn only when the maps still pass isDataValid; otherwise the view
            			// stays blank.
            			boolean isValid = isDataValid(textMap, colorMap, topKeys, bottomKeys);
            			if(isValid){
                        	drawFirstRowTwoLine(canvas,fixwidth);
                        } 
            		}else{
            			drawStockName(canvas,fixwidth);
            		}
                    
            	}else{//单行
            		if(fontType == DEFAULTFONT){
            			drawNameSingle(canvas);
            		}else{
            			drawNameFit(canvas);
            		}
            	}
                break;
            case CONTENT_VIEW:
            	if(fontType == DEFAULTFONT){
            		 drawColumnsSimple(canvas, length, fixwidth);
            	}else if(fontType == TWOLINE){
            		boolean isValid = isDataValid(textMap, colorMap, topKeys, bottomKeys);
            		if(isValid){
            			drawTwoLineRows(canvas,topKeys.length, fixwidth);
            		} 
            	}else if(fontType == GROUP){
            		drawGroupedColumns(canvas, length, fixwidth);
            	}else{
            		onDrawWithWeiTuo(canvas, length, fixwidth);
            	}
                break;
        }
    }



    
	/**
	 * Requires all four arguments to be non-null, a non-empty textMap and a colorMap of the same
	 * size; the keys themselves and the key arrays' contents are not compared.
	 */
	private boolean isDataValid(
			HashMap<Integer, String> textMap2,
			HashMap<Integer, Integer> colorMap2, int[] topKeys2,
			int[] bottomKeys2) {
		boolean isValid = colorMap2 !=null && textMap2!=null && topKeys2!=null && bottomKeys2!=null;
		isValid=isValid&&textMap2.size()>0 && colorMap2.size()==textMap2.size();
		return isValid;
	}

	/**
	 * Scales both axes by width / h, so the result's height equals width and its width keeps the
	 * aspect ratio. Example: a 40x20 bitmap with width 30 scales by 1.5 to 60x30.
	 */
	private Bitmap scaleBitmap(Bitmap bmp,float width) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        float scaleWidht = width / h;
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidht, scaleWidht);
        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix,
                true);
        return resizedBitmap;
    } 

    /**
     * 添加数据（默认模式）
     * @param texts 需要展现的字符串数组
     * @param colors 字符串对应的颜色
     * @param columnWidth
     * @param drawMode 标记第一行或第二行
     * @param arrayList 不显示的列
     */
    public void setData( String[] texts,
                         int[] colors,
                         int columnWidth, int drawMode, ArrayList<Integer> arrayList){
    	// Null input leaves the previous data in place; none of these setters invalidates the
    	// view, so new data appears at the next onDraw. This overload leaves flagList and
    	// columnGroups as they were.
    	if(texts==null||colors==null){
    		return;
    	}
        this.texts = texts;
        this.colors = colors;
        this.columnWidth = columnWidth;
        this.drawMode = drawMode;
        this.arrayList = arrayList;

    }
    
    /**
     * 添加数据（默认模式）
     * @param texts 需要展现的字符串数组
     * @param colors 字符串对应的颜色
     * @param columnWidth
     * @param drawMode 标记第一行或第二行
     * @param arrayList 不显示的列
     */
    public void setData( String[] texts,
                         int[] colors,
                         int columnWidth, int drawMode, ArrayList<Integer> arrayList, int[] flags ){
    	if(texts==null||colors==null){
    		return;
    	}
        this.texts = texts;
        this.colors = colors;
        this.columnWidth = columnWidth;
        this.drawMode = drawMode;
        this.arrayList = arrayList;
        this.flagList = flags;
    }
    
    /**
     * 添加数据（默认模式）
     * @param texts 需要展现的字符串数组
     * @param colors 字符串对应的颜色
     * @param columnWidth
     * @param drawMode 标记第一行或第二行
     * @param arrayList 不显示的列
     */
    public void setData( String[] texts,
                         int[] colors,
                         int columnWidth, int drawMode, ArrayList<Integer> arrayList, int[] flags , ArrayList<ArrayList<Integer>> columnGroups){
    	if(texts==null||colors==null){
    		return;
    	}
        this.texts = texts;
        this.colors = colors;
        this.columnWidth = columnWidth;
        this.drawMode = drawMode;
        this.arrayList = arrayList;
        this.flagList = flags;
        this.columnGroups = columnGroups;
    }
    
    
    /**
     * 两行
     * @param textMap
     * @param colorMap
     * @param topKeys
     * @param bottomKeys
     * @param columnWidth
     * @param drawMode
     */
    public void setData(HashMap<Integer, String> textMap, HashMap<Integer, Integer> colorMap, int[] topKeys, int[] bottomKeys, int columnWidth, int drawMode){
    	 // Invalid maps are ignored as a whole, keeping the earlier data; fontType must be TWOLINE
    	 // for onDraw to read these maps.
    	 boolean isValid = isDataValid(textMap, colorMap, topKeys, bottomKeys);
	     if(isValid){
	    	 this.textMap = textMap;
	        this.colorMap = colorMap;
	        this.topKeys = topKeys;
	        this.bottomKeys = bottomKeys;
	        this.columnWidth = columnWidth;
	        this.drawMode = drawMode;
	     }
    	
    }
    
    public void setData(String[] texts, int[] colors, int columnWidth, int drawMode,String stockCode,int marketType,int layoutMode){
    	 if(texts==null||colors==null){
     		return;
     	}
    	 this.texts = texts;
         this.colors = colors;
         this.columnWidth = columnWidth;
         this.drawMode = drawMode;
         this.stockCode = stockCode;
         this.marketType = marketType;
         this.layoutMode = layoutMode;
    }

    /**
     * 两行
     * @param textMap
     * @param colorMap
     * @param topKeys
     * @param bottomKeys
     * @param columnWidth
     * @param drawMode
     * @param code
     * @param marketType
     * @param layoutMode
     */
    public void setData(HashMap<Integer, String> textMap, HashMap<Integer, Integer> colorMap, 
    		int[] topKeys, int[] bottomKeys, int columnWidth, int drawMode,String code,int marketType,int layoutMode){
    	 boolean isValid = isDataValid(textMap, colorMap, topKeys, bottomKeys);
	     if(isValid){
	    	 this.textMap = textMap;
	        this.colorMap = colorMap;
	        this.topKeys = topKeys;
	        this.bottomKeys = bottomKeys;
	        this.columnWidth = columnWidth;
	        this.drawMode = drawMode;
	        
	        this.stockCode = code;
	        this.marketType = marketType;
	        this.layoutMode = layoutMode;
	     }
    }
	/**
	 * 默认字体为 DEFAULTFONT =1
	 * @param fontType
	 */
	public void setFontType(int fontType) {
		this.fontType = fontType;
	}

    public void setOption(byte option){
        this.drawOption = option;
    }

    /**
     * Needs texts to be set first, because the array is sized to texts.length on first use and
     * keeps that size afterwards; an out-of-range column is ignored.
     */
    public void setColumnAlignPattern(int column, Byte align){
        if(this.texts == null){
            return;
        }
        if(this.columnAlign == null){
            this.columnAlign = new byte[this.texts.length];
        }
        if(column >= 0 && column < this.columnAlign.length){
            this.columnAlign[column] = align;
        }
    }

    public void setColumnAlignPattern(byte[] patterns){
        this.columnAlign = patterns;
    }
    
    /**
     * 绘制可能存在合并列的表格内容
     */
    private void drawGroupedColumns(Canvas canvas, int length, float fixColWidth) {
    	// Text size and fill style are reset at the start of each group, since shrinking in the
    	// previous group changed textPaint.
    	float fontSize = adjustForFontType(textSize);
    	int rightWidth = columnWidth;
    	int hiddenCount = 0;
    	int itemIndex = 0;
    	for (int i = 1; i < columnGroups.size(); i++) {
    		textPaint.setTextSize(fontSize);
    		textPaint.setStyle(Paint.Style.FILL);
    		
			ArrayList<Integer> itemIds = columnGroups.get(i);
			ArrayList<Integer> prevIds = columnGroups.get(i - 1);
			// itemIndex is the total size of all earlier groups, so it is the index of the current
			// group's first item. Example: groups [[0],[1,2],[3]] give 1 for the second group and
			// 3 for the third; that index picks the color, the alignment and the hidden check.
			itemIndex += prevIds.size();
			if (itemIndex >= texts.length || itemIndex >= colors.length) {
				break;
			}
			
            if(arrayList != null){
                if(arrayList.contains(itemIndex)){
                    hiddenCount++;
                    continue;
                }
            }

            String text = "";
			for (int j = 0; j < itemIds.size(); j++) {
				if (j >= 1) {
					text += "/";
				}
				text += texts[itemIds.get(j)];
			}
			
			 // An empty joined text draws nothing but still takes up its column position.
			 if(!TextUtils.isEmpty(text)){
				 // 文字的右边距离columnWidth的距离
			    	float right = alignRight(text, textPaint, rightWidth);
		            int stepCount = 0;
		            while(right < 1){
		            	right = getShrunkX(text, textPaint, rightWidth , ++stepCount ,fontStepSize);
		            }

		            // More than eight shrink steps means the text is too small to read, so it is
		            // wrapped instead at size fontSize - 8 * fontStepSize. Example: size 30 and
		            // step 2 wrap at 14. At most three lines are drawn and the rest is dropped.
		            if (stepCount > 8) {
		            	Paint paint = new Paint();
		            	float newFontSize = fontSize - 8 * fontStepSize;
		            	paint.setTextSize(newFontSize);
	            		int nums = countLines(text, rightWidth, paint);
	            		int maxNums = 3;
	            		nums = Math.min(maxNums, nums);
	            		for (int k = 1; k <= nums; k++) {
	            			String ctext = getLine(text, k, rightWidth, paint);
	            			paint.setColor(HexinUtils.getTransformedColor(colors[itemIndex], getContext()));
			                float cright = rightWidth - paint.measureText(ctext);
			                // The row is split into nums equal bands and each line is centred in
			                // its band. Example: height 90 and three lines give bands of 30, so
			                // line k has its baseline at 30 * (k - 1) + (30 - ascent) / 2.
			                float y = getHeight() / nums * (k - 1) + (getHeight()/nums - paint.ascent()) / 2.0f;
			                canvas.drawText(ctext, (i - hiddenCount - 1) * columnWidth + cright, y, paint);
						}
					}else{
						if(stepCount > 0){
			            	float newFontSize = fontSize - stepCount * fontStepSize;
			            	textPaint.setTextSize(newFontSize);
			            }
			            textPaint.setColor(HexinUtils.getTransformedColor(colors[itemIndex], getContext()));
		                int y = (int) ((getHeight() - textPaint.ascent()) / 2.0f);
				        if(columnAlign != null && itemIndex < columnAlign.length && columnAlign[itemIndex] == ALIGN_CENTER){
				        	canvas.drawText(text, (i - hiddenCount - 1) * columnWidth + right/2.0f, y, textPaint);
				        }else{
				        	canvas.drawText(text, (i - hiddenCount - 1) * columnWidth + right, y, textPaint);
				        }
					}
			 }
		}
	}
    
    /**
     * Draws content columns like drawColumnsSimple but shrinks the font in steps, wraps text that
     * needs more than eight steps, and highlights cells whose flagList entry is 1.
     */
    public void onDrawWithWeiTuo(Canvas canvas, int length, float fixColWidth) {
		
		
	    	float fontSize = adjustForFontType(textSize);
	    	int hiddenCount = 0;
		for (int i = 1; i < length; i++) {
			String text = null;
			textPaint.setTextSize(fontSize);
			textPaint.setStyle(Paint.Style.FILL);
            if(arrayList != null){
                if(arrayList.contains(i)){
                    hiddenCount++;
                    continue;
                }
            }
			text = texts[i];
			if (text != null) {
				// 文字的右边距离columnWidth的距离
				int rightWidth = columnWidth;
		    	float right = alignRight(text, textPaint, rightWidth);
	            int stepCount = 0;
	            while(right < 1){
	            	right = getShrunkX(text, textPaint, rightWidth , ++stepCount ,fontStepSize);
	            }

	            if (stepCount > 8) {
	            	Paint paint = new Paint();
	            	float newFontSize = fontSize - 8 * fontStepSize;
	            	paint.setTextSize(newFontSize);
            		int nums = countLines(text, rightWidth, paint);
            		int maxNums = 3;
            		nums = Math.min(maxNums, nums);
            		for (int j = 1; j <= nums; j++) {
            			String ctext = getLine(text, j, rightWidth, paint);
            			paint.setColor(HexinUtils.getTransformedColor(colors[i], getContext()));
		                float g = paint.ascent();
		                float cright = rightWidth - paint.measureText(ctext);
		                float y = getHeight() / nums * (j - 1) + (getHeight()/nums - paint.ascent()) / 2.0f;

			    		// The highlight is measured with textPaint and the whole text, and its
			    		// rectangle is centred on the row with bgPadding on each side.
			    		if(flagList!=null&&flagList[i]==1){
			    			textPaint.setColor(ThemeManager.getColor(getContext(), R.color.lj_color_ffae00_ffae00));
			    			float height = HexinUtils.getFontHeight(textPaint);
				    		float measureText = textPaint.measureText(text);
				    		float leftPoint = (i - hiddenCount - 1) * columnWidth + cright-bgPadding;
				    		float topPoint = getHeight()/2-height/2-bgPadding;
				    		RectF rectF=new RectF(leftPoint, topPoint, leftPoint+measureText+2*bgPadding, topPoint+height+2*bgPadding);
				    		// A corner radius of half the rectangle's height makes both ends
				    		// semicircular.
				    		canvas.drawRoundRect(rectF, (topPoint+height+2*bgPadding-topPoint)/2,(topPoint+height+2*bgPadding-topPoint)/2, textPaint);
				    	}
			    	
		    		int transformedColor=HexinUtils.getTransformedColor(colors[i], getContext());
		    		if(flagList!=null&&flagList[i]==1){
		    			// A highlighted cell overrides its column color with a fixed resource
		    			// color.
		    			transformedColor=getResources().getColor(R.color.lj_color_333333);
		    		}
	    			paint.setColor(transformedColor);
		    		canvas.drawText(ctext, (i - hiddenCount - 1) * columnWidth + cright, y, paint);
	
				}
				}else{
					
					
					if(stepCount > 0){
		            	float newFontSize = fontSize - stepCount * fontStepSize;
		            	textPaint.setTextSize(newFontSize);
		            }
					float ascent = textPaint.ascent();
		            int y = (int) ((getHeight() - textPaint.ascent()) / 2.0f);
		            
		    		if(flagList!=null&&flagList[i]==1){
		    			// textPaint draws the highlight in the theme color first; its color is
		    			// replaced before the text is drawn, so this order must be kept.
		    			textPaint.setColor(ThemeManager.getColor(getContext(), R.color.lj_color_ffae00_ffae00));
		    			float height = HexinUtils.getFontHeight(textPaint);
		    			float measureText = textPaint.measureText(text);
		    			float leftPoint = (i - hiddenCount - 1) * columnWidth + right-bgPadding;
	    	    		// The highlight follows the same centring as the text, so both start at
	    	    		// the same x less bgPadding.
	    	    		if(columnAlign != null && i < columnAlign.length && columnAlign[i] == ALIGN_CENTER){
	    	    			leftPoint=(i - hiddenCount - 1) * columnWidth + right/2.0f-bgPadding;
	    	    		}
				    		float topPoint = getHeight()/2-height/2-bgPadding;
				    		RectF rectF=new RectF(leftPoint, topPoint, leftPoint+measureText+2*bgPadding, topPoint+height+2*bgPadding);
				    		canvas.drawRoundRect(rectF, (topPoint+height+2*bgPadding-topPoint)/2,(topPoint+height+2*bgPadding-topPoint)/2, textPaint);
				    	}
			    	
		    		int transformedColor = HexinUtils.getTransformedColor(colors[i], getContext());
		    		if(flagList!=null&&flagList[i]==1){
		    			transformedColor=getResources().getColor(R.color.lj_color_333333);
		    		}
					textPaint.setColor(transformedColor);
			        if(columnAlign != null && i < columnAlign.length && columnAlign[i] == ALIGN_CENTER){
			        	canvas.drawText(text, (i - hiddenCount - 1) * columnWidth + right/2.0f, y, textPaint);
			        }else{
			        	canvas.drawText(text, (i - hiddenCount - 1) * columnWidth + right, y, textPaint);
			        }
				}
	    
				
			}
		}
	}
	
	// 按宽度折行后的行数
	private int countLines(String text, int rightWidth, Paint paint) {
		// Breaks greedily by character: when the text from start to end gets wider than
		// rightWidth, a new line starts at the character that overflowed. Example: with four
		// characters per line, "ABCDEFGHIJ" gives "ABCD", "EFGH", "IJ", so 3.
		int lines = 1;
		int start = 0;
		for (int end = 1; end <= text.length(); end++) {
			if (paint.measureText(text.substring(start, end)) > rightWidth) {
				lines++;
				start = end - 1;
			}
		}
		return lines;
	}
	
	// 按宽度折行后第k行的文字
	private String getLine(String text, int k, int rightWidth, Paint paint) {
		// Walks the text the same way as countLines and stops at the kth break. Example: with four
		// characters per line, k = 2 on "ABCDEFGHIJ" gives "EFGH"; for the last line no break is
		// reached, lineEnd stays 0 and the rest from start ("IJ") is returned.
		int lineEnd = 0;
		int start = 0;
		int line = 1;
		for (int end = 1; end <= text.length(); end++) {
			if (paint.measureText(text.substring(start, end)) > rightWidth) {
				if (line == k) {
					lineEnd = end - 1;
					break;
				}
				line++;
				start = end - 1;
			}
		}
		return lineEnd==0? text.substring(start) : text.substring(start, lineEnd);
	}
}
