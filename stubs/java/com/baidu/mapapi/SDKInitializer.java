// Stand-in for the Baidu Map SDK (a renderer, not rebuilt): the SDK start; there is no key or engine to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
