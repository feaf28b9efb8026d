/*
 * A bank record with id, bank, bankID and bank_name, all Strings that are exposed only through
 * getters.
 */
package com.renmevo.merchant.bean;

public class Bank {
    String id, bank, bankID, bank_name;

    public String getId() {
        return id;
    }

    public String getBank() {
        return bank;
    }

    public String getBankID() {
        return bankID;
    }

    public String getBank_name() {
        return bank_name;
    }
}
