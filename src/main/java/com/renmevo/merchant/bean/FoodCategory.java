/*
 * A food category with id, display name, sort value and is_deleted flag, each held as a String
 * with only a getter.
 */
package com.renmevo.merchant.bean;

public class FoodCategory {
    String id, category_name, sort, is_deleted;

    public String getId() {
        return id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getSort() {
        return sort;
    }

    public String getIs_deleted() {
        return is_deleted;
    }
}
