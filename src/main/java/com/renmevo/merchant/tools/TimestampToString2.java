package com.renmevo.merchant.tools;

/**
 * 时间戳转字符串, 与TimestampToString相同
 */
public class TimestampToString2 extends TimestampToString {
}
