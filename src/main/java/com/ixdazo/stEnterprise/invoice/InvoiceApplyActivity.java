package com.ixdazo.stEnterprise.invoice;

import com.ixdazo.stEnterprise.PlainScreenActivity;

/** 发票申请(尚无内容) */
public class InvoiceApplyActivity extends PlainScreenActivity {
}
