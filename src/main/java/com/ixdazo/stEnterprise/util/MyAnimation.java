/*
 * Gives a 300 ms translation that starts one full view height above the view's place and ends on
 * it, with no horizontal movement.
 */
package com.ixdazo.stEnterprise.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class MyAnimation {

	/** 从上方滑入 */
	public static TranslateAnimation moveToViewLocation() {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(300);
		return animation;
	}
}
