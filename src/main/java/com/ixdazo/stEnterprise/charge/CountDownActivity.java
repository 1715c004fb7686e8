/*
 * Shows a 100-second countdown that the back key and outside touches cannot dismiss. The screen
 * closes when the count reaches zero, or three seconds after an error string arrives. onCreate
 * registers the Event listener with EventManager and publishes itself through the static instance
 * so other screens can finish it. It then starts a background thread that updates the ring and the
 * number on the UI thread once per second. An error replaces the title text, and the handler later
 * finishes the screen and toasts that same text.
 */
package com.ixdazo.stEnterprise.charge;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.util.CommonUtil;
import com.ixdazo.stEnterprise.util.EventManager;
import com.ixdazo.stEnterprise.view.RoundProgressBar;

/**
 * 倒计时窗口 支持窗口外单击后Activity不会消失
 */
public class CountDownActivity extends Activity {

	/** 自己对象 */
	private static CountDownActivity instance;

	/** 环形转度条 */
	private RoundProgressBar roundProgressBar;

	/** 获取控件的值 真隔多少秒 */
	private TextView secondTextView;

	/** 是否线程是否结束 */
	private boolean progressIsRun = false;
	/** 当前进度状态 */
	private int level = 0;
	/** 细分进度为100份 */
	private int max = 100;

	private static TextView errorTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.count_down);
		// The listener is registered before any view is looked up, so an error raised from another
		// screen reaches this activity's Event.
		EventManager.setEventListener(event);
		// getObj() returns this reference, which QRCodePileActivity uses to close the countdown
		// from outside.
		instance = this;

		// Combined with onKeyDown swallowing back, the countdown can only end by its own timer, an
		// error, or an outside finish().
		setFinishOnTouchOutside(false);// 当窗口外点击不会Finish窗口
		roundProgressBar = (RoundProgressBar) findViewById(R.id.count_down_progessbar);
		secondTextView = (TextView) findViewById(R.id.count_down_second_text_view);
		errorTextView = (TextView) findViewById(R.id.count_down_error_text_view);
		String title = getIntent().getStringExtra("title");
		errorTextView.setText(title);
		// A maximum of 100 matches the 100 ticks of ProgressBarLevelThread, so progress 99 is
		// nearly full and 0 is empty.
		roundProgressBar.setMax(max);
		progressIsRun = true;

		new Thread(new ProgressBarLevelThread()).start();// 设置倒计时圈时间
	}

	@Override
	protected void onStop() {
		super.onStop();
		progressIsRun = false;
	}

	/**
	 * 获取自己本身对象
	 * 
	 * @return instance
	 */
	public static CountDownActivity getObj() {
		return instance;
	}
	/**
	 * 禁用手机的返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so it never reaches the default handling that
		// would finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else
			return false;
	}

	/** 设置倒计时圈时间 */
	class ProgressBarLevelThread implements Runnable {
		@Override
		public void run() {
			// The count runs from 99 down to 0, so there are 100 updates one second apart. The
			// loop stops early once the activity is finishing, for example when another screen
			// calls finish() on it.
			for (int i = max - 1; i >= 0 && !isFinishing(); i--) {
				// The anonymous Runnable can only capture a final copy of the loop value.
				final int level = i;
				// Views may only be touched on the UI thread, so each tick is posted there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						roundProgressBar.setProgress(level);
						secondTextView.setText(String.valueOf(level));
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Reached either after the full countdown or after finishing started early, so the
			// screen is always closed when the thread ends.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			});

		}
	}

	/** 异常通知 */
	private Event event = new Event() {

		@Override
		public void onSomethingHappened(String error) {
			errorTextView.setText(error);
			// The message carries no data; handleMessage only uses its arrival.
			Message message = new Message();
			// The 3000 ms delay keeps the error visible on the countdown before the screen closes.
			handler.sendMessageDelayed(message, 3000);
		}
	};

	/** 异常事件回调 */
	public interface Event {
		void onSomethingHappened(String error);
	}

	/** 关闭窗口并提示异常信息 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			finish();
			// The toast repeats the error shown in errorTextView, so it stays visible after the
			// window is gone.
			CommonUtil.showToast(getApplication(), errorTextView.getText().toString());
		}
	};

}
