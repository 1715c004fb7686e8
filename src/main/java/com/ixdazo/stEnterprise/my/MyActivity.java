/*
 * Renders the account page: onCreate binds the layout's views and wires click listeners, and
 * onResume either starts a background load of the account or resets the page to its logged-out
 * look. The load runs on a plain thread, stores the result in WebServiceUtil's static fields, and
 * then posts every view change back through runOnUiThread. Most listeners share one pattern: a
 * non-empty WebServiceUtil.phone opens the target screen with FLAG_ACTIVITY_CLEAR_TOP, and
 * anything else opens LoginActivity. Login state lives in WebServiceUtil's static phone, token and
 * account fields, which other screens share, and it is checked again each time the page resumes.
 */
package com.ixdazo.stEnterprise.my;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdazo.stEnterprise.BaseActivity;
import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.bbs.ImageOptions;
import com.ixdazo.stEnterprise.coupon.CouponFragment;
import com.ixdazo.stEnterprise.credit.CreditActivity;
import com.ixdazo.stEnterprise.entity.Account;
import com.ixdazo.stEnterprise.invoice.InvoiceApplyActivity;
import com.ixdazo.stEnterprise.util.CommonUtil;
import com.ixdazo.stEnterprise.util.CposErrorUtil;
import com.ixdazo.stEnterprise.util.ToastUtil;
import com.ixdazo.stEnterprise.view.ProgersssDialog;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

import com.ixdazo.stEnterprise.util.MyAlertDialog;

public class MyActivity extends BaseActivity{
	/**
	 * Section rows of the page; onCreate looks each one up and gives it a listener, so these are
	 * null until onCreate has run.
	 */
	private LinearLayout myinfoLinear,chargeRecLinear,operationFlowLinear,
	tickingLinear,setLinearLayout,yuerLinearLayout,youhuiquanLinearLayout,telephoneLinear,jifenLinearLayout;
	/**
	 * Header figures. onResume writes "--" placeholders into them when logged out, and
	 * LoadAccountThread fills them after a successful load.
	 */
	private TextView uidTextView,yuerTextView,youhuiquanTextView,jifenTextView,enterpriseTextView,consumeTextView;
	private TextView loginRegisterTextView;
	private ImageView loginRegisterImageView,msgImageView;
	/**
	 * Checked for null before each dismiss in LoadAccountThread.
	 */
	private ProgersssDialog progersssDialog;
	/**
	 * Created once in onCreate and then used from the worker thread in LoadAccountThread.
	 */
	private CposWebService cposWebService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The layout must be set before the findViewById calls below, or they would return null.
		setContentView(R.layout.my_layout);
		//用户名
		uidTextView = (TextView) findViewById(R.id.my_uid_tv);
		//充值记录
		chargeRecLinear = (LinearLayout) findViewById(R.id.my_charge_rec_linear);
		//消息提醒
		msgImageView=(ImageView) findViewById(R.id.my_msg_image_view);
		//运营流水
		operationFlowLinear=(LinearLayout) findViewById(R.id.my_operation_flow_linear);
		//头部资料
		myinfoLinear = (LinearLayout) findViewById(R.id.my_uid_liner_layout);
		//登录注册
		loginRegisterTextView = (TextView) findViewById(R.id.my_login_register_text_view);
		loginRegisterImageView = (ImageView) findViewById(R.id.my_login_register_image_view);
		//意见与建议
		tickingLinear = (LinearLayout) findViewById(R.id.my_tickling_linear);
		//设置
		setLinearLayout = (LinearLayout) findViewById(R.id.my_set_linear);
		//客服电话
		telephoneLinear = (LinearLayout) findViewById(R.id.my_telephone_linear);
		//个人详情中（金额 优惠券 积分）栏
		yuerLinearLayout = (LinearLayout) findViewById(R.id.my_yuer_liner_layout);
		youhuiquanLinearLayout = (LinearLayout) findViewById(R.id.my_youhuiquan_liner_layout);
		jifenLinearLayout = (LinearLayout) findViewById(R.id.my_jifen_liner_layout);
		
