/*
 * Holds one static listener and passes each raised message to its onSomethingHappened; setting a
 * listener replaces the previous one, and raising with none set does nothing.
 */
package com.ixdazo.stEnterprise.util;

import com.ixdazo.stEnterprise.charge.CountDownActivity;

/**
 * 把异常信息转给倒计时窗口
 */
public class EventManager {

	private static CountDownActivity.Event listener;

	public static void setEventListener(CountDownActivity.Event event) {
		listener = event;
	}

	public static void raiseEvent(String message) {
		if (listener != null) {
			listener.onSomethingHappened(message);
		}
	}
}
