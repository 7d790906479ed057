/*
 * A custom View that draws a five-level order book: five sell rows above a divider and five buy
 * rows below, each with a label, a colored price and a volume. Data arrives in receive as a
 * StuffTableStruct, and the price and color tables are swapped in under a lock before a redraw. On
 * the main thread, listeners then get the sell-1 and buy-1 prices, and a pending count-down waiter
 * fires once. request subscribes to realtime data by stock code, while requestStopRealTimeData and
 * onRemove unregister the view. A touch selects a row, reports statistics and passes that row's
 * price, at the text position recorded by the last onDraw, to a floating-text listener.
 */
package com.calrenor.hexin.android.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.weituo.component.Transaction;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.PageComponent;
import unnamed.ResponseData;

/**
 * 委托买卖五档盘口控件
 */
public class StockWDMMView extends View implements PageComponent
{
	/**
	 * Listeners told of the sell-1 and buy-1 prices after each response; the list is created
	 * lazily by the add method.
	 */
	private ArrayList<StockWDMMSelectChangeListener> selectChangeListeners;
	private Paint textPaint;
	private Paint linePaint;
	/**
	 * Recomputed on every onDraw and read by onTouchEvent to map a y coordinate to a row.
	 */
	private float rowHeight;
	/**
	 * Per row, the x where the left price text starts and the y of its text top, filled during
	 * onDraw and read by showFloatingText.
	 */
	private float[] leftPositions;
	private float[] topPositions;
	/**
	 * Selected row from 0 to 9, or -1 for none.
	 */
	private int currentIndex = -1;
	/**
	 * Set true only by receive; until then touches clear the selection and fall through to default
	 * handling.
	 */
	private boolean hasData = false;

	private int horizontalPadding = 0;
	private int verticalPadding = 0;
	
	/**
	 * Read only by clear.
	 */
	private int state;
	public static final int COMMON_WU = 1;
	public static final int GUOZHAI_WU = 2;

	public boolean isIsNeedSetData()
	{
		return isNeedSetData;
	}

	public void setIsNeedSetData(boolean isNeedSetData)
	{
		this.isNeedSetData = isNeedSetData;
	}

	/**
	 * 设置是否需要接收推送的五档数据
	 */
	private boolean isNeedSetData = true;

	/**
	 * Order matches priceTable rows: row r of the display uses entries 2r (price) and 2r+1
	 * (volume), from sell 5 down to buy 5, and entry 20 is the latest price.
	 */
	final private static int[] fieldIds = new int[] {
			156, // 委托价卖5 (0)
			157, // 委托量卖5(1)
			152, // 委托价卖4(2)
			153, // 委托量卖4(3)
			34, // 委托价卖3(4)
			35, // 委托量卖3(5)
			32, // 委托价卖2(6)
			33, // 委托量卖2(7)
			30, // 委托价卖1(8)
			31, // 委托量卖1(9)
			24, // 委托价买1(10)
			25, // 委托量买1(11)
			26, // 委托价买2(12)
			27, // 委托量买2(13)
			28, // 委托价买3(14)
			29, // 委托量买3(15)
			150, // 委托价买4(16)
			151, // 委托量买4(17)
			154, // 委托价买5(18)
			155, // 委托量买5(19)
			10
			// 最新价
			};

	// 普通五档买卖的标签
	private static final String[] presetLabelsOne = {"卖5", "卖4", "卖3", "卖2", "卖1","买1", "买2", "买3", "买4", "买5",  };

	// 国债委托页面的字段
	private static final String[] presetLabelsTwo = { "借出5", "借出4", "借出3", "借出2", "借出1",
			"借入1", "借入2", "借入3", "借入4", "借入5" };

	/**
	 * Indexes into priceTable in fieldIds order, used by notifyPriceChange and as arguments to
	 * getCurrenrPrice.
	 */
	public static final int BUYINDEX = 10;
	public static final int SELLINDEX = 8;
	public static final int ZUIXINJIAINDEX = 20;
	
	/**
	 * Its length of 10 sets the row count, and length / 2 splits the sell half from the buy half
	 * in drawing and touch handling.
	 */
	private String[] labels = presetLabelsOne;

	/**
	 * One array per fieldIds entry, with element 0 being the shown value; whole tables are
	 * replaced rather than edited.
	 */
	private String[][] priceTable;
	private int[][] priceColors;
	private EQBasicStockInfo stockInfo;
	/**
	 * Page id used by request and requestStopRealTimeData; setFrameid changes it.
	 */
	private int frameId = 2250;