		yuerTextView = (TextView) findViewById(R.id.my_yuer_text_view);
		youhuiquanTextView = (TextView) findViewById(R.id.my_youhuiquan_text_view);
		jifenTextView = (TextView) findViewById(R.id.my_jifen_text_view);
		enterpriseTextView = (TextView) findViewById(R.id.my_enterprise_text_view);
		consumeTextView=(TextView) findViewById(R.id.my_consume_text_view);
		
		
		//注册监听事件
		yuerLinearLayout.setOnClickListener(new MyConsumeOnClick());
		youhuiquanLinearLayout.setOnClickListener(new YouhuiquanOnClick());
		myinfoLinear.setOnClickListener(new MyInfoOnClick());
		chargeRecLinear.setOnClickListener(new ChargeRecordOnClick());
		operationFlowLinear.setOnClickListener(new OperationFlowOnClick());
		// The text and the avatar share the login action. After a successful load the avatar is
		// made not clickable, and logged out clickable again.
		loginRegisterTextView.setOnClickListener(new LoginRegisterOnClick());
		loginRegisterImageView.setOnClickListener(new LoginRegisterOnClick());
		setLinearLayout.setOnClickListener(new MySetOnClick());
		tickingLinear.setOnClickListener(new MyTickingOnClick());
		telephoneLinear.setOnClickListener(new MyTelphoneOnClick());
		jifenLinearLayout.setOnClickListener(new jfOnClick());
		
		msgImageView.setOnClickListener(new MyMsgOnClick());
		
		// Must exist before onResume, which can start LoadAccountThread right after onCreate.
		cposWebService = new CposWebService();
		//----------------得到屏幕的宽与高
		Resources resources = this.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		float density = dm.density;
		int screenWidth = dm.widthPixels;
		
