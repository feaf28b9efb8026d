/*
 * A Serializable pair of an image id and its image string, so it can be put into an Intent or
 * Bundle extra.
 */
package com.renmevo.merchant.bean;

import java.io.Serializable;

/**
 * 店铺展示图
 */
public class Image implements Serializable {
    String id, image;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
