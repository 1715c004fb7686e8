package com.ixdazo.stEnterprise.my;

import com.ixdazo.stEnterprise.PlainScreenActivity;

/** 车辆认证(尚无内容) */
public class VehicleAuthActivity extends PlainScreenActivity {
}
