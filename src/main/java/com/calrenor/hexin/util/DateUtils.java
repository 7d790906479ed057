/*
 * Static date helpers for query screens: they check a start/end range against a maximum day span,
 * map the resulting codes to localized messages, and convert date strings between SimpleDateFormat
 * patterns. checkDateRange's numeric results feed getQueryErrorMessage, but only 0,
 * ERROR_TIME_ORDER and ERROR_TIME_SPAN among them map to a message there, alongside codes 7 and 8,
 * which no constant in this class defines.
 */
package com.calrenor.hexin.util;

import android.content.Context;
import android.text.TextUtils;

import com.calrenor.hexin.plat.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 操作日期的工具类
 * 
 */
public class DateUtils {
	public final static SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
	private final static SimpleDateFormat compactDateFormat=new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
	public final static SimpleDateFormat MINUTE_FORMAT = new SimpleDateFormat("yyyyMMddHHmm",Locale.getDefault());
	public final static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss",Locale.getDefault());
	public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
	
	/**
	 * 时间范围校验错误，日期格式错误
	 */
	public final static int ERROR_TIME_FORMAT = 1;
	
	/**
	 * 时间范围校验错误，日期格式错误，特别的，时间内容错误，如不存在2月31号
	 */
	public final static int ERROR_TIME_ARGUMENT = 2;
	
	/**
	 * 时间范围校验错误，起始时间大于截止时间
	 */
	public final static int ERROR_TIME_ORDER = 3;
	
	/**
	 * 时间范围校验错误，起止时间跨度大于最大允许时间跨度
	 */
	public final static int ERROR_TIME_SPAN = 4;
	
	/**
	 * 时间范围校验，校验正确
	 */
	public final static int ERROR_TIME_NONE = 5;
	
	/**
	 * 时间范围校验错误，其他异常错误
	 */
	public final static int ERROR_TIME_OTHER = 6;
	
	/**
	 * 校验日期范围，包括参数校验，时间早晚校验，时间跨度校验等
	 * @param timeFormat 日期格式字符串
	 * @param startDate 查询起始时间
	 * @param endDate 查询截止时间
	 * @param maxSpan 允许查询的最大时间跨度
	 * @return 参数为空或无效时返回0；返回ERROR_TIME_NONE时满足查询条件，时间校验无误，否则表示对应的错误
	 */
	public static int checkDateRange(String timeFormat, String startDate, String endDate, int maxSpan){
		
		if(TextUtils.isEmpty(timeFormat)){
			return 0;
		}
		
		if(TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate) || maxSpan <= 0){
			return 0;
		}
		
		SimpleDateFormat format;
		Date sd, ed;
		try{
			// An invalid pattern makes this constructor throw IllegalArgumentException, which
			// becomes ERROR_TIME_ARGUMENT.
			format = new SimpleDateFormat(timeFormat, Locale.getDefault());
			sd = format.parse(startDate);
			ed = format.parse(endDate);
		}catch(ParseException exp){
			return ERROR_TIME_FORMAT;
		}catch(IllegalArgumentException exp){
			return ERROR_TIME_ARGUMENT;
		}catch(Exception exp){
			return ERROR_TIME_OTHER;
		}
		
