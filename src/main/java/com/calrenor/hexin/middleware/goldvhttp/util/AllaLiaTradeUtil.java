/*
 * Provides reflection helpers that read, write, copy and construct objects by field name, and
 * in-place formatters that rewrite server string columns for display. The argument helpers chain
 * by data shape: getRequestArgs collects string values for the ids listed in a NetBeanInfo and
 * appends the bean class; isParamsSizeEqual compares that count with a Method;
 * convertAndCombineArgs converts each value to its parameter type and builds the bean through
 * newInstanceFromNetBean. Every field helper finds its field through getFields, which searches the
 * object's class and all its superclasses. The formatters overwrite the arrays they receive and
 * write "-" where a value is empty or cannot be parsed.
 */
package com.calrenor.hexin.middleware.goldvhttp.util;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;

import com.calrenor.hexin.middleware.goldvhttp.NetBeanInfo;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 业务工具类
 * 
 */
public final class AllaLiaTradeUtil {

	/**
	 * Collects declared fields from the runtime class up to Object, subclass first, so when a
	 * subclass and a superclass declare the same name the subclass field wins. It returns null for
	 * a null object, an empty name or no match, and it includes private and static fields because
	 * it uses getDeclaredFields.
	 */
	private static Field getFields(Object obj, String fieldName) {
		if (obj == null || TextUtils.isEmpty(fieldName)) {
			return null;
		}
		// 获取当前的类对象
		Class<?> clazz = obj.getClass();
		List<Field> fields = new ArrayList<Field>();
		while (clazz != null) {
			fields.addAll(new ArrayList<Field>(Arrays.asList(clazz
					.getDeclaredFields())));
			clazz = clazz.getSuperclass();
		}
		for (Field field : fields) {
			if (field.getName().equals(fieldName)) {
				return field;
			}
		}
		return null;
	}
	
	/**
	 * 根据参数名,对对象中的int成员变量赋值
	 * 
	 * @param obj
	 * @param fieldName
	 */
	public static void setObjIntField(Object obj, String fieldName, int val) {
		// setInt also writes long, float and double fields by widening; any other field type
		// throws IllegalArgumentException, which is not caught here, while a missing field is
		// silently ignored.
		if (obj == null) {
			return;
		}
		try {
			Field field = getFields(obj, fieldName);
			if (field != null) {
				field.setAccessible(true);
				field.setInt(obj, val);
			}
		} catch (IllegalAccessException ilae) {
			ilae.printStackTrace();
		}
	}

	/**
	 * 根据int成员变量名,获取对象中的值 若成员变量类型不是int,会抛出异常
	 * 
	 * @param obj
	 * @param fieldName
	 * @return
	 */
	public static int getObjIntFiled(Object obj, String fieldName) {
		// Integer.MIN_VALUE is the result for a null object, a missing field or an access failure,
		// so a field that really holds MIN_VALUE looks the same; getInt also reads byte, short and
		// char fields by widening.
		if (obj == null) {
			return Integer.MIN_VALUE;
		}
		int value = Integer.MIN_VALUE;
		try {
			Field field = getFields(obj, fieldName);
			if (field != null) {
				field.setAccessible(true);
				value = (Integer) field.getInt(obj);
			}
		} catch (IllegalAccessException ilae) {
			ilae.printStackTrace();
		}
		return value;
	}

	/**
	 * 根据对象的成员变量名,返回成员变量的值
	 * 
	 * @param obj
	 * @param fieldName
	 * @return
	 */
	public static Object getObjFiled(Object obj, String fieldName) {
		// Field.get returns primitive fields boxed, so an int field holding 5 gives Integer 5;
		// null can mean a null object, a missing field, an access failure or a stored null.
		if (obj == null) {
			return null;
		}
		Object value = null;
		try {
			Field field = getFields(obj, fieldName);
			if (field != null) {
				field.setAccessible(true);
				value = field.get(obj);
			}
		} catch (IllegalAccessException ilae) {
			ilae.printStackTrace();
		}
		return value;
	}

