package com.calrenor.hexin.android.weituo.component;

/**
 * Result of the bank-card query; the card numbers in cardInfo are DES-encrypted.
 */
public class CardResultJson {

    private int cardType;
    private CardInfo cardInfo;

    public int getCardType() {
        return cardType;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public static class CardInfo {
        private String electronicAccount;
        private String debitCard;

        public String getElectronicAccount() {
            return electronicAccount;
        }

        public String getDebitCard() {
            return debitCard;
        }
    }
}