		// The millisecond difference is divided by 86,400,000 and truncated toward zero. With
		// pattern yyyyMMdd, 20110101 to 20110131 gives 30, which passes when maxSpan is 30 and
		// returns ERROR_TIME_SPAN when maxSpan is 29. An end earlier than the start by less than
		// one day truncates to 0 and still passes.
		int span = (int) ((ed.getTime() - sd.getTime()) / (1000 * 24 * 60 * 60));
		if(span < 0){
			return ERROR_TIME_ORDER;
		}else if(span >= 0 && span <= maxSpan){
			return ERROR_TIME_NONE;
		}else{
			return ERROR_TIME_SPAN;
		}
	}
	
	/**
	 * 获取查询时点错误的相应提示内容
	 * @param context 上下文
	 * @param errorCode 错误码，可以取0、ERROR_TIME_ORDER、ERROR_TIME_SPAN、7（起始日期错误）、8（截止日期错误）
	 * @param maxSpan 查询允许的最大时间跨度
	 * @return 对应错误码的提示字符串，错误码不认识时返回空串
	 */
	public static String getQueryErrorMessage(Context context, int errorCode, int maxSpan){
		
		if(context == null){
			return "";
		}
		
		int errorTip = 0;
		switch(errorCode){
		case 0:
			errorTip = R.string.lj_query_param_error;
			break;
		case ERROR_TIME_ORDER:
			errorTip = R.string.lj_trade_starttime_must_lessthan_endtime;
			break;
		case ERROR_TIME_SPAN:
			errorTip = R.string.lj_date_query_region_error;
			break;
		case 7:
			errorTip = R.string.lj_start_date_error;
			break;
		case 8:
			errorTip = R.string.lj_end_date_error;
			break;
		}
		
		// Any code not listed above, including ERROR_TIME_FORMAT, ERROR_TIME_ARGUMENT,
		// ERROR_TIME_NONE and ERROR_TIME_OTHER, leaves errorTip at 0 and yields an empty string.
		if(errorTip == 0){
			return "";
		}
		
		String errorMsg = "";
		switch(errorCode){
		case ERROR_TIME_SPAN:
			// The span message resource is a format pattern whose placeholder receives maxSpan as
			// text.
			errorMsg = String.format(context.getString(errorTip), "" + maxSpan);
			break;
		default:
			errorMsg = context.getString(errorTip);
			break;
		}
		
		return errorMsg;
	}
	
	/**
	 * 格式化形如yyyyMMdd的日期
	 * @param dateString，日期，如20080901
	 * @param format，格式化格式，如 yyyy-MM
	 * @return 按格式输出的日期，如2008-09
	 */
	public static String formatCompactDate(String dateString,String format){
		String res = "";
		if(dateString == null || "".equals(dateString)){
			return res;
		}
		try{
			Date date = DAY_FORMAT.parse(dateString);
			// A null or invalid output pattern throws here and is caught below, so the result
			// stays empty.
			SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
			res = formatter.format(date);
		}catch (ParseException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}
	
	/***
	 * 重新格式化日期
	 * 如reformatDate("20090101","yyyyMMdd","yyyy-MM-dd")，输出"2009-01-01"
	 */
	public static String reformatDate(String dateString,String FromFormat,String ToFormat){
		if((dateString == null) || ("".equals(dateString)) ||
				(FromFormat == null) || ("".equals(FromFormat)) ||
				(ToFormat == null) || ("".equals(ToFormat))	){
			return "";
		}
		try{
			SimpleDateFormat sdFrom = new SimpleDateFormat(FromFormat, Locale.getDefault());
			Date date = sdFrom.parse(dateString);
			// applyPattern reuses the parsing formatter for output; the Date already holds the
			// parsed instant.
			sdFrom.applyPattern(ToFormat);
			return sdFrom.format(date);
			
		}catch(Exception e){
			return "";
		}
	}
	
	/**
	 * 通过传入的年、月、日，返回指定的格式YYYYMMDD，如20110128
	 * @param year 年，形如2011
	 * @param month 月，为0时表示1月
	 * @param date 日
	 * @return 参数无效时返回空串
	 */
	public static String buildDateString(int year,int month,int date){
		if(year<=0 || month<0 || month>=13 || date<0 || date>31){
			return "";
		}
		
		String dateString = "";
		
		dateString += year;
		// Left-to-right evaluation adds 1 numerically before string conversion, turning the
		// zero-based month into a calendar month: (2011, 8, 5) pads to "09" and "05", giving
		// "20110905".
		String monthString = month + 1 + "";
		if(monthString.length() <= 1){
			monthString = "0" + monthString;
		}
		
		dateString += monthString;
		
		String dateTmp = date + "";
		if(dateTmp.length() <= 1){
			dateTmp = "0" + dateTmp;
		}
		
		dateString += dateTmp;
		
		return dateString;
	}

	public static long daysBetween(Date date1,Date date2){
		// Returns whole days truncated toward zero, negative when date2 precedes date1; dates 36
		// hours apart give 1. A null argument throws NullPointerException.
		return (date2.getTime() - date1.getTime()) / (1000 * 24 * 60 * 60);
	}
}
