/*
 * Stand-in for the camera QR scanner (a device, not rebuilt here): a code-entry field takes its place;
 * the typed text is the pile code a scan would decode. 摄像头扫码由电桩编号输入框代替。
 */
package com.zxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixdazo.stEnterprise.BaseActivity;
import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.charge.QRCodePileActivity;
import com.ixdazo.stEnterprise.entity.Pile;
import com.ixdazo.stEnterprise.util.CommonUtil;
import com.ixdazo.stEnterprise.util.CposErrorUtil;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

/**
 * Takes a pile code typed into a text field and looks the pile up on a worker thread using the
 * saved session. Then, on the UI thread, it opens QRCodePileActivity with the pile or shows a
 * not-found toast.
 */
public class CaptureActivity extends BaseActivity {

	private EditText codeEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		codeEditText = (EditText) findViewById(R.id.capture_code_edit);
		findViewById(R.id.capture_ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String code = codeEditText.getText().toString().trim();
				// Blank or whitespace-only input is ignored, with no message.
				if (code.length() > 0) {
					// getPile blocks on the network, so it runs on its own thread rather than the
					// main thread.
					new Thread(new GetPileThread(code)).start();
				}
			}
		});
	}

	class GetPileThread implements Runnable {
		private String code;

		GetPileThread(String code) {
			this.code = code;
		}

		@Override
		public void run() {
			try {
				// Uses the static session phone and token. A reply that is not a JSON object gives
				// null, which shows as not found.
				final Pile pile = new CposWebService().getPile(WebServiceUtil.phone, code, WebServiceUtil.token);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pile != null) {
							Intent intent = new Intent(CaptureActivity.this, QRCodePileActivity.class);
							intent.putExtra("pile", pile);
							startActivity(intent);
							// finish removes this entry screen, so going back from the pile screen
							// skips it.
							finish();
						} else {
							CommonUtil.showToast(CaptureActivity.this, "未找到该电桩");
						}
					}
				});
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The exception's message, such as "401" or the network error text, is
						// handed to CposErrorUtil.
						CposErrorUtil.MyException(CaptureActivity.this, e.getMessage());
					}
				});
			}
		}
	}
}
