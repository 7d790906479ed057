/*
 * Plain field holder for a page jump; callers read and write the public fields directly.
 */
package com.calrenor.hexin.android.component.tablecolumn;

/**
 * client.html 跳转链接拆出的参数 (以 ^ 分段), 由 PageJumper 填写并随跳转请求带到目标页
 */
public class JumpParams {
    public String webId;
    public String pageNaviId;
    public String url;
    public String stockCode;
    public String title;
    public String fontZoom;
    public String cate;
    public String content;
    /** 未识别的分段, 原样带给目标页 */
    public String[] extraParams;
    public Object extraData;
    public boolean hardwareAccelerated;
    /**
     * Cookies are enabled by default; the other flags start as false, needTheme as 0 and the
     * strings as null.
     */
    public boolean cookiesEnabled = true;
    /** mode=new: 新开浏览器页 */
    public boolean newMode;
    /** mode=forcenew */
    public boolean forceNew;
    /** 1: 网页跟随主题 */
    public int needTheme;

    public void setExtraParams(String[] extraParams) {
        this.extraParams = extraParams;
    }

}
