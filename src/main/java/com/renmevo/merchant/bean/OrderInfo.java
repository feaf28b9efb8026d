/*
 * A customer order wrapper: who placed it (truename, username) and a nested Order object that
 * holds the order's own fields. The nesting mirrors data in which the order sits under an order
 * member.
 */
package com.renmevo.merchant.bean;

/** 顾客订单: 下单人和订单本身(order) */
public class OrderInfo {
    String truename, username;
    Order order;

    public String getTruename() {
        return truename;
    }

    public String getUsername() {
        return username;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * Static, so it can be created without an OrderInfo instance. Every field is a String,
     * including amount, pay_state and confirmed, so callers must convert them before any numeric
     * or boolean use.
     */
    public static class Order {
        String id, created, table_no, amount, pay_by, remark, pay_state, confirmed, table_id;

        public String getId() {
            return id;
        }

        public String getCreated() {
            return created;
        }

        public String getTable_no() {
            return table_no;
        }

        public String getAmount() {
            return amount;
        }

        public String getPay_by() {
            return pay_by;
        }

        public String getRemark() {
            return remark;
        }

        public String getPay_state() {
            return pay_state;
        }

        public String getConfirmed() {
            return confirmed;
        }

        public String getTable_id() {
            return table_id;
        }
    }
}
