/*
 * One Alipay account: id, account string, holder name and phone, all Strings that have getters and
 * no setters.
 */
package com.renmevo.merchant.bean;

public class Alipay {
    String id, alipay, alipay_name, alipay_phone;

    public String getId() {
        return id;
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
