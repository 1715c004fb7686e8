package com.ixdazo.stEnterprise.my;

import com.ixdazo.stEnterprise.PlainScreenActivity;

/** 交易记录(尚无内容) */
public class TransactionRecActivity extends PlainScreenActivity {
}
