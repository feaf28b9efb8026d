/*
 * Describes one withdrawal entry as seven string fields plus a nested To object. It is filled
 * either by the eight-argument constructor or by setters on an empty instance, and every getter
 * hands back the stored value unchanged.
 */
package com.renmevo.merchant.bean;

public class Withdraws {
    /**
     * Kept as strings exactly as received; nothing here checks that amount is numeric, that the
     * time fields parse, or that state has a known value.
     */
    String id, amount, state, apply_time, trade_no, created, style;
    To to;

    /**
     * Takes all eight values positionally with the To object last; the To reference is stored, so
     * the caller and this object share it.
     */
    public Withdraws(String id, String amount, String state, String apply_time, String trade_no, String created, String style, To to) {
        this.id = id;
        this.amount = amount;
        this.state = state;
        this.apply_time = apply_time;
        this.trade_no = trade_no;
        this.created = created;
        this.style = style;
        this.to = to;
    }

    /**
     * Empty instance whose fields stay null until their setters run.
     */
    public Withdraws() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getApply_time() {
        return apply_time;
    }

    public void setApply_time(String apply_time) {
        this.apply_time = apply_time;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public To getTo() {
        return to;
    }

    public void setTo(To to) {
        this.to = to;
    }
}
