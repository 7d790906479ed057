/*
 * Shrinks a TextView's font so its current text fits the available width. In ellipsis mode, once
 * the font would drop below a minimum size, it instead cuts the text and appends "...". The
 * fitting routine reruns on every text change, after each measure and after each draw. Each run
 * starts from the font size captured at construction, so repeated passes don't compound the
 * shrinking. Trial sizes are measured on a private copy of the view's paint, and only the final
 * size (and cut text) is applied to the view.
 */
package com.calrenor.hexin.android.floatwindow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.calrenor.hexin.plat.android.LibResources;
import com.calrenor.hexin.util.Logger;

/**
 * 
 * <p>Textview自动缩放</p> 
 * <p>应用于当Textview文字超过最大宽度时，依情况缩放Textview文字大小，或缩放后在结尾处添加...</p>
 * 
 */
public class AutoScaleTextView extends TextView 
{
	/**
	 * Shrink one pixel at a time, with no lower bound, until the text fits.
	 */
	public static final int MODE_DEFAULT = 0;
	/**
	 * Shrink down to minTextSize, then keep that size and cut characters, appending "...", until
	 * the text fits.
	 */
	public static final int MODE_ENDWITH_ELLIPSIS = 1;
	
    /**
     * Fallback minimum size when the minimum-size attribute is absent; getDimension returns it in
     * pixels, matching the pixel sizes used in refitting.
     */
    private float defaultTextSize = 20;
    //最小可缩放为minTextSize
    private float minTextSize = defaultTextSize;
    private int mode = MODE_DEFAULT;
    /**
     * Scratch paint rebuilt on every refit, so trying sizes never touches the view's own paint;
     * the view changes only through setTextSize.
     */
    private Paint paint;
    // 未缩放时的原始字号，每次缩放均从该字号开始
    private float originalTextSize;

    public AutoScaleTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AutoScaleTextView(Context context)
    {
        super(context);
        readAttributes(context, null);
    }
    
    private void readAttributes(Context context, AttributeSet attrs)
    {
    	// With the one-argument constructor attrs is null, so both values fall back to their
    	// defaults.
    	TypedArray a = context.obtainStyledAttributes(attrs, LibResources.ShapeAttrs.LJ_AutoScaleTextView);
    	
    	// 索引1为最小字号，索引2为缩放模式
    	minTextSize = a.getDimension(1, defaultTextSize);
    	mode = a.getInt(2, MODE_DEFAULT);
    	// Read after super has applied the XML text size; nothing later reassigns it, so it stays
    	// the starting point for every refit.
    	originalTextSize = getTextSize();
    	
        a.recycle();
    }
    
    /**
     * 缩小显示字号，以显示全tvText
     * @param tvText TextView显示内容
     * @param textViewWidth TextView宽度
     */
    private void refitText2(String tvText, int textViewWidth)
    {      
    	Logger.d("AutoScaleTextView", "refitText(), text=" + tvText 
    			+ " ,textViewWidth=" + textViewWidth
    			+ " ,getMeasuredWidth()=" + getMeasuredWidth());
    	
        // Zero width (as before the first measure) or empty text skips fitting entirely.
        if (textViewWidth > 0 && tvText != null && tvText.length() != 0)
        {
            // Padding is excluded: a 300 px view with 10 px padding on each side leaves 280 px for
            // the text.
            int availableWidth = textViewWidth - this.getPaddingLeft() - this.getPaddingRight();
            paint = new Paint();
            paint.set(this.getPaint());
            // Every pass restarts from the original size, so text that later becomes shorter can
            // grow back.
            paint.setTextSize(originalTextSize);
            float textSize = paint.getTextSize();
            float textWidth = paint.measureText(tvText);      //获取当前字号下tvText显示宽度
            
            switch(mode)
            {
            case MODE_DEFAULT:
            	while ((textWidth > availableWidth))
            	{
            		// Steps down in whole pixels and keeps any fraction, e.g. 20.5 goes to 19.5,
            		// then 18.5, and so on.
            		textSize--;
            		paint.setTextSize(textSize);
            		textWidth = paint.measureText(tvText);
            	}
            	setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            	
            	break;
            case MODE_ENDWITH_ELLIPSIS:
            	while ((textWidth > availableWidth))
            	{
            		// Example with original size 20 and minimum 14.5: sizes go 19, 18, 17, 16, 15,
            		// then 14 is raised to 14.5; if 14.5 still overflows, the next step gives 13.5
            		// and the loop exits.
            		textSize--;            		      		
            		// 最后一步落在最小字号上，最小字号下能显示全的文字（如已加"..."的文字）不再截断
            		if(textSize < minTextSize && textSize + 1 > minTextSize)
            			textSize = minTextSize;
            		paint.setTextSize(textSize);
            		textWidth = paint.measureText(tvText);
            		
            		//字号缩小到最小字号，若限定字号内无法显示全tvText，则退出循环另作处理
            		if(textSize < minTextSize)
            			break;
            	}
            	
            	Logger.d("AutoScaleTextView", "textSize=" + textSize + "  ,mMinTextSize=" + minTextSize);
            	
            	if(textSize >= minTextSize)     //可以显示全tvText
            		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            	else            //最小字号下不足以显示全tvText
        		{
            		if(tvText.length() >= 1)
            		{
            			String showText = tvText.substring(0, tvText.length() - 1);    //去掉tvText最后一个字符
                		
                		paint.setTextSize(minTextSize);    //最小字号下显示showText + "..."
                		textWidth = paint.measureText(showText + "...");
                		// Removes one trailing character per step at minTextSize; if nothing fits,
                		// showText ends up empty and only "..." is shown.
                		while(textWidth > availableWidth && showText.length() >= 1)
                		{
                			showText = showText.substring(0, showText.length() - 1);
                			textWidth = paint.measureText(showText + "...");
                		}
                		
                		setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
                		// setText fires onTextChanged, so the cut string is itself refitted, again
                		// starting from the original size.
                		setText(showText + "...");
            		}
        		}
            	
            	break;
        	default:
        		break;
            }
        }
    }
    
    
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
    	Logger.d("AutoScaleTextView", "onTextChanged(), text=" + text + " ,start=" + start
    			+ " ,lengthBefore=" + before + " ,lengthAfter=" + after);
    	
        // Measured width is 0 until the first measure, so text set earlier is only fitted once
        // onMeasure runs.
        refitText2(this.getText().toString(), this.getMeasuredWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    	Logger.d("AutoScaleTextView", "onMeasure(), text=" + this.getText()
    			+ " ,widthMeasureSpec=" + widthMeasureSpec
    			+ " ,heightMeasureSpec=" + heightMeasureSpec);
    	
        // Runs after super so getMeasuredWidth reflects the spec just applied.
        refitText2(this.getText().toString(), this.getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        
        Logger.d("AutoScaleTextView", "onSizeChanged(), text=" + this.getText()
        		+ " ,w=" + w
        		+ " ,h=" + h
        		+ " ,oldw=" + oldw
        		+ " ,oldh=" + oldh);
    }
    
    
    @Override
    protected void onDraw(Canvas canvas) 
    {
    	Logger.d("AutoScaleTextView", "onDraw(), text=" + this.getText());

        super.onDraw(canvas);
        
        // Fits against the laid-out width after drawing, so a size change made here shows on the
        // next draw.
        refitText2(this.getText().toString(), this.getWidth());
    }
    

}
