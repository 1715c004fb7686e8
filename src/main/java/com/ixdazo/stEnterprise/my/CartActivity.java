package com.ixdazo.stEnterprise.my;

import com.ixdazo.stEnterprise.PlainScreenActivity;

/** 购物车(尚无内容) */
public class CartActivity extends PlainScreenActivity {
}
