/*
 * A smart-order group: a nested Group with id, name, number and enabled, together with the Items
 * list that belongs to it.
 */
package com.renmevo.merchant.bean;

import java.util.List;

/**
 * 智能点餐组: 组信息和组中的菜品
 */
public class SmartMeal {
    Group group;
    List<Items> items;

    public Group getGroup() {
        return group;
    }

    public List<Items> getItems() {
        return items;
    }

    /**
     * Static nested, so it can exist without a SmartMeal. enabled is a String, not a boolean.
     */
    public static class Group {
        String id, name, number, enabled;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public String getEnabled() {
            return enabled;
        }
    }
}
