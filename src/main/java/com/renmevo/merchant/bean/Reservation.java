/*
 * A read-only reservation with booking date, time, creation value, customer names, phone and table
 * number, all Strings that callers must parse themselves.
 */
package com.renmevo.merchant.bean;

/** 预订: date为yyyyMMdd, time为HHmm, created为时间戳(秒) */
public class Reservation {
    String id, date, time, created, truename, username, phone, table_no;

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getCreated() {
        return created;
    }

    public String getTruename() {
        return truename;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getTable_no() {
        return table_no;
    }
}
