/*
 * Holds one row of the holdings table, pairing display strings with integer values and exposing
 * both through the same numeric column keys. getStringByKey and getIntByKey accept the same nine
 * keys; for key 2102 one returns the code and the other the market type. Fields are filled through
 * the constructor or setters, and the colour helpers derive text colour from the direction and
 * profit or loss strings.
 */
package com.calrenor.hexin.android.weituo.model;

import android.text.TextUtils;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.HexinUtils;

public class PositionListModel implements Cloneable {

    private String code;//代码
    private int codeType;//市场代码
    private String name;//名称
    private String holdingCost;//持仓成本
    private String direction;//多空持仓方向
    private String availableVolumeText;//可用
    private String lotCountText;//数量
    private String openAvgPrice;//开仓均价
    private String floatingPnl;//浮动盈亏
    private String holdingPnl;//持仓盈亏
    private String latestPrice;//最新价
    private String newFloatingPnl;//浮动盈亏转换样式
    private String newHoldingPnl;//持仓盈亏转换样式

    private int directionValue;//多空持仓方向
    private int lotCount;//数量
    private int availableVolume;//可用
    private int openAvgPriceValue;//开仓均价
    private int floatingPnlValue;//浮动盈亏
    private int holdingCostValue;//持仓成本
    private int holdingPnlValue;//持仓盈亏
    private int latestPriceValue;//最新价

    public PositionListModel() {
    }

    /**
     * Sets six text fields; direction, prices, profit strings and every int field keep null or 0
     * until their setters run.
     */
    public PositionListModel(String code, String name, String holdingCost, String lotCountText, String availableVolumeText, String holdingPnl) {
        this.code = code;
        this.name = name;
        this.holdingCost = holdingCost;
        this.lotCountText = lotCountText;
        this.availableVolumeText = availableVolumeText;
        this.holdingPnl = holdingPnl;
    }

    public String getCode() {
        return code;
    }

    public String getHoldingCost() {
        return holdingCost;
    }

    public String getLotCountText() {
        return lotCountText;
    }

    public String getAvailableVolumeText() {
        return availableVolumeText;
    }

    public String getName() {
        return name;
    }

    public String getDirection() {
        return direction;
    }

