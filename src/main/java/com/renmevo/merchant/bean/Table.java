/*
 * Carries one table's data as seven strings: table_id, table_no, table_position, seating, waiter,
 * waiter_id and is_using. Instances come either from the full constructor or from the empty one
 * followed by setters, and every getter returns the stored string as it is.
 */
package com.renmevo.merchant.bean;

public class Table {
    String table_id, table_no, table_position, seating, waiter, waiter_id, is_using;

    /**
     * Arguments are positional and all strings, so callers must pass them in exactly this order;
     * swapping table_id and table_no, for instance, still compiles but mixes the values.
     */
    public Table(String table_id, String table_no, String table_position, String seating, String waiter, String waiter_id, String is_using) {
        this.table_id = table_id;
        this.table_no = table_no;
        this.table_position = table_position;
        this.seating = seating;
        this.waiter = waiter;
        this.waiter_id = waiter_id;
        this.is_using = is_using;
    }

    /**
     * Leaves every field null until its setter is called.
     */
    public Table() {

    }

    public String getTable_id() {
        return table_id;
    }

    public void setTable_id(String table_id) {
        this.table_id = table_id;
    }

    public String getTable_no() {
        return table_no;
    }

    public void setTable_no(String table_no) {
        this.table_no = table_no;
    }

    public String getTable_position() {
        return table_position;
    }

    public void setTable_position(String table_position) {
        this.table_position = table_position;
    }

    public String getSeating() {
        return seating;
    }

    public void setSeating(String seating) {
        this.seating = seating;
    }

    public String getWaiter() {
        return waiter;
    }

    public void setWaiter(String waiter) {
        this.waiter = waiter;
    }

    public String getWaiter_id() {
        return waiter_id;
    }

    public void setWaiter_id(String waiter_id) {
        this.waiter_id = waiter_id;
    }

    public String getIs_using() {
        return is_using;
    }

    public void setIs_using(String is_using) {
        this.is_using = is_using;
    }
}
