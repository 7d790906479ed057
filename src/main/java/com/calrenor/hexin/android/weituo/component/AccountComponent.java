package com.calrenor.hexin.android.weituo.component;

/**
 * Card binding of a bank that keeps an electronic account next to the debit card.
 * cardType: 0 not bound, 1 debit card, 2 electronic (credit) account.
 */
public class AccountComponent extends CardComponent {

    private String electronicAccount;
    private String debitCard;
    private int cardType;

    public String getElectronicAccount() {
        return electronicAccount;
    }

    public void setElectronicAccount(String electronicAccount) {
        this.electronicAccount = electronicAccount;
    }

    public String getDebitCard() {
        return debitCard;
    }

    public void setDebitCard(String debitCard) {
        this.debitCard = debitCard;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
}
