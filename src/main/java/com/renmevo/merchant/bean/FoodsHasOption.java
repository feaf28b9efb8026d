/*
 * Adds to Foods a list of Option_config entries, stored by reference and exposed through a getter
 * and setter.
 */
package com.renmevo.merchant.bean;

import java.util.List;

public class FoodsHasOption extends Foods {
    List<Option_config> option_config;

    public List<Option_config> getOption_config() {
        return option_config;
    }

    public void setOption_config(List<Option_config> option_config) {
        this.option_config = option_config;
    }
}