	/**
	 * Guards the swaps of priceTable and priceColors between the thread calling receive and the
	 * readers.
	 */
	private final byte[] lock = new byte[0];

	/**
	 * Fired once by the next response, then cleared.
	 */
	private Transaction.CountDownWaiter countDownListener;

	/**
	 * Position arrays are sized from the default labels; both label presets have 10 entries, so
	 * setPresType keeps them in range.
	 */
	public StockWDMMView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		leftPositions = new float[labels.length];
		topPositions = new float[labels.length];
	}

	public StockWDMMView(Context context)
	{
		super(context);
		leftPositions = new float[labels.length];
		topPositions = new float[labels.length];
	}

	public StockWDMMView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		leftPositions = new float[labels.length];
		topPositions = new float[labels.length];
	}

	/**
	 * Any value other than the two constants leaves the labels unchanged; nothing is invalidated,
	 * so the change appears on the next draw.
	 */
	public void setPresType(int pres)
	{
		if (pres == StockWDMMView.GUOZHAI_WU)
		{
			this.labels = presetLabelsTwo;
		}
		else if (pres == StockWDMMView.COMMON_WU)
		{
			this.labels = presetLabelsOne;
		}
	}

	/**
	 * 该控件在xml中添加
	 * 
	 * 
	 */
	@Override
	protected void onFinishInflate()
	{
		// Placeholders are filled here so the first draw shows "--" in every cell instead of
		// drawing nothing.
		super.onFinishInflate();
		initDimens();
		clearData();
	}

	/**
	 * 初始化尺寸
	 */
	private void initDimens()
	{
		horizontalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.lj_dimen_5dp);
		verticalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.lj_dimen_2dp);
	}

	/**
	 * Registers this view to obtain an id for routing responses; when the registry queue is full,
	 * it returns 0.
	 */
	private int getInstanceid()
	{
		int id = 0;
		try
		{
			id = InstanceRegistry.createInstanceId(this);
		}
		catch (QueueFullException e)
		{
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public void receive(ResponseData response)
	{
		// Other response types, or any table arriving while isNeedSetData is false, are ignored
		// and the old values stay.
		if (response instanceof StuffTableStruct && isNeedSetData)
		{
			final StuffTableStruct table = (StuffTableStruct) response;
			final boolean isSyn = table.isSyn();
			int size = fieldIds.length;
			final String[][] priceArray = new String[size][];
			final int[][] colorArray = new int[size][];

			// All 21 fields are read before the lock is taken, so the lock only covers the two
			// reference assignments.
			for (int i = 0; i < size; i++)
			{
				priceArray[i] = table.getData(fieldIds[i]);
				colorArray[i] = table.getDataColor(fieldIds[i]);
			}

			//解耦:保证下面的线程能取到最新的值
			synchronized (lock)
			{
				this.priceTable = priceArray;
				this.priceColors = colorArray;

			}
			hasData = true;
			// postInvalidate schedules a redraw from any thread; the posted task uses the local
			// priceArray, so listeners see this response's values even if a newer one has replaced
			// the fields.
			postInvalidate();
			post(new Runnable()
			{

				@Override
				public void run()
				{
					notifyPriceChange(isSyn, priceArray);

					fireConditionCountDown();
				}
			});
		}
	}

	/**
	 * 停止推送并释放数据
	 */
	public void onRemove()
	{
		// 停止推送
		InstanceRegistry.removeInstance(this);
		// priceTable set to null makes onDraw return early; textPaint is rebuilt by the next
		// onDraw.
		this.stockInfo = null;
		synchronized (lock)
		{
			this.priceTable = null;
		}
		this.textPaint = null;
	}
	
	@Override
	public void request()
	{
		// The field is read once into a local; without a stock or with an empty code, nothing is
		// sent.
		EQBasicStockInfo info = stockInfo;
		if (info == null)
			return;
		String code = info.stockCode;
		if (code == null || "".equals(code))
		{
			return;
		}
		// The request body is CRLF followed by "stockcode=<code>", for example
		// "\r\nstockcode=600000"; it is buffered for realtime data and then sent to page 1211.
		StringBuilder sb = new StringBuilder();
		sb.append("\r\n");
		sb.append("stockcode").append("=").append(code);
		
		MiddlewareProxy.justAddRequestToBufferForRealdata(frameId, 1211, getInstanceid(), sb.toString());
		MiddlewareProxy.request(frameId, 1211, getInstanceid(), sb.toString(), true,false);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		
		try{
			// Any exception while drawing is caught and printed, leaving whatever was already
			// drawn in this frame.
			if (this.priceTable == null || this.priceColors == null)
			{
				return;
			}
			int bgColor = ThemeManager.getColor(getContext(), R.color.lj_color_333333_dddddd);
			int flagColor = ThemeManager.getColor(getContext(), R.color.lj_color_555555_3d3d42);
			float textSize =  getResources().getDimension(R.dimen.lj_dimen_12dp);
			float digSize =  getResources().getDimension(R.dimen.lj_dimen_13dp);
			float cpLeft = getPaddingLeft() - 0;
			float cpTop = getPaddingTop() - 0;
			float cpWidth = getWidth() - cpLeft - getPaddingRight();
			float cpHeight = getHeight() - cpTop - getPaddingBottom();
			if (textPaint == null)
			{
				textPaint = new Paint();
				textPaint.setAntiAlias(true);//设置画笔的锯齿效果
				textPaint.setTextSize(textSize);
			}
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setColor(flagColor);
			Paint pt = createDigitalPaint(digSize);
			float right = getWidth();
			float bottom = getHeight();
			// The rounded border is stroked in flagColor and reaches the full width and height of
			// the view.
			RectF rect = new RectF(cpLeft, cpTop, right, bottom);
			float rx = getResources().getDimension(R.dimen.lj_dimen_3dp);
			float ry = rx;//两个变量用来控制圆角的弧度
			canvas.drawRoundRect(rect, rx, ry, textPaint);
			// The inner area leaves 1 pixel for the border plus padding. Height loses four
			// vertical paddings: top, bottom and two around the divider. For example, cpHeight 200
			// with verticalPadding 2 gives 200 - 2 - 8 = 190, so rowHeight is 19.
			float startLeft = cpLeft + 1 + horizontalPadding; // 留出宽度 1处理边线
			float startTop = cpTop + 1 + verticalPadding;
			cpWidth = cpWidth - 2 - horizontalPadding * 2;
			cpHeight = cpHeight - 2 -verticalPadding * 4;
			rowHeight = cpHeight / labels.length;
			
			if (priceTable == null || priceTable.length < 2)
			{
				return;
			}
			// Row 0 seeds the widest-text search, and the loop checks rows 1 to 9 for the widest
			// price (even entries) and widest volume (odd entries).
			String maxLeftText = priceTable[0][0];// 做对比哪个字符串数值长
			String maxRightText = priceTable[1][0];
			if (maxLeftText == null || maxRightText == null)
			{
				return;
			}

			for (int i = 1; i < labels.length; i++)
			{
				// 找出最宽的价格与数量文字
				String[] leftPrices = priceTable[i * 2];
				if (textPaint.measureText(leftPrices[0]) > textPaint.measureText(maxLeftText))
				{
					maxLeftText = leftPrices[0];
				}
				String[] rightPrices = priceTable[i * 2 + 1];
				if (textPaint.measureText(rightPrices[0]) > textPaint.measureText(maxRightText))
				{
					maxRightText = rightPrices[0];
				}
			}
			int maxLeftTextWidth = (int) textPaint.measureText(maxLeftText);
			int maxRightTextWidth = (int) textPaint.measureText(maxRightText);
			float pricePaddingTest = maxLeftTextWidth + maxRightTextWidth;
			float labelWidth = textPaint.measureText(labels[0]);
			// By default, the right edge of the price column sits half of the free width past the
			// label. If either widest text exceeds that half, the free width is split in
			// proportion to the two widths. For example, cpWidth 300 and labelWidth 20 give 280
			// free and a half of 140; a left width of 60 with a right width of 160 gives 60 * 280
			// / 220, which is 76.
			float pricePadding = (cpWidth - labelWidth) / 2f;
			if (maxRightTextWidth > pricePadding || maxLeftTextWidth > pricePadding)
			{
				pricePadding = (int) (maxLeftTextWidth * (cpWidth - labelWidth) / pricePaddingTest);// 加上偏移量
			}
			
			// Centers the text vertically in the first row: padding plus half a row plus half the
			// text height, minus the descent.
			float baseLine = verticalPadding + rowHeight / 2 + getTextHeight(textPaint) / 2
					- textPaint.getFontMetrics().descent;
			textPaint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < labels.length; i++)
			{
				textPaint.setColor(bgColor);
				textPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(labels[i], startLeft, baseLine, textPaint);
				textPaint.setTextAlign(Paint.Align.RIGHT);
				pt.setTextAlign(Paint.Align.RIGHT);// 数字的对齐使用这个
				pt.setStyle(Paint.Style.FILL);
				// The price is right-aligned at aa in the server-given color. Its left edge and
				// top are stored so the floating text can be placed beside the drawn price.
				String[] leftPrices = priceTable[2 * i];
				int[] leftColor = priceColors[2 * i];
				if (leftPrices != null && leftPrices.length > 0 && leftColor != null && leftColor.length > 0)
				{
					pt.setColor(HexinUtils.getTransformedColor(leftColor[0],
							getContext()));
					float aa = startLeft + labelWidth + pricePadding;
					canvas.drawText(leftPrices[0], aa, baseLine, pt);
					leftPositions[i] = aa - textPaint.measureText(leftPrices[0]);
					topPositions[i] = baseLine + textPaint.getFontMetrics().top;
				}
				
				String[] rightPrices = priceTable[2 * i + 1];
				int[] rightColors = priceColors[2 * i + 1];
				if (rightPrices != null && rightPrices.length > 0 && rightColors != null && rightColors.length > 0)
				{
					// The volume is right-aligned at the inner right edge in a fixed theme color.
					pt.setColor(ThemeManager.getColor(getContext(), R.color.lj_color_000000_ffffff));
					canvas.drawText(rightPrices[0], startLeft + cpWidth, baseLine, pt);
				}
				
				// After row 4 (sell 1), the divider is drawn at the vertical middle between the
				// border lines, and the baseline restarts below it so the buy rows begin under the
				// divider.
				if (i == 4)
				{
					float lineMiddle = ((float) (1 + getPaddingTop()) + (getHeight() - 1 - getPaddingBottom())) / 2;
					Paint paint = getLinePaint();
					canvas.drawLine(getPaddingLeft(), lineMiddle, right, lineMiddle, paint);
					baseLine = lineMiddle + verticalPadding + rowHeight / 2 + getTextHeight(textPaint) / 2
							- textPaint.getFontMetrics().descent;
				}
				else
				{
					baseLine += rowHeight;
				}
				
				// background
				if (i == currentIndex)
				{
					textPaint.setStyle(Paint.Style.FILL);
					float leftY;
					float topY;
					textPaint.setColor(0x88CB3D3D);
					if (i < 5)
					{
						leftY = startTop + rowHeight * i;
						topY = startTop + rowHeight * (i + 1);
						canvas.drawRect(getPaddingLeft(), leftY, right, topY, textPaint);
					}
					else
					{
						leftY = startTop + 1 + verticalPadding * 2 + rowHeight * i;
						topY = startTop + 1 + verticalPadding * 2 + rowHeight * (i + 1);
						canvas.drawRect(getPaddingLeft(), leftY, right, topY, textPaint);

					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 分割线画笔
	 */
	private Paint getLinePaint()
	{
		// Created once; color and size are refreshed on every call so theme changes apply.
		if (linePaint == null)
		{
			linePaint =  new Paint();
			linePaint.setAntiAlias(true);//设置画笔的锯齿效果
			linePaint.setStyle(Paint.Style.STROKE);
		}
		int colorM = ThemeManager.getColor(getContext(), R.color.lj_color_dddddd_3d3d42);
		float textSize =  getResources().getDimension(R.dimen.lj_dimen_16dp);
		linePaint.setTextSize(textSize);
		linePaint.setColor(colorM);
		return linePaint;
	}

	/**
	 * A new paint with the digital typeface is made on every draw.
	 */
	private Paint createDigitalPaint(float textSize)
	{
		Paint pt = new Paint();
		pt.setAntiAlias(true);
		// 数字使用数字字体
		pt.setTypeface(HexinUtils.getDigitalFontTypeFace());
		pt.setTextSize(textSize);
		return pt;
	}

	/**
	 * Height from the font's top to its descent, used for vertical centering.
	 */
	private float getTextHeight(Paint textPaint)
	{
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		return fm.descent - fm.top;
	}

	public void clear()
	{
		// In state COMMON_WU the data is cleared, state 3 becomes 2, and any other state does
		// nothing.
		if (state == COMMON_WU)
			clearData();
		else if (state == 3)
			state = 2;
	}

	public void clearData()
	{
		hasData = false;
		currentIndex = -1;
		synchronized (lock)
		{
			// 21 placeholder rows, one per fieldIds entry; getCurrenrPrice treats "--" as no
			// value.
			this.priceTable = new String[][] { {"--" }, {"--" }, {"--" },{"--" }, {"--" }, {"--" },{"--" }, {"--" }, {"--" },{"--" }, {"--" }, {"--" },{"--" }, {"--" }, {"--" },{"--" }, {"--" }, {"--" },{"--" }, {"--" }, {"--" }, };
			this.priceColors = new int[][] { {-1 }, {-1 }, {-1}, {-1 }, {-1 }, {-1}, {-1 }, {-1 }, {-1}, {-1 }, {-1 }, {-1}, {-1 }, {-1 }, {-1}, {-1 }, {-1 }, {-1}, {-1 }, {-1 }, {-1} };
		}
		this.postInvalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// 没数据则无需计算
		if (!hasData)
		{
			currentIndex = -1;
			return super.onTouchEvent(event);
		}

		int index = 0, action = event.getAction();
		switch (action)
		{
		
		case MotionEvent.ACTION_DOWN:
			trackPankouClick();
			// Above the middle, the row is (y - paddingTop - 1 - verticalPadding) / rowHeight,
			// clamped to 0..4. For example, paddingTop 0, verticalPadding 2, rowHeight 19 and y 45
			// give 42 / 19 = 2.2, which is row 2 (sell 3). Below the middle, the offset from the
			// middle is added to 5 and capped at 9. Statistics get the index before clamping.
			float y = event.getY();
			float middleY = getHeight() / 2;
			if (y < middleY) {
			    // ask
			    index = (int) ((y - this.getPaddingTop() - 1 - verticalPadding) / rowHeight);
			    trackSellBuyClick(index);
			    if (index <= 0) {
			        index = 0;
			    } else if (index >= labels.length / 2) {
			        index = labels.length / 2 - 1;
			    }
			} else {
			    // bid
			    int start = labels.length / 2;
			    index = start
			            + (int) ((y - getHeight() / 2 - 1 - verticalPadding) / rowHeight);
			    trackSellBuyClick(index);
			    if (index <= 0) {
			        index = 0;
			    } else if (index >= labels.length)
			    {
			        index = labels.length - 1;
			        
			    }
			}

			Logger.log("KOP", "onTouchEvent currentIndex" + index);
			// Redraw happens only when the selection changes, but the floating text is sent on
			// every press.
			if (index != currentIndex)
			{
				currentIndex = index;
				postInvalidate();
			}
			showFloatingText();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			Logger.log("KOP", "MotionEvent.ACTION_UP");
			break;
		}
		// Returning true keeps the following move and up events coming to this view.
		return true;
	}

	/**
	 * 上报买卖档位的点击
	 */
	private void trackSellBuyClick(int index) {
	    // Indexes 0..4 map to sell 5..1 and 5 upward to buy 1 upward, so index 7 reports
	    // "pankou.buy3"; negative indexes report nothing.
	    if (index < 0) {
	        return;
	    }
	    
	    int subIndex;
	    String label;
	    if (index < 5) {
	        subIndex = 5 - index;
	        label = "pankou.sell" + subIndex;
	    } else {
	        subIndex = index - 4;
	        label = "pankou.buy" + subIndex;
	    }
	    if (subIndex <= 0) {
	        return;
	    }
	    
	    PageStatistics.reportPage(label, true);
	}

	private void trackPankouClick() {
	    PageStatistics.reportPage("pankou", true);
	}

	public void notifyPriceChange(boolean isSyn, String[][] priceArray)
	{
		if (priceArray == null || priceArray.length <= 0)
		{
			return;
		}
		// Prices stay empty when the array has 10 or fewer rows; a listener is called only if at
		// least one of the two is non-empty.
		String salePrice = "";
		String buyPrice = "";
		if(priceArray.length > StockWDMMView.BUYINDEX)
		{
			salePrice = priceArray[StockWDMMView.SELLINDEX][0];
			buyPrice = priceArray[StockWDMMView.BUYINDEX][0];
		}
		if (selectChangeListeners == null || selectChangeListeners.size() <= 0)
		{
			return;
		}
		for (StockWDMMSelectChangeListener s : selectChangeListeners)
		{
			if (s != null)
			{
				if (!TextUtils.isEmpty(salePrice) || !TextUtils.isEmpty(buyPrice))
				{
					s.notifyPriceChange(isSyn, buyPrice, salePrice);
				}
			}
		}
	}

	public void setStockInfo(EQBasicStockInfo stockInfo)
	{
		// Only resets selection and stores the stock; request must be called to fetch its data.
		this.hasData = false;
		this.currentIndex = -1;
		this.stockInfo = stockInfo;
	}

	public void addStockWDMMSelectChangeListner(StockWDMMSelectChangeListener selectChangeListener)
	{

		if (this.selectChangeListeners == null)
		{
			this.selectChangeListeners = new ArrayList<StockWDMMSelectChangeListener>();
		}
		this.selectChangeListeners.add(selectChangeListener);
	}

	public void removeStockWDMMSelectChangeListner(StockWDMMSelectChangeListener selectChangeListener)
	{

		// The list exists only after the add method has run once.
		this.selectChangeListeners.remove(selectChangeListener);
	}

	public interface StockWDMMSelectChangeListener
	{
		/**
		 * 买卖价格请求下来时回调
		 * @param isSyn
		 * @param buyPrice 买1价
		 * @param salePrice 卖1价
		 */
		public void notifyPriceChange(boolean isSyn, String buyPrice, String salePrice);
	}

	public void requestStopRealTimeData()
	{
		// Stops the frame chosen through setFrameid, 2250 by default.
		MiddlewareProxy.requestStopRealTimeData(frameId);
		// Unregistering stops responses routed to this view, and the placeholders then replace the
		// last data.
		InstanceRegistry.removeInstance(this);
		clearData();
	}

	public String getCurrenrPrice(int valueIndx)
	{
		// The index follows fieldIds order, for example BUYINDEX for the buy-1 price. The method
		// returns null for a negative or out-of-range index, an empty entry, or "--".
		if (valueIndx >= 0)
		{
			synchronized (lock) {
				if(this.priceTable!=null && this.priceTable.length > valueIndx){
					String[] pricearray = this.priceTable[valueIndx];
					Log.i("StockWDMMView", "getCurrentPriceValue valueIndex:" + valueIndx + " pricearray:"
							+ Arrays.toString(pricearray));
					if (pricearray != null && pricearray.length > 0 && !"--".equals(pricearray[0]))
					{
						return pricearray[0];
					}
				}
			}
		}
		Log.i("StockWDMMView", "getCurrentPriceValue priceIndex:" + valueIndx);
		return null;
	}

	public void setFrameid(int frameID)
	{
		this.frameId = frameID;
	}

	/**
	 * 设置条件倒计时监听，收到数据后回调一次
	 */
	public void setmConditionCountDown(
			Transaction.CountDownWaiter countDownListener)
	{
		this.countDownListener = countDownListener;
	}

	private void fireConditionCountDown()
	{
		// The local copy plus the recheck inside the lock make countDownOnce run at most once for
		// each waiter set.
		Transaction.CountDownWaiter listener = countDownListener;
		if (listener == null)
			return;

		synchronized (listener)
		{
			if (countDownListener != null)
			{
				countDownListener.countDownOnce();
				countDownListener = null;
			}
		}
	}

	public interface TextFloatingListener
	{
		void floatingText(PointF center, PointF offset, String text, int color);
	}

	public TextFloatingListener getTextFloatingListener()
	{
		return textFloatingListener;
	}

	public void setTextFloatingListener(TextFloatingListener textFloatingListener)
	{
		this.textFloatingListener = textFloatingListener;
	}

	private TextFloatingListener textFloatingListener;

	private void showFloatingText()
	{
		if (textFloatingListener == null)
		{
			return;
		}

		if (currentIndex < 0 || currentIndex >= leftPositions.length || currentIndex >= topPositions.length)
		{
			return;
		}

		// x is in parent coordinates (the view's left plus the recorded price start), and y is the
		// price text top from the last draw.
		PointF center = new PointF(getLeft() + leftPositions[currentIndex], topPositions[currentIndex]);
		PointF offset = new PointF(0, 0);

		// 下标越界或无数据时直接返回
		if (priceTable == null || priceColors == null || currentIndex < 0 || currentIndex * 2 >= priceTable.length
				|| currentIndex * 2 >= priceColors.length)
		{
			return;
		}
		String[] prices = null;
		int[] price_colors = null;
		synchronized (lock) {
			 prices = priceTable[currentIndex * 2];
			 price_colors = priceColors[currentIndex * 2];
		}
		if (prices == null || price_colors == null || prices.length <= 0 || price_colors.length <= 0)
		{
			return;
		}
		// Text and color come from the selected row's price entry, with the color converted the
		// same way onDraw converts it.
		String text = prices[0];
		int color = HexinUtils.getTransformedColor(price_colors[0], getContext());

		textFloatingListener.floatingText(center, offset, text, color);
	}
}
