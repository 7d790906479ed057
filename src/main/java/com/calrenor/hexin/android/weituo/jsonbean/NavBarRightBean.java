/*
 * Public fields with no defaults, so unset ones stay null.
 */
package com.calrenor.hexin.android.weituo.jsonbean;

/**
 * 网页设置标题栏右侧说明按钮的参数: 说明内容, 对话框标题与按钮文字 (后两项可空)
 */
public class NavBarRightBean {
    public String content;
    public String title;
    public String surebtnname;
}
