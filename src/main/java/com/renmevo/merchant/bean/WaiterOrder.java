package com.renmevo.merchant.bean;

/** 服务员订单本身 */
public class WaiterOrder {
    String id, created, amount, remark;

    public String getId() {
        return id;
    }

    public String getCreated() {
        return created;
    }

    public String getAmount() {
        return amount;
    }

    public String getRemark() {
        return remark;
    }
}
