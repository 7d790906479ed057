/*
 * Holds one row of a holding list as paired fields: most displayed values are kept both as text
 * and as an int. Callers fill a row through the constructor and setters, then read cells by
 * numeric field id through getStringByKey and getNumByKey, which map the same nine ids onto each
 * pair. The duoKong text drives isDuoKong, isKongCang and getStatusColor, and getStatusColor also
 * reads the current activity through MiddlewareProxy.
 */
package com.calrenor.hexin.android.weituo.model;

import android.text.TextUtils;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.HexinUtils;

/**
 * Data class for a single holding position listing.
 * Stores position info such as stock code, quantity, cost, P&L, etc.
 * Supports field lookup by protocol field id.
 */
public class HoldingListModel implements Cloneable{

    /** Long/short position text. */
    private String duoKong;
    private String kaiCangJunJia;
    /**
     * newFuDongYingKui and newChiCangYingKui have no field id in either lookup, so they are
     * reachable only through their getters, setters and toString.
     */
    private String newFuDongYingKui;
    private String newChiCangYingKui;
    /**
     * Each int field is the twin of a text field: getNumByKey returns it for the same id that
     * makes getStringByKey return the text. For example, id 4066 gives shouShu as text and
     * shouShuNum as an int.
     */
    private int codeNum;
    private String code;
    private int duoKongNum;
    private int keYongNum;
    private int shouShuNum;
    private int kaiCangNum;
    private int fuDongNum;
    private int chiCangJunNum;
    private int chiCangYingNum;
    private String keYong;
    private String name;
    private int zuiXinNum;
    private String chiCangJunJia;
    private String zuiXinJia;
    private String shouShu;
    private String fuDongYingKui;
    private String chiCangYingKui;

    public HoldingListModel() {
    }

    /**
     * Parameterized constructor.
     * @param code Stock code.
     * @param name Name.
     * @param chiCangJunJia Average holding price.
     * @param shouShu Quantity held.
     * @param keYong Available quantity.
     * @param chiCangYingKui Holding profit and loss.
     */
    public HoldingListModel(String code, String name, String chiCangJunJia, String shouShu, String keYong, String chiCangYingKui) {
        // Only six text fields are set here. duoKong, zuiXinJia, kaiCangJunJia and fuDongYingKui
        // stay null, so ids 4065, 4064, 4068 and 4086 return null from getStringByKey until their
        // setters run. Every int field stays 0.
        super();
        this.code = code;
        this.name = name;
        this.chiCangJunJia = chiCangJunJia;
        this.shouShu = shouShu;
        this.keYong = keYong;
        this.chiCangYingKui = chiCangYingKui;
    }

    /** Getters and setters. */
    public String getCode() {
        return code;
    }

    public String getChiCangJunJia() {
        return chiCangJunJia;
    }

    public String getShouShu() {
        return shouShu;
    }

    public String getKeYong() {
        return keYong;
    }

    public void setKeYong(String keYong) {
        this.keYong = keYong;
    }

    public String getName() {
        return name;
    }

