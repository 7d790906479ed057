package com.calrenor.hexin.android.weituo.model;

import android.text.TextUtils;

import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.account.ZhiYingZhiSunManager;
import com.calrenor.hexin.android.weituo.component.Transaction;
import com.calrenor.hexin.util.DateUtils;
import com.calrenor.hexin.util.HexinUtils;

import java.util.Date;

/**
 * ConditionOrder is a plain data model class representing take-profit/stop-loss
 * order data. It provides helper methods for status checking, time formatting
 * and security type detection.
 */
public class ConditionOrder {
    /** Maximum volume, default -1. */
    public int maxVolume= -1;
    /** Unique instruction (order) ID. */
    private String instructionId;
    /** Order status code. */
    private int status;
    /** Client identifier. */
    private String clientId;
    /** User token. */
    private String userToken;
    /** Security name. */
    private String security;
    /** Order side. */
    private int side;
    /** Trade direction. */
    private int direction;
    /** Order quantity. */
    private int quantity;
    /** Filled quantity. */
    private int qtyTrade;
    /** Long/short position direction display text. */
    private String duoKong;
    /** Expiration date type, default 1. */
    private int expireDateType=1;
    /** Take-profit target price. */
    private String zhiYingJia;
    /** Stop-loss target price. */
    private String zhiSunJia;
    /** Open/cost price. */
    private String kaiCangJunJia;
    /** Instrument name. */
    private String name;
    /** Available quantity. */
    private String keYong;
    /** Raw creation time string (Unix timestamp in seconds). */
    private String createTimeRaw;
    /** Raw trigger time string (Unix timestamp in seconds). */
    private String triggerTime;
    /** Trade date string. */
    private String tradeDate;
    /** Order start date string. */
    private String startDate;
    /** Order expiration date string. */
    private String expireDate;
    /** Trigger price text. */
    private String triggerPrice;

    /**
     * Checks whether this order represents a long position.
     *
     * @return true if the order direction contains "多", false otherwise.
     */
    public boolean isDuoKong(){
        // Any text containing "多" counts as long, whatever else it contains.
        if(!TextUtils.isEmpty(duoKong) && duoKong.contains("多")){
            return true;
        }
        return false;
    }

    /**
     * Checks whether this order is in a special status (1200, 1300, or 2100).
     *
     * @return true if the status is a special status, false otherwise.
     */
    public boolean isSpecialStatus() {
        // The same three codes are excluded from isStockStatus, so no status is both special and
        // stock.
        return (status == 1200 || status == 1300 || status == 2100);
    }

    /**
     * Checks whether the status is within 400-2100, excluding the special statuses and 1500.
     *
     * @return true if the status is in that range, false otherwise.
     */
    public boolean isStockStatus() {
        // Examples: 400 and 2000 give true; 1200, 1300, 1500 and 2100 give false, as does anything
        // below 400 or above 2100.
        return (status >= 400 && status <= 2100 && !isSpecialStatus() && status != 1500);
    }

    /**
     * Checks whether this order is neither a special nor stock-zone status.
     *
     * @return true if the order does not fall into special or stock status, false otherwise.
     */
    public boolean isNotSpecialOrStock(){
        // True for status below 400, above 2100, or exactly 1500.
        return (!isSpecialStatus() && !isStockStatus());
    }

    /**
     * Checks whether this order is in a low-status zone (status <= 700).
     *
     * @return true if the status is in the low zone, false otherwise.
     */
    public boolean isLowStatus() {
        // The low and high zones overlap: status 400 to 700 makes both isLowStatus and
        // isHighStatus true.
        return status <= 700;
    }

    /**
     * Checks whether this order is in a high-status zone (status >= 400).
     *
     * @return true if the status is in the high zone, false otherwise.
     */
    public boolean isHighStatus() {
        return status >= 400;
    }

