package cn.com.allalia.netlib.app;

/**
 * Contract size of each product: grams per hand for gold, kilograms per hand for silver (whose
 * price is quoted per kilogram).
 */
public enum ProductInfo {
    AU_TD("Au(T+D)", 1000),
    MAU_TD("mAu(T+D)", 100),
    AG_TD("Ag(T+D)", 1),
    NY_AU_TN06("NYAuTN06", 100),
    NY_AU_TN12("NYAuTN12", 100);

    public final String code;
    public final int contractUnit;

    ProductInfo(String code, int contractUnit) {
        this.code = code;
        this.contractUnit = contractUnit;
    }

    /** The product with this code, or null for an unknown one. */
    public static ProductInfo fromCode(String code) {
        for (ProductInfo product : values()) {
            if (product.code.equals(code)) {
                return product;
            }
        }
        return null;
    }
}
