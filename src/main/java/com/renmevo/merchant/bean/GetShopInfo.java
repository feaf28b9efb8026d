/*
 * A read-only shop profile: bc_id, city_id, poster, opening time and hours, address, main
 * business, license, intro, manager, name, phone and global_cate_id. All are Strings with getters
 * only.
 */
package com.renmevo.merchant.bean;

/**
 * 店铺资料 (shop/getShopInfo 的 shop)
 */
public class GetShopInfo {
    /**
     * The id fields are Strings as well, so they are compared and sent as text unless a caller
     * parses them.
     */
    String bc_id, city_id, poster, open_time, address, main_business, business_license,
            business_hours, intro, manager, shop_name, telephone, global_cate_id;

    public String getBc_id() {
        return bc_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getPoster() {
        return poster;
    }

    public String getOpen_time() {
        return open_time;
    }

    public String getAddress() {
        return address;
    }

    public String getMain_business() {
        return main_business;
    }

    public String getBusiness_license() {
        return business_license;
    }

    public String getBusiness_hours() {
        return business_hours;
    }

    public String getIntro() {
        return intro;
    }

    public String getManager() {
        return manager;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getGlobal_cate_id() {
        return global_cate_id;
    }
}
