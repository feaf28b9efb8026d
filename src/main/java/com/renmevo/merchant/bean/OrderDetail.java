/*
 * A read-only dish line of a customer order, with name, quantity and price kept as Strings for
 * direct display.
 */
package com.renmevo.merchant.bean;

/** 顾客订单中的一个菜品 */
public class OrderDetail {
    String food_name, qty, price;

    public String getFood_name() {
        return food_name;
    }

    public String getQty() {
        return qty;
    }

    public String getPrice() {
        return price;
    }
}