    public void setFuDongYingKui(String fuDongYingKui) {
        this.fuDongYingKui = fuDongYingKui;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDuoKong() {
        return duoKong;
    }

    public void setZuiXinJia(String zuiXinJia) {
        this.zuiXinJia = zuiXinJia;
    }

    public String getKaiCangJunJia() {
        return kaiCangJunJia;
    }

    public void setKaiCangJunJia(String kaiCangJunJia) {
        this.kaiCangJunJia = kaiCangJunJia;
    }

    public String getNewFuDongYingKui() {
        return newFuDongYingKui;
    }

    public void setNewFuDongYingKui(String newFuDongYingKui) {
        this.newFuDongYingKui = newFuDongYingKui;
    }

    public String getNewChiCangYingKui() {
        return newChiCangYingKui;
    }

    public void setNewChiCangYingKui(String newChiCangYingKui) {
        this.newChiCangYingKui = newChiCangYingKui;
    }

    public void setCodeNum(int codeNum) {
        this.codeNum = codeNum;
    }

    public void setDuoKongNum(int duoKongNum) {
        this.duoKongNum = duoKongNum;
    }

    public void setDuoKong(String duoKong) {
        this.duoKong = duoKong;
    }

    public void setKeYongNum(int keYongNum) {
        this.keYongNum = keYongNum;
    }

    public void setShouShuNum(int shouShuNum) {
        this.shouShuNum = shouShuNum;
    }

    public void setKaiCangNum(int kaiCangNum) {
        this.kaiCangNum = kaiCangNum;
    }

    public void setFuDongNum(int fuDongNum) {
        this.fuDongNum = fuDongNum;
    }

    public void setChiCangJunNum(int chiCangJunNum) {
        this.chiCangJunNum = chiCangJunNum;
    }

    public void setChiCangYingNum(int chiCangYingNum) {
        this.chiCangYingNum = chiCangYingNum;
    }

    public void setZuiXinNum(int zuiXinNum) {
        this.zuiXinNum = zuiXinNum;
    }

    /**
     * Whether this is a long position.
     * @return True if long.
     */
    public boolean isDuoKong() {
        // This uses contains rather than equals, so any text holding the character counts. A value
        // holding both characters makes both isDuoKong and isKongCang true, while getStatusColor
        // would send it to its default branch.
        return !TextUtils.isEmpty(duoKong) && duoKong.contains("多");
    }

    /**
     * Whether this is a short position.
     * @return True if short.
     */
    public boolean isKongCang() {
        return !TextUtils.isEmpty(duoKong) && duoKong.contains("空");
    }

    /**
     * Get string value by field id.
     * @param key Field id.
     * @return Corresponding string value.
     */
    public String getStringByKey(int key) {
        // An unknown id returns the empty string, but a known id whose field was never set returns
        // null, so callers must handle both. name has no id and cannot be read here.
        String result = "";

        // Keep these ids in step with getNumByKey, which switches on the same nine ids.
        switch (key) {
            case 2102:
                result = code;
                break;
            case 4064:
                result = zuiXinJia;
                break;
            case 4065:
                result = duoKong;
                break;
            case 4066:
                result = shouShu;
                break;
            case 4067:
                result = keYong;
                break;
            case 4068:
                result = kaiCangJunJia;
                break;
            case 4069:
                result = chiCangYingKui;
                break;
            case 4085:
                result = chiCangJunJia;
                break;
            case 4086:
                result = fuDongYingKui;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Get numeric value by field id.
     * @param key Field id.
     * @return Corresponding numeric value.
     */
    public int getNumByKey(int key) {
        // 0 comes back both for an unknown id and for a known id whose int field was never set, so
        // a zero result does not tell the two apart.
        int result = 0;

        switch (key) {
            case 2102:
                result = codeNum;
                break;
            case 4064:
                result = zuiXinNum;
                break;
            case 4065:
                result = duoKongNum;
                break;
            case 4066:
                result = shouShuNum;
                break;
            case 4067:
                result = keYongNum;
                break;
            case 4068:
                result = kaiCangNum;
                break;
            case 4069:
                result = chiCangYingNum;
                break;
            case 4085:
                result = chiCangJunNum;
                break;
            case 4086:
                result = fuDongNum;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Get status color based on long/short position.
     * @return Transformed color value.
     */
    public int getStatusColor() {
        // Matching is exact: a longer label such as one containing 多 plus other text is not equal
        // to "多" and takes the last branch. Every branch passes its constant through
        // getTransformedColor with the current activity, so the returned value depends on that
        // call and not just on the raw constant.
        int color = 0xFFFFFFFF;
        if("多".equals(duoKong)){
            color = -65536;
            color = HexinUtils.getTransformedColor(color, MiddlewareProxy.getCurrentActivity());
        }else if("空".equals(duoKong)){
            color = -16711936;
            color = HexinUtils.getTransformedColor(color, MiddlewareProxy.getCurrentActivity());
        }else {
            color = 0xFFFFFFFF;
            color = HexinUtils.getTransformedColor(color, MiddlewareProxy.getCurrentActivity());
        }

        return color;
    }

    @Override
    public Object clone() {
        // Object.clone copies every field. All fields are immutable Strings or ints, so the copy
        // shares no mutable state with this row.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        // Only the text fields are listed; the int twins are left out.
        return "ChiCangListModel{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", duoKong='" + duoKong + '\'' +
                ", keYong='" + keYong + '\'' +
                ", shouShu='" + shouShu + '\'' +
                ", kaiCangJunJia='" + kaiCangJunJia + '\'' +
                ", fuDongYingKui='" + fuDongYingKui + '\'' +
                ", chiCangJunJia='" + chiCangJunJia + '\'' +
                ", chiCangYingKui='" + chiCangYingKui + '\'' +
                ", zuixinjia='" + zuiXinJia + '\'' +
                ", newFuDongYingKui='" + newFuDongYingKui + '\'' +
                ", newChiCangYingKui='" + newChiCangYingKui + '\'' +
                '}';
    }
}
