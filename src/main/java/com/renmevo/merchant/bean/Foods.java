/*
 * A Serializable dish record with id, name, price, image, category name and id, intro and status,
 * all as Strings. Because it is Serializable, a Foods instance can be put into an Intent or Bundle
 * extra. The price stays as text and is shown unchanged by ManageFood1Adapter.
 */
package com.renmevo.merchant.bean;

import java.io.Serializable;

public class Foods implements Serializable {
    String id, food_name, price, image, category_name, category_id, intro, status;

    public String getId() {
        return id;
    }

    public String getFood_name() {
        return food_name;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getIntro() {
        return intro;
    }

    public String getStatus() {
        return status;
    }
}
