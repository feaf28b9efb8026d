/*
 * A type with no fields or methods, so its instances carry no data.
 */
package com.renmevo.merchant.bean;

public class Option_config {
}
