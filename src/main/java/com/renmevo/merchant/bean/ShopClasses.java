/*
 * A read-only pair of id and name, both Strings.
 */
package com.renmevo.merchant.bean;

/**
 * 店铺经营类型
 */
public class ShopClasses {
    String id, name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
