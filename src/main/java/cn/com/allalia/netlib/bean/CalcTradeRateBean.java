/*
 * Holds the figures for a trade rate calculation: hand and price text for open-more and
 * open-empty, two margin ratios, exchUnit, measureUnit and a fare. Every field is public and has
 * no behaviour beyond its default value.
 */
package cn.com.allalia.netlib.bean;

public class CalcTradeRateBean {

    /**
     * The four text fields start as "--" and keep it until a value is set.
     */
    public String openMoreHand = "--";
    public String openMorePrice = "--";
    public String openEmptyHand = "--";
    public String openEmptyPrice = "--";
    public double marginRatioMore;
    public double marginRatioEmpty;
    public int exchUnit;
    public float measureUnit;
    public double fare;

    /**
     * fare is not included in this text.
     */
    @Override
    public String toString() {
        return "CalcTradeRateBean{" +
                "openMoreHand='" + openMoreHand + '\'' +
                ", openMorePrice='" + openMorePrice + '\'' +
                ", openEmptyHand='" + openEmptyHand + '\'' +
                ", openEmptyPrice='" + openEmptyPrice + '\'' +
                ", marginRatioMore=" + marginRatioMore +
                ", marginRatioEmpty=" + marginRatioEmpty +
                ", exchUnit=" + exchUnit +
                ", measureUnit=" + measureUnit +
                '}';
    }
}
