/*
 * A mutable record for one dish change in a smart-order group: row id, food_id, quantity and a
 * delete marker. All are Strings with matching getters and setters, so a caller fills them field
 * by field.
 */
package com.renmevo.merchant.bean;

/**
 * 编辑智能点餐组时要提交的一个菜品(新增、修改或删除)
 */
public class EditSmartMeal {
    String id, food_id, qty, delete;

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

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getDelete() {
        return delete;
    }

    public void setDelete(String delete) {
        this.delete = delete;
    }
}
