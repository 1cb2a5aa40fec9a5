package com.pelveria.pay.MoneyTransferExapressPay.selectremitterdetails;

/** A remitter found by an account search: the sender who holds that account as a beneficiary. */
public class Beneficiaries {
    private final String remiterName;
    private final String remiterNumber;

    public Beneficiaries(String remiterName, String remiterNumber) {
        this.remiterName = remiterName;
        this.remiterNumber = remiterNumber;
    }

    public String getRemiterName() {
        return remiterName;
    }

    public String getRemiterNumber() {
        return remiterNumber;
    }
}
