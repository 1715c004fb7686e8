/*
 * Phone-and-password login screen. onCreate clears any saved phone and token, prefills the phone
 * from the intent, and watches both fields so the login button works only when neither is empty. A
 * tap runs LoginThread, which calls loginApp off the UI thread; on state "0" it saves the
 * credentials to the "cpos" preferences and the WebServiceUtil statics. LoadAccountThread then
 * fetches the full account, copies it into those statics, returns RESULT_OK and finishes. Failures
 * show a toast or are passed to CposErrorUtil.
 */
package com.ixdazo.stEnterprise.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdazo.stEnterprise.BaseActivity;
import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.entity.Account;
import com.ixdazo.stEnterprise.util.CommonUtil;
import com.ixdazo.stEnterprise.util.CposErrorUtil;
import com.ixdazo.stEnterprise.view.ProgersssDialog;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

/**
 * 账号登陆
 */
public class LoginActivity extends BaseActivity implements SurfaceHolder.Callback {

	private EditText uidEditText, upwdEditText,codeEditText;
	private Button loginButton;
	private ImageView backImageView;
	private TextView registerTextView,forgetPwdTextView;
	private CposWebService cposWebService;
	/**
	 * The running login thread, kept so that LoginOnClick ignores taps while it is alive.
	 */
	private Thread mThread;
	/**
	 * Created on each login tap and dismissed from the finally blocks of both worker runnables.
	 */
	public ProgersssDialog progersssDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_login);

		// 获取视图组件
		uidEditText = (EditText) findViewById(R.id.user_id_et);
		upwdEditText = (EditText) findViewById(R.id.user_pwd_et);
		loginButton = (Button) findViewById(R.id.my_login_btn);
		codeEditText=(EditText) findViewById(R.id.user_code_et);
		backImageView = (ImageView) findViewById(R.id.my_login_back_image_view);
		registerTextView = (TextView) findViewById(R.id.my_user_register_text_view);
		forgetPwdTextView = (TextView) findViewById(R.id.my_login_forgotPwd);
		// 注册按钮监听器
		registerTextView.setOnClickListener(new MyRegisterOnClick());
		// 忘记密码的监听器
		forgetPwdTextView.setOnClickListener(new ForgetPwdOnClick());
		// 返回的监听器
		backImageView.setOnClickListener(new BackOnClick());
		// 手机号和密码的判断
		uidEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 调用方法判断
				phoneAndPwdEdit();
			}
		});

		upwdEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 调用方法判断
				phoneAndPwdEdit();
			}
		});


		//初始化操作
		cposWebService =new  CposWebService();
		//清除保存的手机号和token
		SharedPreferences sharedPreferences=getSharedPreferences("cpos", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sharedPreferences.edit();
		// Putting null removes the key, so no saved login remains once this screen opens, even if
		// the user backs out.
		editor.putString("phone",null);
		editor.putString("token",null);
		editor.commit();
        // A missing or empty "uid" extra leaves the phone field blank.
        String uid=CommonUtil.getIntentByString(getIntent(),"uid");
        if(!CommonUtil.isEmpty(uid)){
			uidEditText.setText(uid);
		}
	}

	/* 登录按钮的操作 */
	private class LoginOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A tap while a login request runs is ignored; the login call itself runs on a
			// background thread.
			if (mThread != null && mThread.isAlive()) return;
			progersssDialog=new ProgersssDialog(LoginActivity.this);
			mThread = new Thread(new LoginThread());
			mThread.start();
		}
	}

	/**
	 * Called after every edit of either field. With both fields non-empty the button gets its
	 * style and a new LoginOnClick; otherwise it turns grey and loses its listener, so taps do
	 * nothing.
	 */
	private void phoneAndPwdEdit() {
		if (uidEditText.getText().toString().length() > 0
				&& upwdEditText.getText().toString().length() > 0) {
			loginButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.login_button_style));
			loginButton.setOnClickListener(new LoginOnClick());
		} else {
			// 按钮设置成灰色的，同时把事件设置为null
			loginButton.setBackgroundColor(Color.parseColor("#bebebe"));
			loginButton.setOnClickListener(null);
		}
	}

	// 忘记密码
	private class ForgetPwdOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this,
					ForgetPhoneActivity.class);
			LoginActivity.this.startActivity(intent);
		}
	}

	// 注册
	private class MyRegisterOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			 // FLAG_ACTIVITY_CLEAR_TOP reuses a RegisterActivity already in the task and finishes
			 // the activities above it.
			 Intent intent =new Intent(LoginActivity.this,RegisterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			LoginActivity.this.startActivity(intent);
		}
	}

	// 后退
	private class BackOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			LoginActivity.this.finish();
		}
	}
	/**
	 * These SurfaceHolder.Callback methods are empty, and nothing in this class registers the
	 * activity with a SurfaceHolder.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Reads the phone, code and password fields directly and sends them with the device id,
	 * version name and WebServiceUtil.xgToken.
	 */
	class LoginThread implements Runnable {

		 @Override
		 public void run() {
			 try {
            String version = CommonUtil.getVersionName(LoginActivity.this);
            final String device_id = CommonUtil.getDeviceId(LoginActivity.this);

			 //先初始才做
				 WebServiceUtil.enterpriseCode =null;

           // enterpriseCode is cleared just before this call, so it stays null unless this login
           // succeeds.
           final Account account = cposWebService
					 .loginApp(uidEditText.getText().toString(),codeEditText.getText().toString(), upwdEditText.getText().toString(),device_id,version,WebServiceUtil.xgToken);
        	 runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null account is treated as a server or network fault; state "0" means
						// success, and any other state shows the server's error text.
						if(account==null){
							CommonUtil.showToast(getApplication(), "服务器网络通信发生故障,请联系工作人员");
						}else if(account.getState().equals("0")){

							String phone=account.getUid();
							SharedPreferences sharedPreferences=getSharedPreferences("cpos",Context.MODE_PRIVATE);
							SharedPreferences.Editor editor=sharedPreferences.edit();
							editor.putString("phone", phone);
							editor.putString("token", account.getToken());
							editor.putString("enterpriseCode",account.getEnterpriseCode());
							editor.commit();
							// These statics are set before LoadAccountThread starts, because that
							// thread reads phone, enterpriseCode and token from them.
							WebServiceUtil.phone = phone;
							WebServiceUtil.device_id=device_id;
							WebServiceUtil.token=account.getToken();
							WebServiceUtil.enterpriseCode=account.getEnterpriseCode();

							//加载用户信息
							new Thread(new LoadAccountThread()).start();


						}else{
							CommonUtil.showToast(getApplication(), account.getError());
						}
					}
				});
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CposErrorUtil.MyException(LoginActivity.this, e.getMessage());
						}
					});
			}finally{
				// Queued after the result runnable, so the dialog closes as soon as the login
				// reply is handled, while the account load may still be running.
				runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(progersssDialog!=null) {
								progersssDialog.dismiss();
							}
						}
					});
			}
		}
	}
	/**
	 * Second step after a successful login: loads the full account and stores it in
	 * WebServiceUtil.account, even when the result is null.
	 */
	class LoadAccountThread implements Runnable {

		@Override
		public void run() {
			try {
				 final   Account account = cposWebService.loadAccount(WebServiceUtil.phone,WebServiceUtil.enterpriseCode,WebServiceUtil.token);
				WebServiceUtil.account = account;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread so the global update and finish() happen together,
						// after loadAccount returns. No account (no usable reply) is shown as a
						// server or network fault, and the screen stays.
						if (account == null) {
							CommonUtil.showToast(getApplication(), "服务器网络通信发生故障,请联系工作人员");
							return;
						}
						WebServiceUtil.phone =account.getUid();
						WebServiceUtil.token = account.getToken();
						WebServiceUtil.id=account.getId();
						WebServiceUtil.enterpriseCode=account.getEnterpriseCode();
						// RESULT_OK tells the calling activity that the login completed.
						setResult(Activity.RESULT_OK);
						finish();

					}
				});
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CposErrorUtil.MyException(LoginActivity.this, e.getMessage());
					}
				});
			} finally {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progersssDialog != null) {
							progersssDialog.dismiss();
						}
					}
				});
			}
		}
	}
}
