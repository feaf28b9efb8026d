package com.renmevo.merchant.bean;

public class WaiterOrderInfo {
    String table_no;
    Waiter waiter;
    WaiterOrder order;

    public WaiterOrderInfo(String table_no, Waiter waiter, WaiterOrder order) {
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

    public Waiter getWaiter() {
        return waiter;
    }

    public void setWaiter(Waiter waiter) {
        this.waiter = waiter;
    }

    public WaiterOrder getOrder() {
        return order;
    }

    public void setOrder(WaiterOrder order) {
        this.order = order;
    }
}
