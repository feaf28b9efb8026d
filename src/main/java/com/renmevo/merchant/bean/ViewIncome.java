/*
 * Groups three string amounts, sum, foraudit and applied, set together by the constructor or
 * singly through setters, with no arithmetic or conversion on them.
 */
package com.renmevo.merchant.bean;

public class ViewIncome {
    String sum, foraudit, applied;

    public ViewIncome(String sum, String foraudit, String applied) {
        this.sum = sum;
        this.foraudit = foraudit;
        this.applied = applied;
    }

    /**
     * Fields stay null until their setters run.
     */
    public ViewIncome() {

    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getForaudit() {
        return foraudit;
    }

    public void setForaudit(String foraudit) {
        this.foraudit = foraudit;
    }

    public String getApplied() {
        return applied;
    }

    public void setApplied(String applied) {
        this.applied = applied;
    }
}
