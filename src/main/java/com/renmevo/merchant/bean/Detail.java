/*
 * Read-only food name, quantity and subtotal; qty and subtotal are kept as text, not numbers.
 */
package com.renmevo.merchant.bean;

/** 服务员订单中的一个菜品 */
public class Detail {
    String food_name, qty, subtotal;

    public String getFood_name() {
        return food_name;
    }

    public String getQty() {
        return qty;
    }

    public String getSubtotal() {
        return subtotal;
    }
}