	/**
	 * 根据对象的成员变量名,对成员变量赋值
	 * 
	 * @param obj
	 * @param fieldName
	 */
	public static void setObjField(Object obj, String fieldName, Object value) {
		// Field.set unboxes for primitive fields, so passing null or a mismatched type for an int
		// field throws IllegalArgumentException, which escapes this method.
		if (obj == null) {
			return;
		}
		try {
			Field field = getFields(obj, fieldName);
			if (field != null) {
				field.setAccessible(true);
				field.set(obj, value);
			}
		} catch (IllegalAccessException ilae) {
			ilae.printStackTrace();
		}
	}

	/**
	 * 复制对象int成员变量值
	 * 
	 * @param oldObj
	 * @param newObj
	 * @param fieldName
	 */
	public static void copyIntField(Object oldObj, Object newObj,
			String fieldName) {
		if (oldObj == null || newObj == null) {
			return;
		}
		// Because MIN_VALUE also signals a failed read, a source field equal to MIN_VALUE is never
		// copied and the target keeps its old value.
		int temp = getObjIntFiled(oldObj, fieldName);
		if (temp != Integer.MIN_VALUE) {
			setObjIntField(newObj, fieldName, temp);
		}
	}

	/**
	 * 复制对象的成员变量值
	 * 
	 * @param oldObj
	 * @param newObj
	 * @param fieldName
	 */
	public static void copyField(Object oldObj, Object newObj, String fieldName) {
		if (oldObj == null || newObj == null) {
			return;
		}
		// Unlike copyIntField, a missing source field reads as null and is still written, so an
		// object target field becomes null and a primitive target field throws.
		Object value = getObjFiled(oldObj, fieldName);
		setObjField(newObj, fieldName, value);
	}
	
	public static void setAccessiblePass(AccessibleObject key) {
		// Calls setAccessible only when the object is not yet accessible; a null argument does
		// nothing.
		if (key != null) {
			if (!key.isAccessible()) {
				key.setAccessible(true);
			}
		}
	}
	
	/**
	 * 从请求信息中获取需要的参数
	 * 
	 * @param info
	 * @param beanClass
	 * @return
	 */
	public static Object[] getRequestArgs(NetBeanInfo info, Class<?> beanClass) {
		// 请求参数error
		if (info == null || TextUtils.isEmpty(info.getRequestMethodName())) {
			throw new IllegalArgumentException("Request method  is null !");
		}
		// Result layout: one string per IdMappingBean in list order, looked up by its id, then
		// beanClass in the last slot; with no id list the result is just {beanClass}.
		List<IdMappingBean> reqList = info.getRequestArgs();
		if (reqList == null) {
			return new Object[] { beanClass };
		}
		SparseArray<String> reqArgs = info.getRequestInfo().getRequestArgs();
		// 无请求参数error
		if (reqArgs == null) {
			throw new IllegalArgumentException("Parameter type error!");
		}
		Object[] reqObjs = new Object[reqList.size() + 1];
		for (int i = 0; i < reqList.size(); i++) {
			// The lookup defaults to "" for ids missing from the request, so for ids 3 and 7 with
			// only 3 present the array is {value3, "", beanClass}.
			reqObjs[i] = reqArgs.get(reqList.get(i).id, "");
		}
		reqObjs[reqObjs.length - 1] = beanClass;
		return reqObjs;
	}

	/**
	 * 参数个数校验
	 * 
	 * @param method
	 * @param reqArgsCount
	 * @return
	 */
	public static boolean isParamsSizeEqual(Method method, int reqArgsCount) {
		// Counts the method's declared parameters against the request count; a null method counts
		// as a mismatch.
		if (method == null) {
			return false;
		}
		return method.getGenericParameterTypes().length == reqArgsCount;
	}

