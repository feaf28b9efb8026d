/*
 * Holds four string fields for one service record, filled either all at once by the four-argument
 * constructor or one by one through setters on an empty instance.
 */
package com.renmevo.merchant.bean;

public class Service {
    /**
     * All values, including is_global and created, are kept as raw strings, and nothing here
     * parses or checks them.
     */
    String id, is_global, service_name, created;

    public Service(String id, String is_global, String service_name, String created) {
        this.id = id;
        this.is_global = is_global;
        this.service_name = service_name;
        this.created = created;
    }

    public Service() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_global() {
        return is_global;
    }

    public void setIs_global(String is_global) {
        this.is_global = is_global;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
