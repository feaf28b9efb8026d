/*
 * A Serializable dish entry in a smart-order group, holding id, food_id, food_name, qty and price
 * as Strings.
 */
package com.renmevo.merchant.bean;

import java.io.Serializable;

/**
 * 智能点餐组中的一个菜品
 */
public class Items implements Serializable {
    String id, food_id, food_name, qty, price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFood_id() {
        return food_id;
    }

    public void setFood_id(String food_id) {
        this.food_id = food_id;
    }

    public String getFood_name() {
        return food_name;
    }

    public void setFood_name(String food_name) {
        this.food_name = food_name;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    /**
     * price has a setter but no getter, so SmartMealAdapter can show only food_name and qty.
     */
    public void setPrice(String price) {
        this.price = price;
    }
}
