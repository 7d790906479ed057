/*
 * Resolves resource ids, colors and bitmaps to their day or night variant, where the night variant
 * is the same-named resource with a "_night" suffix. The current theme is static state shared by
 * all callers. Lookups go through per-type, per-theme SparseIntArray caches; a miss resolves the
 * resource name once and fills the day and night caches together, so a later theme switch needs no
 * remapping. Curve colors come instead from asset text files read lazily per theme. switchDayNight
 * toggles the theme, notifies listeners, saves the choice and refreshes the status bar, while
 * setCurrentTheme only changes the stored value.
 */
package com.calrenor.hexin.android.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseIntArray;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.cache.BitmapCacheManager;
import com.calrenor.hexin.util.storage.PreferenceStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeManager {
	private static final String TAG = "ThemeManager";

	public static final String STR_DRAWABLE = "drawable";
	public static final String STR_COLOR = "color";
	public static final String STR_NIGHTRES_END = "_night";

	public static final int DAY = 0;
	public static final int NIGHT = 1;

	public static final String CURVE_RED = "red";
	public static final String CURVE_GREEN = "green";
	public static final String CURVE_GREY = "grey";
	
	// 曲线配色文件
	public static final String CURVE_COLOR_DAY_FILENAME = "curvecolor.txt";
	public static final String CURVE_COLOR_NIGHT_FILENAME = "curvecolor_night.txt";
	public static final String CURVE_TEXT_COLOR_FILENAME = "curvetextcolor.txt";

	/**
	 * Keys 1 to 3 index the resource caches in mappings; keys 4 and 5 index curveColors only, so
	 * getKey and getCacheCollect reject them.
	 */
	public static final int COLLECT_COLOR = 1;
	public static final int COLLECT_BITMAP = 2;
	public static final int COLLECT_DRAWABLE = 3;
	// 曲线配色集合
	public static final int COLLECT_CURVE_COLOR_DAY = 4;
	public static final int COLLECT_CURVE_COLOR_NIGHT = 5;

	/**
	 * One shared instance does every night-mode bitmap transform.
	 */
	private static BitmapToneTransformer bitmapToneHandler = new BitmapToneTransformer();

	/**
	 * Starts at 0, which is DAY, until set or toggled.
	 */
	private static int mCurrentTheme;
	/**
	 * Keyed by collect key and theme joined as a string, e.g. COLLECT_COLOR at NIGHT is "11" and
	 * COLLECT_DRAWABLE at DAY is "30". Color caches hold resolved ARGB values; bitmap and drawable
	 * caches hold resource ids.
	 */
	private static HashMap<String, SparseIntArray> mappings = new HashMap<String, SparseIntArray>();

	private static List<ThemeChangeListener> onThemeChangeListeners = new ArrayList<ThemeChangeListener>();

	/** 曲线配色, 按 COLLECT_CURVE_COLOR_DAY/NIGHT 分别在首次使用时读入 */
	private static HashMap<Integer, HashMap<String, Integer>> curveColors = new HashMap<Integer, HashMap<String, Integer>>();


	static {
		// Must run before any lookup, because getCacheCollect throws when its key has no map.
		initCollections();
	}

	/*
	 * init collections for instances.
	 */
	private static void initCollections() {
		mappings.put(getKey(COLLECT_COLOR, DAY), new SparseIntArray());
		mappings.put(getKey(COLLECT_COLOR, NIGHT), new SparseIntArray());
		mappings.put(getKey(COLLECT_BITMAP, DAY), new SparseIntArray());
		mappings.put(getKey(COLLECT_BITMAP, NIGHT), new SparseIntArray());
		mappings.put(getKey(COLLECT_DRAWABLE, DAY), new SparseIntArray());
		mappings.put(getKey(COLLECT_DRAWABLE, NIGHT), new SparseIntArray());
	}

	/**
	 * 解析曲线颜色文件(txt)
	 * @param fileName 文件名称
	 * @param result 用于存储解析结果
	 */
	private static void parseCurveColor(String fileName, HashMap<String, Integer> result){
		// An empty name is rejected the same way as null.
		if(fileName == null || "".equals(fileName)){
			throw new NullPointerException("parseCurveColor():fileName is null");
		}
		
		// Reads from the current activity's assets; a null activity fails inside the try and is
		// only logged.
		Context context = MiddlewareProxy.getCurrentActivity();
		InputStream is = null;
		BufferedReader br=null;
		try {
			is = context.getAssets().open(fileName);
			// 设置编码为utf-8
			br = new BufferedReader(new InputStreamReader(is, "utf-8"));
			
			String line = null;
			String[] arrays = null;
			// Each line is expected as name=hex, e.g. red=e93030 gives 0xffe93030, with the OR
			// adding an opaque alpha byte.
			while((line = br.readLine())!=null){
				arrays = line.split("=");
				
				// Lines with no '=', more than one '=', or an empty side are skipped.
				if(isArrayAvaliable(arrays) && arrays.length ==2){
					result.put(arrays[0], 0xff000000 | Integer.parseInt(arrays[1], 16));
				}
			}
			
		} catch (Exception e) {
			// An unparsable hex value stops reading at that line; entries already put into result
			// are kept.
			Log.e(TAG, "parseCurveColor():e=" + e.getMessage());
		}finally{
			try {
				if(br != null){
					br.close();
				}
				if(is != null){
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 当前主题下的曲线颜色 (red/green/grey), 配色文件中没有时返回 defColor
	 */
	public static int getCurveColor(String name, int defColor) {
		// Each theme has its own cache entry, filled the first time that theme asks for a curve
		// color.
		int collect = mCurrentTheme == NIGHT ? COLLECT_CURVE_COLOR_NIGHT : COLLECT_CURVE_COLOR_DAY;
		HashMap<String, Integer> colors = curveColors.get(collect);
		if (colors == null) {
			colors = new HashMap<String, Integer>();
			parseCurveColor(collect == COLLECT_CURVE_COLOR_NIGHT ? CURVE_COLOR_NIGHT_FILENAME : CURVE_COLOR_DAY_FILENAME, colors);
			// Only a non-empty result is cached, so a missing or empty file is read again on every
			// call.
			if (!colors.isEmpty()) {
				curveColors.put(collect, colors);
			}
		}
		Integer color = colors.get(name);
		return color != null ? color : defColor;
	}

	/**
	 * 判断字符串数组是否有效(数组不为null，且每个元素不为null、不为空串)
	 * @param src
	 * @return
	 */
	private static boolean isArrayAvaliable(String[] src){
		if(src == null){
			return false;
		}
		
		for(int i=0;i<src.length;i++){
			if(src[i] == null || "".equals(src[i])){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 设置当前主题，只有当要设置主题和当前主题不一样时，才修改
	 */
	public static void setCurrentTheme(int current) {
		// Does not notify listeners or save the value; switchDayNight does both.
		if (mCurrentTheme != current) {
			mCurrentTheme = current;
		}
	}

	/**
	 * 获取当前主题
	 */
	public static int getCurrentTheme() {
		return mCurrentTheme;
	}

	/**
	 * 提供id，获取不同主题下的资源id
	 * @param drawResId 资源id
	 * @return
	 */
	public static int getDrawableRes(int drawResId) {
		return getDrawableRes(MiddlewareProxy.getCurrentActivity(), drawResId);
	}

	/**
	 * 提供id，获取不同主题下的资源id
	 * @param context
	 * @param drawResId 资源id
	 * @return
	 */
	public static int getDrawableRes(Context context, int drawResId) {
		// Uses the current theme's cache; on a miss mappingRes fills both theme caches, and the
		// second get returns the theme-specific id.
		SparseIntArray collect = getCacheCollect(COLLECT_DRAWABLE);
		
		Integer result = collect.get(drawResId);
		
		// 0 doubles as the miss marker, since SparseIntArray.get returns 0 for absent keys.
		if (result == null || result == 0) {
			mappingRes(context, STR_DRAWABLE, COLLECT_DRAWABLE, drawResId);
			result = collect.get(drawResId);
		}
		
		return result;
	}

	/**
	 * A dayorNight of -1 selects the current theme; DAY or NIGHT selects that theme's cache
	 * whatever the current one is; any other value throws.
	 */
	public static int getDrawableRes(Context context, int drawResId, int dayorNight) {
		SparseIntArray collect = getCacheCollect(COLLECT_DRAWABLE, dayorNight);
		Integer result = collect.get(drawResId);
		
		if (result == null || result == 0) {
			mappingRes(context, STR_DRAWABLE, COLLECT_DRAWABLE, drawResId);
			result = collect.get(drawResId);
		}
		return result;
	}
	
	/**
	 * 提供id，获取不同主题下的color
	 * @param colorResId
	 * @return
	 */
	public static int getColor(int colorResId) {
		return getColor(MiddlewareProxy.getCurrentActivity(), colorResId);
	}

	/**
	 * 提供id，获取不同主题下的color
	 * @param context
	 * @param colorResId 资源id
	 * @return
	 */
	public static int getColor(Context context, int colorResId) {
		// A null context yields 0 rather than throwing.
		int result = 0;
		
		if(context != null){
			SparseIntArray collect = getCacheCollect(COLLECT_COLOR);
			if (collect == null) {
				throw new NullPointerException("getColor():cache collect is null");
			}
			
			result = collect.get(colorResId);
			// A stored color whose value is 0 looks the same as a miss, so such a color is mapped
			// again on each call.
			if (result == 0) {
				mappingColorRes(context, colorResId);
				
				result = collect.get(colorResId);
			}
		}
		
		return result;
	}

	/**
	 * 提供id，获取不同主题下的colorStateList
	 * @param context 上下文
	 * @param textColorResId 资源id
	 * @return
	 */
	public static ColorStateList getColorStateList(Context context,
			int textColorResId) {
		ColorStateList result = null;
		
		if (context == null) {
			throw new NullPointerException("mappingRes():content is null");
		}
		Resources res = context.getResources();
		
		// get res name,type is color
		String name = res.getResourceEntryName(textColorResId);
		String type = res.getResourceTypeName(textColorResId);

		if (!(name == null) && !("".equals(name))) {
			
			// Unlike the other lookups this skips the caches and resolves the list on every call;
			// the _night resource must exist even in day mode, or an exception is thrown.
			int nightRes = res.getIdentifier(name +STR_NIGHTRES_END , type,getPackageName(context));
			
			if (nightRes == 0) {
				throw new IllegalArgumentException(
						"mappingRes():resource name " + name
								+ " is not standard, please fix it!for example:res+'_night' ");
			}
			if(mCurrentTheme == DAY){
				result = res.getColorStateList(textColorResId);
			}else{
				result = res.getColorStateList(nightRes);
			}
			
		}
		
		if(result == null){
    		result = ColorStateList.valueOf(textColorResId);
    	}
		
		return result;
	}

	/**
	 * 获取不同主题下的bitmap
	 * @param content
	 * @param stockId
	 * @param bitmapResId 资源id
	 * @return
	 */
	public static Bitmap getBitmap(Context content, int stockId, int bitmapResId) {
		// The cache maps to a theme-specific drawable id; the bitmap itself comes from
		// BitmapCacheManager under stockId, the same key that recycleResource frees.
		SparseIntArray collect = getCacheCollect(COLLECT_BITMAP);
		
		int bitmapTemp = collect.get(bitmapResId);
		
		if (bitmapTemp == 0) {
			mappingBitmapRes(content, bitmapResId);
			bitmapTemp = getCacheCollect(COLLECT_BITMAP).get(bitmapResId);
		}
		
		// Returns null when no id resolves or no context is given; an unmapped id with a null
		// context has already thrown in mappingRes.
		if (bitmapTemp != 0 && content != null) {
			return BitmapCacheManager.getInstance().getBitmap(content, stockId,	bitmapTemp);
		} else {
			return null;
		}
	}
	
	/**
	 * 根据资源id从缓存中去图片资源并对其进行处理
	 * @param content
	 * @param bitmapId
	 * @return
	 */
	public static Bitmap getTransformedBitmap(Context content, int bitmapId){
		return getTransformedBitmap(BitmapCacheManager.getInstance().getBitmap(content, bitmapId));
	}
	
	/**
	 * 根据资源id从缓存中去图片资源并对其进行处理
	 * @param content
	 * @param stockId
	 * @param bitmapId
	 * @return
	 */
	public static Bitmap getTransformedBitmap(Context content, int stockId, int bitmapId){
		return getTransformedBitmap(BitmapCacheManager.getInstance().getBitmap(content, stockId, bitmapId));
	}
	
	/**
	 * 图片转换
	 * @param src
	 * @return
	 */
	public static Bitmap getTransformedBitmap(Bitmap src) {
		// In day mode the source is returned as is; at night each call makes a new darkened copy
		// through applyTone.
		if(src == null){
			return null;
		}else if(mCurrentTheme == DAY){
			return src;
		}else{
			return bitmapToneHandler.applyTone(src);
		}
	}
	
	
	/**
	 * 切换白天黑夜主题
	 * @param activity
	 */
	public static void switchDayNight(Activity activity) {
		// Listeners are notified inside changeMode, before the new theme is saved and the status
		// bar is updated.
		changeMode();
		
		//设置系统主题
		PreferenceStore.putInt("_sp_system_theme", "system_theme",getCurrentTheme());
		
		//切换白天黑夜时，顶部半透明状态栏与之多做一次适应，保证顶部状态栏根据白天黑夜切换对应的颜色值
		MiddlewareProxy.statusTranslucent(activity);
		MiddlewareProxy.changeStatusBackgroud(activity, false);
	}
	
	private static void changeMode() {
		// Any value other than DAY toggles to DAY.
		if (mCurrentTheme == DAY)
			mCurrentTheme = NIGHT;
		else
			mCurrentTheme = DAY; 

		notifyThemeChanged();
	}
	
	/**
	 * 回收bitmap缓存，这里主要是回收某一个activity对应的所有bitmap缓存占用的内存 
	 * @param stockId
	 */
	public static void recycleResource(int stockId) {
		BitmapCacheManager.getInstance().recycleResource(stockId);
	}

	/*
	 * 使用color的mapping
	 */
	private static void mappingColorRes(Context content, int resId) {
		mappingRes(content, STR_COLOR, COLLECT_COLOR, resId);
	}

	/*
	 * 使用bitmap的mapping
	 */
	private static void mappingBitmapRes(Context content, int resId) {
		mappingRes(content, STR_DRAWABLE, COLLECT_BITMAP, resId);
	}

	/**
	 * 按类型映射资源，同时建立白天和黑夜两套映射。
	 * @param content 上下文
	 * @param type 资源类型
	 * @param collectKey 要映射到的资源集合分类
	 * @param inputResId 资源id
	 */
	private static void mappingRes(final Context content, String type, int collectKey, int inputResId) {
		if (content == null) {
			throw new NullPointerException("mappingRes():content is null");
		}
		// only bitmap, drawable and color collections
		if ((!(collectKey == COLLECT_BITMAP) && !(collectKey == COLLECT_DRAWABLE) && !(collectKey == COLLECT_COLOR))) {
			throw new IllegalArgumentException("mappingRes():collectkey is not correct!");
		}

		Resources res = content.getResources();
		
		// get res name and type
		String name = res.getResourceEntryName(inputResId);
		String typeInput = res.getResourceTypeName(inputResId);
		
		// The requested type must match the resource's real type, ignoring case, so a color id
		// passed to getDrawableRes throws.
		if (type == null|| !type.equalsIgnoreCase(typeInput)) {
			throw new IllegalArgumentException("mappingRes():type is not correct,"
					+ "now type is " + typeInput + "，need type="+ type);
		}
		
		if (!(name == null) && !("".equals(name))) {
			// 查找同名的*_night资源作为黑夜资源，不存在则报错
			int nightRes = res.getIdentifier(name + STR_NIGHTRES_END, typeInput,getPackageName(content));
			
			if (nightRes == 0) {
				throw new IllegalArgumentException(
						"mappingRes():resource name " + name
								+ " is not standard, please fix it!for example:res+'_night' ");
			}
			
			// Colors are resolved to values now, so both day and night colors are fixed at first
			// lookup; other types store ids, and the day entry is the input id itself.
			if(collectKey == COLLECT_COLOR){
				mappings.get(getKey(collectKey, DAY)).put(inputResId, res.getColor(inputResId));
				mappings.get(getKey(collectKey, NIGHT)).put(inputResId, res.getColor(nightRes));
			}else{
				mappings.get(getKey(collectKey, DAY)).put(inputResId, inputResId);
				mappings.get(getKey(collectKey, NIGHT)).put(inputResId, nightRes);
			}	
		}
	}

	/**
	 * 获取packageName
	 * @param context
	 * @return
	 */
	private static String getPackageName(Context context) {
		// The context argument is ignored; the package name always comes from MiddlewareProxy.
		String packageName = MiddlewareProxy.getPackageName();
		return packageName;
	}

	private static SparseIntArray getCacheCollect(int collectKey) {
		// Builds the same key as getKey but skips its validation; an unknown collect key finds no
		// map and throws below.
		String key = String.valueOf(collectKey)+mCurrentTheme;
		SparseIntArray mapping = mappings.get(key);

		if (mapping == null)
			throw new IllegalArgumentException("your input key is illegal!");

		return mapping;
	}
	
	private static SparseIntArray getCacheCollect(int collectKey, int dayorNight) {
		String key = "";
		if(dayorNight == -1)
			key = String.valueOf(collectKey)+mCurrentTheme;
		else
			key = String.valueOf(collectKey)+dayorNight;
		
		SparseIntArray mapping = mappings.get(key);

		if (mapping == null)
			throw new IllegalArgumentException("your input key is illegal!");

		return mapping;
	}

	private static String getKey(int collectKey, int dayorNight) {
		if (!(collectKey == COLLECT_DRAWABLE) && !(collectKey == COLLECT_BITMAP) && !(collectKey == COLLECT_COLOR)) {
			throw new IllegalArgumentException("your input key is illegal!");
		}else if(!(dayorNight == DAY)&&!(dayorNight == NIGHT)){
			throw new IllegalArgumentException("your input dayorNight is illegal!");
		}

		// Joining is unambiguous only because both parts are single digits.
		return String.valueOf(collectKey)+dayorNight;
	}
	

	/**
	 * 添加主题更变监听
	 * @param listener
	 */
	public static void addThemeChangeListener(ThemeChangeListener listener) {
		if(listener == null){
			return;
		}
		// Adding a listener that is already present does nothing.
		if(!onThemeChangeListeners.contains(listener)){
			onThemeChangeListeners.add(listener);
		}
	}

	/**
	 * 移除主题更变监听
	 * @param listener
	 */
	public static void removeThemeChangeListener(ThemeChangeListener listener) {
		if(listener == null){
			return;
		}
		onThemeChangeListeners.remove(listener);
	}
	
	/**
	 * 通知主题更变监听器
	 */
	private static void notifyThemeChanged(){
		if(onThemeChangeListeners != null){
			// Iterates the live ArrayList, so a listener must not add or remove listeners inside
			// notifyThemeChanged, or the iterator fails.
			for(ThemeChangeListener listener : onThemeChangeListeners){
				listener.notifyThemeChanged();
			}
		}
	}
}
