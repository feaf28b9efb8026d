/*
 * A read-only pair of category id and cate_name, both Strings.
 */
package com.renmevo.merchant.bean;

/**
 * 店铺经营类别
 */
public class ShopCates {
    String id, cate_name;

    public String getId() {
        return id;
    }

    public String getCate_name() {
        return cate_name;
    }
}
