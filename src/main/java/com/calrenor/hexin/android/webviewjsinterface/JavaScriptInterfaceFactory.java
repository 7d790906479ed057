package com.calrenor.hexin.android.webviewjsinterface;

import java.util.Hashtable;
import java.util.Map;

/**
 * js 接口名 -> 实现类的全名; CompactWebView 载入时填写, js 桥按名反射创建
 */
public class JavaScriptInterfaceFactory {
    public static final Map<String, String> mJavaScriptInterfaces = new Hashtable<String, String>();
}
