package com.renmevo.merchant.bean;

/** 服务员 (waiter/getWaiter 的 waiters); name 为工号 */
public class Waiters {
    String id, name, username, password, truename;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getTruename() {
        return truename;
    }
}