    /**
     * Returns a formatted creation time string from the raw Unix timestamp.
     *
     * @return The formatted time string, or null if the raw value is not numerical.
     */
    public String getFormattedCreateTime() {
        String tip = null;
        if(HexinUtils.isNumerical(createTimeRaw)){
            // The raw value is in seconds and Date expects milliseconds, so it is multiplied by
            // 1000; for example, 1000 s becomes 1,000,000 ms. A null or non-numeric raw value
            // skips parsing and returns null.
            long time = Long.parseLong(createTimeRaw);
            tip = DateUtils.TIME_FORMAT.format(new Date(time * 1000));
        }
        return tip;
    }

    /**
     * Returns a formatted trigger time string from the raw Unix timestamp.
     *
     * @return The formatted time string, or null if the raw value is not numerical.
     */
    public String getFormattedTriggerTime() {
        String tip = null;
        if(HexinUtils.isNumerical(triggerTime)){
            // Same seconds-to-milliseconds conversion as getFormattedCreateTime; returns null when
            // the trigger time is not numeric.
            long time = Long.parseLong(triggerTime);
            tip = DateUtils.TIME_FORMAT.format(new Date(time * 1000));
        }
        return tip;
    }

    /**
     * Checks whether this order's security is Ag(T+D).
     *
     * @return true if the security is Ag(T+D), false otherwise.
     */
    public boolean isAgTPlusD() {
        // Exact, case-sensitive match on the full security text; null security gives false.
        if("Ag(T+D)".equals(getSecurity())){
            return true;
        }
        return false;
    }

    /** An entry without instruction id or status (parsed as -1) is unusable. */
    public boolean isInvalid() {
        return TextUtils.isEmpty(instructionId) || status < 0;
    }

    /** The security field holds the contract code, e.g. "Ag(T+D)". */
    public String getStockCode() {
        return security;
    }

    /** Long/short text, compared with the position's direction text. */
    public String getDirectionText() {
        return duoKong;
    }

    public String getPriceText() {
        return triggerPrice;
    }

    public void setTriggerPrice(String triggerPrice) {
        this.triggerPrice = triggerPrice;
    }

    /** Ag(T+D) is quoted in whole yuan. */
    public boolean isWholeNumber() {
        return isAgTPlusD();
    }

    public String getInstructionId() {
        return instructionId;
    }

