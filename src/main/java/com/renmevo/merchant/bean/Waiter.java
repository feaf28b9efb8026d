package com.renmevo.merchant.bean;

/** 服务员订单的服务员 */
public class Waiter {
    String name, username;

    public String getName() {
        return name;
    }
}