	/**
	 * 
	 * @param method
	 * @param args
	 * @param info
	 * @return
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 */
	public static Object[] convertAndCombineArgs(Method method,
			Object[] args, NetBeanInfo info) throws IllegalAccessException,
			InstantiationException, NoSuchMethodException,
			InvocationTargetException {
		if (method == null) {
			throw new IllegalArgumentException("Request method  is null !");
		}
		Type[] paramTypes = method.getGenericParameterTypes();// 参数类型
		if (paramTypes == null) {
			return null;
		}
		if (args == null) {
			throw new IllegalArgumentException("Parameter count error !");
		}
		// Arity is checked here too, but a mismatch throws instead of returning false.
		if (paramTypes.length != args.length) {
			throw new IllegalArgumentException("Parameter Inconsistent!");
		}
		Object[] values = new Object[paramTypes.length];
		// Each slot is converted by its declared type: int through Integer.valueOf, so "12"
		// becomes 12 and "1.5" raises IllegalArgumentException; boolean through Boolean.valueOf,
		// where only "true" in any letter case gives true; String as is. Any other plain class
		// type leaves the slot null.
		for (int i = 0; i < paramTypes.length; i++) {
			// A non-generic parameter must receive a String, so the trailing bean class from
			// getRequestArgs is accepted only by a parameterized parameter type; a Class passed in
			// a plain slot throws here.
			if (paramTypes[i] instanceof Class<?>
					&& !(args[i] instanceof String)) {
				throw new IllegalArgumentException("Parameter type error!");
			}
			if (paramTypes[i] == int.class) {
				try {
					values[i] = Integer.valueOf((String) args[i]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					throw new IllegalArgumentException(
							"Parameter type error!");
				}
			}else if (paramTypes[i] == boolean.class) {
				values[i] = Boolean.valueOf((String) args[i]);
			} else if (paramTypes[i] == String.class) {
				values[i] = args[i];
			} else if (paramTypes[i] instanceof ParameterizedType) {
				ParameterizedType pType = (ParameterizedType) paramTypes[i];
				// The bean is built only when the raw type is assignable from the passed class,
				// for example raw type List and an ArrayList subclass; otherwise the slot stays
				// null and no error is raised.
				if (pType.getRawType() instanceof Class<?>  && args[i] instanceof Class<?>				
						&& ((Class<?>) pType.getRawType())
								.isAssignableFrom((Class<?>) args[i])) {
					values[i] = newInstanceFromNetBean((Class<?>) args[i], info);
				}
			}
		}
		return values;
	}
	

	/**
	 * 通过NetBeanInfo构造函数创建实例
	 * 
	 * @param clz
	 * @param info
	 * @return
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static Object newInstanceFromNetBean(Class<?> clz, NetBeanInfo info)
			throws IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {
		if (clz == null) {
			return null;
		}
		// Requires a constructor that takes exactly one NetBeanInfo, which may be private since it
		// is made accessible; without it getDeclaredConstructor throws NoSuchMethodException, and
		// an exception thrown inside the constructor arrives wrapped in InvocationTargetException.
		Constructor<?> constructor = clz
				.getDeclaredConstructor(new Class[] { NetBeanInfo.class });
		setAccessiblePass(constructor);
		Object obj = constructor.newInstance(new Object[] { info });
		return obj;
	}

	/**
	 * 获取列表中id的集合
	 * 
	 * @param infoList
	 * @return
	 */
	public static int[] parseIdsFormNetInfo(List<IdMappingBean> infoList) {
		// Null and empty lists both give null rather than an empty array; otherwise the ids keep
		// list order.
		if (infoList == null || infoList.size() == 0) {
			return null;
		} else {
			int size = infoList.size();
			int[] ids = new int[size];
			for (int i = 0; i < size; i++) {
				ids[i] = infoList.get(i).id;
			}
			return ids;
		}
	}

	/**
	 * 获取列表中标题集合
	 * 
	 * @param infoList
	 * @return
	 */
	public static String[] parseHeadersFromNetInfo(List<IdMappingBean> infoList) {
		// Same contract as parseIdsFormNetInfo, returning the name of each bean instead of its id.
		if (infoList == null || infoList.size() == 0) {
			return null;
		} else {
			int size = infoList.size();
			String[] names = new String[size];
			for (int i = 0; i < size; i++) {
				names[i] = infoList.get(i).name;
			}
			return names;
		}
	}

	public static HashMap<String, String> BANK_LIST = new HashMap<String, String>();
	
	/**
	 * 时间格式化
	 * @param array
	 */
	public static void sjrTimeTransfer(String[] array) {
		// Values that already contain a colon are kept; others are read as HHmmss, so "093005"
		// becomes "09:30:05", and empty or unparsable entries become "-". SimpleDateFormat parses
		// leniently by default, so "250000" rolls over to "01:00:00" instead of failing.
		if(array!=null){
			for(int i=0;i<array.length;i++){
				if(TextUtils.isEmpty(array[i]))
					array[i]="-";
				else if(!array[i].contains(":")){
					SimpleDateFormat formatter = new SimpleDateFormat ("HHmmss");
					try {
						Date curDate = formatter.parse(array[i]);
						formatter = new SimpleDateFormat ("HH:mm:ss");
						String date = formatter.format(curDate);
						array[i] = date;
					} catch (ParseException e) {
						e.printStackTrace();
						array[i]="-";
					}
				}
			}
		}
	}
	
	/**
	 * 日期格式化
	 * @param array
	 */
	public static void sjrDateTransfer(String[] array) {
		if(array!=null){
			for(int i=0;i<array.length;i++){
				// An empty entry is first set to "-", which then fails the yyyyMMdd parse and ends
				// as "-" again; a parsed date keeps only month and day in MM-dd form.
				if(TextUtils.isEmpty(array[i]))
					array[i]="-";
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
				try {
					Date curDate = formatter.parse(array[i]);
					formatter = new SimpleDateFormat ("MM-dd");
					String date = formatter.format(curDate);
					array[i] = date;
				} catch (ParseException e) {
					e.printStackTrace();
					array[i]="-";
				}
			}
		}
	}
	
	
	/**
	 * 日期格式化
	 * @param array
	 */
	public static void sjrDateAndTimeTransfer(String[] array) {
		if(array!=null){
			for(int i=0;i<array.length;i++){
				if(TextUtils.isEmpty(array[i]))
					array[i]="-";
				// Entries must start with yyyy-MM-dd HH:mm:ss; the output drops the year and
				// seconds as MM-dd HH:mm, and empty or unparsable entries end as "-".
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
				try {
					Date curDate = formatter.parse(array[i]);
					formatter = new SimpleDateFormat ("MM-dd HH:mm");
					String date = formatter.format(curDate);
					array[i] = date;
				} catch (ParseException e) {
					e.printStackTrace();
					array[i]="-";
				}
			}
		}
	}
	
	/**
	 * 交易类型格式化
	 * @param array
	 */
	public static void sjrExchTypeTransfer(String[] array,final int[] color) {
		// color needs at least as many slots as array, and nothing happens if either is null. Each
		// code becomes its short label from EXCH_TYPE_TRANSFER, so "4041" turns into 开多 with
		// Color.RED and "4042" into 开空 with Color.GREEN, while 4043, 4044 and any unknown code,
		// now "-", get Color.WHITE.
		if(array!=null&&color!=null){
			for(int i=0;i<array.length;i++){
				if(TextUtils.isEmpty(array[i]))
					array[i]="-";
				array[i]=AllaLiaConstants.EXCH_TYPE_TRANSFER.containsKey(array[i])?AllaLiaConstants.EXCH_TYPE_TRANSFER.get(array[i]):"-";
				if(array[i].contains("开多"))
					color[i]=Color.RED;
				else if(array[i].contains("开空"))
					color[i]=Color.GREEN;
				else
					color[i]=Color.WHITE;
			}
		}
	}
	
	/**
	 * 委托类型格式化
	 * @param array
	 */
	public static void sjrWtTypeTransfer(String[] array) {
		if(array!=null){
			for(int i=0;i<array.length;i++){
				if(TextUtils.isEmpty(array[i]))
					array[i]="-";
				// Known status codes are replaced by their text, so "c" becomes 全部成交; unknown
				// codes stay as sent, and empty entries become "-".
				if(AllaLiaConstants.WT_GOLD_ORDER_STATUS.containsKey(array[i]))
				array[i]=AllaLiaConstants.WT_GOLD_ORDER_STATUS.get(array[i]);
			}
		}
	}

	public static void main(String[] args) {
		
	}
}