    public void setInstructionId(String instructionId) {
        this.instructionId = instructionId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public void setQty(int quantity) {
        this.quantity = quantity;
    }


    public void setCreateTime(String createTimeRaw) {
        this.createTimeRaw = createTimeRaw;
    }


    public  void setExpireDateType(int expireDateType) {
        this.expireDateType = expireDateType;
    }

    public String getDuoKong() {
        return duoKong;
    }

    public void setZhiYingJia(String zhiYingJia) {
        this.zhiYingJia = zhiYingJia;
    }

    public void setTradeQty(int qtyTrade) {
        this.qtyTrade = qtyTrade;
    }

    public String getKaiCangJunJia() {
        return kaiCangJunJia;
    }

    public void setZhiSunJia(String zhiSunJia) {
        this.zhiSunJia = zhiSunJia;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public void setKaiCangJunJia(String kaiCangJunJia) {
        this.kaiCangJunJia = kaiCangJunJia;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKeYong(String keYong) {
        this.keYong = keYong;
    }

    public void setDuoKong(String duoKong) {
        this.duoKong = duoKong;
    }

    public void setTriggerTime(String triggerTime) {
        this.triggerTime = triggerTime;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getCreateTime() {
        return createTimeRaw;
    }

    public String getZhiYingJia() {
        return zhiYingJia;
    }

    public String getZhiSunJia() {
        return zhiSunJia;
    }

    public String getName() {
        return name != null ? name : getStockName();
    }

    public String getKeYong() {
        return keYong;
    }

    public String getTriggerTime() {
        return triggerTime;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    /**
     * Returns the display-formatted expiration date string.
     *
     * @return The formatted date as "MM-dd 15:30", or null if the formatted date is empty.
     */
    public String getExpireDateDisplay() {
        // The time " 15:30" is appended as fixed text and never comes from the data; a result
        // "MM-dd" becomes "MM-dd 15:30". An empty or null formatted date returns null.
        String date = DateUtils.formatCompactDate(expireDate, "MM-dd");
        if(!TextUtils.isEmpty(date)){
            return date + " 15:30";
        }
        return null;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getExpireDateType() {
        return expireDateType;
    }

    /** Contract code ("Au(T+D)"), as the stop-loss pages name it. */
    public String getCode() {
        return security;
    }

    /** "多" or "空": the side of the position the instruction closes. */
    public String getDirection() {
        return duoKong;
    }

    public boolean isLongDirection() {
        return isDuoKong();
    }

    /** A long position's instruction sells to close, shown in the buy colour as the position is. */
    public boolean isBuy() {
        return isDuoKong();
    }

    public String getOrderId() {
        return instructionId;
    }

    public String getOpenPrice() {
        return kaiCangJunJia;
    }

    public String getUserId() {
        return clientId;
    }

    /** Hands the instruction closes (0 for a new one). */
    public int getHoldingCount() {
        return quantity;
    }

    public String getTakeProfitPrice() {
        return zhiYingJia;
    }

    public String getStopLossPrice() {
        return zhiSunJia;
    }

    /** 1 = the current trading day, 7 = seven days. */
    public int getDuration() {
        return expireDateType;
    }

    /** yyyyMMdd. */
    public String getEndDate() {
        return expireDate;
    }

    /** Waiting for its price (below the high zone): listed as untriggered, may be changed. */
    public boolean isValid() {
        return !isHighStatus();
    }

    public boolean isEffective() {
        return isValid();
    }

    public boolean isFinished() {
        return !isValid();
    }

    /** Triggered: special or stock status (a cancelled one, 1500, is neither). */
    public boolean isActive() {
        return !isNotSpecialOrStock();
    }

    public boolean isModifyBlocked() {
        return isHighStatus();
    }

    public String getStatusText() {
        return isValid() ? "未触发" : isActive() ? "已触发" : "已撤销";
    }

    public String getStatus() {
        return getStatusText();
    }

    /** Contract name of the code, the name given when the code is not listed. */
    public String getStockName() {
        Transaction.TradeType t = GoldContractUtils.getContractsByCode().get(security);
        return t == null ? name : t.getName();
    }

    /** Take-profit / stop-loss prices as set. */
    public String getOrderPrice() {
        return ZhiYingZhiSunManager.displayText(zhiYingJia) + "/" + ZhiYingZhiSunManager.displayText(zhiSunJia);
    }

    public String getPrice() {
        return getOrderPrice();
    }

    public String getDealVolume() {
        return String.valueOf(qtyTrade);
    }

    public String getDealPrice() {
        return triggerPrice;
    }

    public int getOrderVolume() {
        return quantity;
    }

    public int getVolume() {
        return quantity;
    }

    public String getOrderTime() {
        return getFormattedCreateTime();
    }

    @Override
    public String toString() {
        return "ZyzsModel{" +
                "instructionid='" + instructionId + '\'' +
                ", status=" + status +
                ", clientid='" + clientId + '\'' +
                ", usertoken='" + userToken + '\'' +
                ", security='" + security + '\'' +
                ", side=" + side +
                ", direction=" + direction +
                ", quantity=" + quantity +
                ", qtyTrade=" + qtyTrade +
                ", duoKong='" + duoKong + '\'' +
                ", expireDateType=" + expireDateType +
                ", zhiYingJia='" + zhiYingJia + '\'' +
                ", zhiSunJia='" + zhiSunJia + '\'' +
                ", kaiCangJunJia='" + kaiCangJunJia + '\'' +
                ", name='" + name + '\'' +
                ", keYong='" + keYong + '\'' +
                ", createTime='" + createTimeRaw + '\'' +
                ", triggertime='" + triggerTime + '\'' +
                ", startDate='" + startDate + '\'' +
                ", expireDate='" + expireDate + '\'' +
                ", maxVolume=" + maxVolume +
                '}';
    }
}
