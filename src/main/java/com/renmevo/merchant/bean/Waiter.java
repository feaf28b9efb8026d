package com.renmevo.merchant.bean;

/** 服务员订单的服务员: 即服务员 (name, username) */
public class Waiter extends Waiters {
}
