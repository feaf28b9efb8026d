package com.renmevo.merchant.adapter;

/**
 * 店铺图片适配器 (EditMerchantInfoAty 仅声明了该类型的字段)
 */
public class MerchantImgAdapter {
}
