package com.renmevo.merchant.bean;

public class To {
    String bank, bankID, bank_name, alipay, alipay_name, alipay_phone;

    public String getBank() {
        return bank;
    }

    public String getBankID() {
        return bankID;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getAlipay() {
        return alipay;
    }

    public String getAlipay_name() {
        return alipay_name;
    }

    public String getAlipay_phone() {
        return alipay_phone;
    }
}
