/*
 * Bundles a table number with a Waiters object and a WaiterOrder object so the three travel
 * together as one value.
 */
package com.renmevo.merchant.bean;

public class WaiterOrderInfo {
    String table_no;
    Waiters waiter;
    WaiterOrder order;

    /**
     * Stores the references it is given, so the waiter and order objects are shared with the
     * caller and later changes to them show through here.
     */
    public WaiterOrderInfo(String table_no, Waiters waiter, WaiterOrder order) {
        this.table_no = table_no;
        this.waiter = waiter;
        this.order = order;
    }

    public WaiterOrderInfo() {

    }

    public String getTable_no() {
        return table_no;
    }

    public void setTable_no(String table_no) {
        this.table_no = table_no;
    }

    public Waiters getWaiter() {
        return waiter;
    }

    public void setWaiter(Waiters waiter) {
        this.waiter = waiter;
    }

    public WaiterOrder getOrder() {
        return order;
    }

    public void setOrder(WaiterOrder order) {
        this.order = order;
    }
}