		// The header height is 30% of the screen width, truncated by the int cast: a 1080px-wide
		// screen gives a 1080x324 header.
		myinfoLinear.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, (int)(screenWidth*0.3)));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The logged-in case loads the account off the main thread because loadAccount is a
		// blocking call; the thread reports back through runOnUiThread.
		if(CommonUtil.isLogin()){
			new Thread(new LoadAccountThread()).start();
		}else{
			// Clearing the shared session fields makes every phone-gated listener route to
			// LoginActivity until a new login sets them.
			WebServiceUtil.phone = null;
			WebServiceUtil.token = null;
			WebServiceUtil.account = null;
			uidTextView.setVisibility(View.GONE);
			loginRegisterTextView.setVisibility(View.VISIBLE);
			yuerTextView.setText("--");
			youhuiquanTextView.setText("--");
			jifenTextView.setText("--");
			consumeTextView.setText("--");
			// Overwrites any enterprise name left from an earlier load with the default label.
			enterpriseTextView.setText("集团用户");
			
			// The default head becomes the background, and the foreground image that ImageLoader
			// may have set is cleared so the default shows through.
			loginRegisterImageView.setBackgroundResource(R.drawable.me_default_head);
			loginRegisterImageView.setImageDrawable(null);
			loginRegisterImageView.setClickable(true);
			
			// Black undoes the accent colours that a successful load applies to the three figures.
			yuerTextView.setTextColor(Color.rgb(0x00,0x00,0x00));
        	youhuiquanTextView.setTextColor(Color.rgb(0x00,0x00,0x00));
        	jifenTextView.setTextColor(Color.rgb(0x00,0x00,0x00));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked. The only startActivityForResult here is the login with
		// code 0, so RESULT_OK means a login has just set WebServiceUtil.phone. onResume runs
		// after this callback and then reloads the account.
		if(resultCode == RESULT_OK){
			uidTextView.setText(WebServiceUtil.phone);
			uidTextView.setVisibility(View.VISIBLE);
			loginRegisterTextView.setVisibility(View.GONE);
		}
	}
	/**
	 * 注册登录的监听事件
	 */
	private class LoginRegisterOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Request code 0 sends the result back to onActivityResult, which shows the phone
			// number.
			Intent intent = new Intent();
			intent.setClass(MyActivity.this, LoginActivity.class);
			MyActivity.this.startActivityForResult(intent, 0);
		}
		
	}
	/**
	 * 车辆实名认证相关信息
	 */
	private class VehicleOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent=null;
			// The login gate: a null or empty phone sends the user to LoginActivity instead. The
			// other listeners repeat this same check.
			if(WebServiceUtil.phone != null && WebServiceUtil.phone.length() > 0){
				// With CLEAR_TOP, if the target activity is already in the task, the activities
				// above it are finished instead of a second copy being stacked.
				intent = new Intent(MyActivity.this, VehicleAuthActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else{
				intent = new Intent(MyActivity.this, LoginActivity.class);
			}
			MyActivity.this.startActivity(intent);
		}
		
	}
	/**
	 * 点击运营流水板块。跳转到流水记录
	 */
	private class OperationFlowOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// No login gate here, so the flow screen opens whether or not a phone is set.
			Intent intent=new Intent(MyActivity.this, FlowActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MyActivity.this.startActivity(intent);
		}
		
	}
	/**
	 * 我的交易事件
	 */
	private class TransactionOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent=null;
			if(WebServiceUtil.phone != null && WebServiceUtil.phone.length() > 0){
				intent = new Intent(MyActivity.this, TransactionRecActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else{
				intent = new Intent(MyActivity.this, LoginActivity.class);
			}
			MyActivity.this.startActivity(intent);
		}
		
	}
	/**
	 * 充値记录列表相关事件
	 */
	private class ChargeRecordOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent=null;
			if(WebServiceUtil.phone != null && WebServiceUtil.phone.length() > 0){
				intent = new Intent(MyActivity.this, ChargeInfoActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else{
				intent = new Intent(MyActivity.this, LoginActivity.class);
			}
			MyActivity.this.startActivity(intent);
		}
		
	}
	private class MyConsumeOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent=null;
			if(WebServiceUtil.phone != null && WebServiceUtil.phone.length() > 0){
				intent = new Intent(MyActivity.this, RechargeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else{
				intent = new Intent(MyActivity.this, LoginActivity.class);
			}
			MyActivity.this.startActivity(intent);
		}
		
	}
	/**
	 * 我的信息点击事件
	 */
	private class MyInfoOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent=null;
			if(WebServiceUtil.phone != null && WebServiceUtil.phone.length() > 0){
				intent = new Intent(MyActivity.this, MyInfoActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Passes the last loaded account, which is still null if no load has finished yet.
				intent.putExtra("account", WebServiceUtil.account);
			}else{
				intent = new Intent(MyActivity.this, LoginActivity.class);
			}
			MyActivity.this.startActivity(intent);
		}
		
	}
	/**
	 * 邀请好友点击事件
	 */
	private class yqhyOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent=null;
			if(WebServiceUtil.phone != null && WebServiceUtil.phone.length() > 0){
				intent = new Intent(MyActivity.this, InvitationActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else{
				intent = new Intent(MyActivity.this, LoginActivity.class);
			}
			MyActivity.this.startActivity(intent);
		}
	}
	/**
	 * 开办线程用于加载用户信息
	 *
	 */
	class LoadAccountThread implements Runnable{

		@Override
		public void run() {
			try {
				// Runs on the worker thread. It sends the current phone, enterprise code and
				// token, and stores the result in the static field before any check on it.
				WebServiceUtil.account = cposWebService.loadAccount(WebServiceUtil.phone,WebServiceUtil.enterpriseCode, WebServiceUtil.token);
				// A final local is needed for the UI runnable to capture it, and it pins the value
				// this update works from.
				final Account account = WebServiceUtil.account;
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(progersssDialog != null){
							progersssDialog.dismiss();
						}
						// A null result is treated as a communication failure, and only a toast is
						// shown.
						if(account == null){
							CommonUtil.showToast(getApplicationContext(), "服务器网络通信发生故障,请联系工作人员");
						}else{
							//修改登陆状态
							if(!"0".equals(account.getState())){
								WebServiceUtil.phone = null;
								WebServiceUtil.token = null;
								uidTextView.setVisibility(View.GONE);
								loginRegisterTextView.setVisibility(View.VISIBLE);
							}else{
								// Refreshes the session from the server reply. The enterprise code
								// and token stored here are what the next loadAccount call sends.
								WebServiceUtil.phone = account.getUid();
								WebServiceUtil.token = account.getToken();
								WebServiceUtil.id = account.getId();
								//赋值企业编号用户登录认证
								WebServiceUtil.enterpriseCode = account.getEnterpriseCode();
								//显示用户名
								uidTextView.setText(WebServiceUtil.phone);
								uidTextView.setVisibility(View.VISIBLE);
								loginRegisterTextView.setVisibility(View.GONE);
								
								// After a load, the header opens the info screen and the avatar no
								// longer opens login; onResume's logged-out branch makes the
								// avatar clickable again.
								myinfoLinear.setClickable(true);
								loginRegisterImageView.setClickable(false);
								
								// ImageLoader fetches the head image asynchronously into the
								// avatar with the shared head options.
								ImageLoader.getInstance().displayImage(account.getHeadImgUrl(), loginRegisterImageView, ImageOptions.getHeadOptions());
								
								yuerTextView.setTextColor(Color.rgb(0xef,0x0a,0x59));
					        	youhuiquanTextView.setTextColor(Color.rgb(0xfd,0xa1,0x3a));
					        	jifenTextView.setTextColor(Color.rgb(0x1a,0xa8,0xb9));
								
								// Each figure is replaced only when the account carries a value,
								// so a null keeps whatever text was there ("--" or an earlier
								// load).
								if(account.getConsume()!=null){
									yuerTextView.setText(account.getConsume());
								}
								if(account.getCoupon()!=null){
									youhuiquanTextView.setText(account.getCoupon());
								}
								if(account.getCredit()!=null){
									jifenTextView.setText(account.getCredit());
								}
								if(account.getEnterpriseName()!=null){
									enterpriseTextView.setText(account.getEnterpriseName());
								}
								// The unit depends on showState: "0" appends 元 and "1" appends 度,
								// so consume "12.5" with showState "1" shows "12.5 度". Any other
								// value leaves the text as it was.
								if(account.getShowState()!=null){
									if(account.getShowState().equals("0")){
										consumeTextView.setText(account.getConsume()+" 元");
									}else if(account.getShowState().equals("1")){
										consumeTextView.setText(account.getConsume()+" 度");										
									}
								}
							}
						}
					}
				});
			} catch (final Exception e) {
				// Exception handling is posted to the UI thread because CposErrorUtil is given the
				// activity. The exception is declared final so this inner class can capture it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CposErrorUtil.MyException(MyActivity.this, e.getMessage());
					}
				});
			}finally{
				// Posted on both the success and the failure paths, so the dialog is dismissed
				// however the load ends.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(progersssDialog != null){
							progersssDialog.dismiss();
						}
					}
				});
			}
			
		}
		
	}
	/**
	 * 我的收藏点击事件
	 */
	private class MyCollectOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent=null;
			if(WebServiceUtil.phone != null && WebServiceUtil.phone.length() > 0){
				intent = new Intent(MyActivity.this, MyCollectActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("account", WebServiceUtil.account);
			}else{
				intent = new Intent(MyActivity.this, LoginActivity.class);
			}
			MyActivity.this.startActivity(intent);
		}
		
	}
	/**
	 * 消息提醒
	 *
	 */
	private class MyMsgOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// No login gate here. The account passed along may be null when nothing has been
			// loaded.
			Intent intent=new Intent(MyActivity.this, MyMsgActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("account", WebServiceUtil.account);
			MyActivity.this.startActivity(intent);				
		}
		
	}
	/**
	 * 我的设置
	 */
	private class MySetOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent=null;
			if(WebServiceUtil.phone != null && WebServiceUtil.phone.length() > 0){
				intent = new Intent(MyActivity.this, MySetActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else{
				intent = new Intent(MyActivity.this, LoginActivity.class);
			}
			MyActivity.this.startActivity(intent);
			
		}
		
	}
	/**
	 * 点击意见与建议
	 */
	private class MyTickingOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent=null;
			if(WebServiceUtil.phone != null && WebServiceUtil.phone.length() > 0){
				intent = new Intent(MyActivity.this, MyTickingActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else{
				intent = new Intent(MyActivity.this, LoginActivity.class);
			}
			MyActivity.this.startActivity(intent);
		}
		
	}
	/**
	 * 账单的监听
	 */
	private class BillOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent=null;
			if(WebServiceUtil.phone != null && WebServiceUtil.phone.length() > 0){
				intent = new Intent(MyActivity.this, CartActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else{
				intent = new Intent(MyActivity.this, LoginActivity.class);
			}
			MyActivity.this.startActivity(intent);
		}
		
	}
	/**
	 * 发票的监听
	 */
	private class InvoiceOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent=null;
			if(WebServiceUtil.phone != null && WebServiceUtil.phone.length() > 0){
				intent = new Intent(MyActivity.this, InvoiceApplyActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else{
				intent = new Intent(MyActivity.this, LoginActivity.class);
			}
			MyActivity.this.startActivity(intent);
		}
		
	}
	
	/**
	 * 优惠券
	 * */
	private class YouhuiquanOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent=null;
			if(WebServiceUtil.phone != null && WebServiceUtil.phone.length() > 0){
				// Gated on the phone like the other listeners; the target is started as an
				// activity through an Intent.
				intent = new Intent(MyActivity.this, CouponFragment.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else{
				intent = new Intent(MyActivity.this, LoginActivity.class);
			}
			MyActivity.this.startActivity(intent);
		}
	}
	
	/**
	 * 暂未开放，提示敬请期待
	 * */
	private class YyOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Only shows a "coming soon" toast; nothing is opened.
			CommonUtil.showToast(getApplicationContext(), "敬请期待！");
		}
	}
	
	/**
	 * 积分
	 * */
	private class jfOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent=null;
			if(WebServiceUtil.phone != null && WebServiceUtil.phone.length() > 0){
				intent = new Intent(MyActivity.this, CreditActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Reads the credit from the last loaded account; none while no load has set
				// WebServiceUtil.account (the page then shows no figure).
				intent.putExtra( "credit", WebServiceUtil.account == null ? null : WebServiceUtil.account.getCredit());
			}else{
				intent = new Intent(MyActivity.this, LoginActivity.class);
			}
			MyActivity.this.startActivity(intent);
		}
		
	}
	
	/**
	 * 拨打客服电话
	 */
	private class MyTelphoneOnClick implements OnClickListener{
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onClick(View v) {			
				//判断权限
				String[] permiss = new String[] { Manifest.permission.CALL_PHONE };
				// checkSelfPermission on a Context needs API 23, hence the TargetApi annotation.
				// The permission is only checked, never requested, so a denied permission just
				// shows the toast below.
				int  result = getApplication().checkSelfPermission(permiss[0]);		
				if(result==PackageManager.PERMISSION_GRANTED){
					//给用户提示信息 是否拨打电话
					String phone = getResources().getString(R.string.my_set_service_telephone);
					new MyAlertDialog(MyActivity.this).builder().setTitle("是否拨打").setMsg(phone)
					.setPositiveButton("确认", new OnClickListener() {
						@Override
						public void onClick(View v) {
							String phone = getResources().getString(R.string.my_set_service_telephone_phone);
							// ACTION_CALL places the call directly without the dialer's
							// confirmation, which is why the CALL_PHONE check above must pass
							// first.
							Intent intent =new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
							startActivity(intent);
						}
					}).setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				}else{
					// Reached whenever CALL_PHONE is not granted; the user is told to enable it in
					// settings.
					ToastUtil.showMessage(MyActivity.this, "无拨打电话权限,可在设置中打开");
		    		}
		}
	}

	
}