    public void setFloatingPnlText(String floatingPnlStr) {
        // This writes floatingPnl, the same field that key 4086 returns.
        this.floatingPnl = floatingPnlStr;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setLatestPrice(String latestPrice) {
        this.latestPrice = latestPrice;
    }

    public void setFloatingPnl(String floatingPnlStr) {
        this.floatingPnl = floatingPnlStr;
    }

    public void setOpenAvgPrice(String openAvgPrice) {
        this.openAvgPrice = openAvgPrice;
    }

    public String getOpenAvgPrice() {
        return openAvgPrice;
    }

    public void setNewFloatingPnl(String floatingPnlStr) {
        this.newFloatingPnl = floatingPnlStr;
    }

    public String getNewFloatingPnl() {
        return newFloatingPnl;
    }

    public void setNewHoldingPnl(String newHoldingPnl) {
        this.newHoldingPnl = newHoldingPnl;
    }

    public String getNewHoldingPnl() {
        return newHoldingPnl;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public void setDirectionValue(int directionValue) {
        this.directionValue = directionValue;
    }

    public void setAvailableVolume(int availableVolume) {
        this.availableVolume = availableVolume;
    }

    public void setLotCount(int lotCount) {
        this.lotCount = lotCount;
    }

    public void setOpenAvgPriceValue(int openAvgPriceValue) {
        this.openAvgPriceValue = openAvgPriceValue;
    }

    public void setFloatingPnlValue(int floatingPnlValue) {
        this.floatingPnlValue = floatingPnlValue;
    }

    public void setHoldingCostValue(int holdingCostValue) {
        this.holdingCostValue = holdingCostValue;
    }

    public void setHoldingPnlValue(int holdingPnlValue) {
        this.holdingPnlValue = holdingPnlValue;
    }

    public void setLatestPriceValue(int latestPriceValue) {
        this.latestPriceValue = latestPriceValue;
    }

    public boolean isMultiDirection() {
        return !TextUtils.isEmpty(direction) && direction.contains("多");
    }

    public boolean isEmptyDirection() {
        return !TextUtils.isEmpty(direction) && direction.contains("空");
    }

    public String getStringByKey(int key) {
        // An unknown key gives "", but a known key whose field was never set gives null; for
        // example, key 4065 returns null before setDirection is called.
        String value = "";
        switch (key) {
            case 2102:
                value = code;
                break;
            case 4065:
                value = direction;
                break;
            case 4067:
                value = availableVolumeText;
                break;
            case 4066:
                value = lotCountText;
                break;
            case 4068:
                value = openAvgPrice;
                break;
            case 4086:
                value = floatingPnl;    //浮动盈亏
                break;
            case 4085:
                value = holdingCost;//持仓成本
                break;
            case 4069:
                value = holdingPnl; //持仓盈亏
                break;
            case 4064:
                value = latestPrice;//最新价
                break;
        }
        return value;
    }

    public int getIntByKey(int key) {
        // Returns 0 both for an unknown key and for an unset field, so 0 alone does not tell them
        // apart.
        int value = 0;
        switch (key) {
            case 2102:
                value = codeType;
                break;
            case 4065:
                value = directionValue;
                break;
            case 4067:
                value = availableVolume;
                break;
            case 4066:
                value = lotCount;
                break;
            case 4068:
                value = openAvgPriceValue;
                break;
            case 4086:
                value = floatingPnlValue;    //浮动盈亏
                break;
            case 4085:
                value = holdingCostValue;//持仓成本
                break;
            case 4069:
                value = holdingPnlValue; //持仓盈亏
                break;
            case 4064:
                value = latestPriceValue;//最新价
                break;

        }
        return value;
    }

    /**
     * Text colour of one column of the holdings table (same keys as getStringByKey): the direction
     * red for long and green for short, the holding and floating P&L red above 0 and green below,
     * every other column white (the table's default text colour).
     */
    public int getColorById(int key) {
        // Only keys 4069 and 4086 assign text to value; for them "12.5" gives red, "-3" gives
        // green, and "0" or text that isNumerical rejects gives white.
        String value = null;
        switch (key) {
            case 4065:
                // Matching is exact here, unlike isMultiDirection: a direction of "多头" makes
                // isMultiDirection true but still gets white from this method.
                if ("多".equals(direction)) {
                    return 0xffff0000;
                }
                return "空".equals(direction) ? 0xff00ff00 : 0xffffffff;
            case 4069:
                value = holdingPnl;
                break;
            case 4086:
                value = floatingPnl;
                break;
        }
        if (HexinUtils.isNumerical(value)) {
            double number = Double.parseDouble(value);
            if (number > 0) {
                return 0xffff0000;
            } else if (number < 0) {
                return 0xff00ff00;
            }
        }
        return 0xffffffff;
    }

    public int getDirectionColor() {
        if ("多".equals(direction)) {
            // Uses the same three colours as key 4065 in getColorById, each passed through
            // getTransformedColor with the current activity.
            return HexinUtils.getTransformedColor(0xffff0000, MiddlewareProxy.getCurrentActivity());
        }
        if ("空".equals(direction)) {
            return HexinUtils.getTransformedColor(0xff00ff00, MiddlewareProxy.getCurrentActivity());
        }
        return HexinUtils.getTransformedColor(0xffffffff, MiddlewareProxy.getCurrentActivity());
    }

    @Override
    public Object clone() {
        try {
            // Makes a field-by-field copy; all fields are Strings or ints, so calling setters on
            // the copy leaves the original unchanged.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here and this branch
            // is not reached.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        // The labels are fixed strings that differ from the field names; for example, the
        // chiCangJunJia label prints holdingCost.
        return "ChiCangListModel{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", duoKong='" + direction + '\'' +
                ", keYong='" + availableVolumeText + '\'' +
                ", shouShu='" + lotCountText + '\'' +
                ", kaiCangJunJia='" + openAvgPrice + '\'' +
                ", fuDongYingKui='" + floatingPnl + '\'' +
                ", chiCangJunJia='" + holdingCost + '\'' +
                ", chiCangYingKui='" + holdingPnl + '\'' +
                ", zuixinjia='" + latestPrice + '\'' +
                ", newFuDongYingKui='" + newFloatingPnl + '\'' +
                ", newChiCangYingKui='" + newHoldingPnl + '\'' +
                '}';
    }
}
