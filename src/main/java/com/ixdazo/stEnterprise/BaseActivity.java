/*
 * Base screen for the app's activities: it handles start-up setup, push registration, a login
 * check and a network-loss dialog. onCreate either sends the user to ShowActivity when
 * WebServiceUtil.flag is -1, or locks portrait, creates the web service client, tints the status
 * bar, registers itself as the static network listener and checks connectivity at once. Later
 * network changes arrive through onChangeListener. That method stores the type and shows or hides
 * a single reusable dialog, so repeated losses never stack dialogs.
 */
package com.ixdazo.stEnterprise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;

import com.ixdazo.stEnterprise.br.NetBroadcastReceiver;
import com.ixdazo.stEnterprise.br.NetBroadcastReceiver.NetChangeListener;
import com.ixdazo.stEnterprise.my.LoginActivity;
import com.ixdazo.stEnterprise.util.MyAlertDialog;
import com.ixdazo.stEnterprise.util.NetUtil;
import com.ixdazo.stEnterprise.util.SystemBarTintUtil;
import com.ixdazo.stEnterprise.view.ProgersssDialog;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

@SuppressLint("NewApi")
public class BaseActivity extends Activity implements NetChangeListener {
	
	/**
	 * 广播接受者
	 */
	private NetBroadcastReceiver netBroadcastReceiver;
	/**
	 * 网络类型
	 */
	private int netType;
	//网络变化监听
	public static NetChangeListener listener;
    
	public CposWebService cposWebService;
	
	/**
	 * Null whenever no network dialog exists. showNetDialog reuses an existing instance, and
	 * hideNetDialog dismisses it and clears it, so the next loss builds a fresh one.
	 */
	private MyAlertDialog alertDialog=null;
	
	//网络访问loading
	public ProgersssDialog progersssDialog;
	//菜单区域布局参数
  	public LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  	//全屏宽高
  	public LayoutParams FFlayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
  	
  	public ImageView backImageView;
  	public ProgressBar progressBar;
  	
  	/**
  	 * Matched with indexOf on the simple class name. MapActivity or MyActivity finds a match and
  	 * skips tinting, while LoginActivity returns -1 and gets the top_blue status bar.
  	 */
  	public String filterActivity="MapActivity,MyActivity";//如MapActivity就不修改标题栏颜色

  	private static final int NOTIFICATION_FLAG=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		//防止应用被攻破
		if(WebServiceUtil.flag==-1){
			// With flag -1, none of the setup below runs. cposWebService stays null and this
			// screen never becomes the listener, because protectApp finishes it.
			protectApp(BaseActivity.this);
		}else{
			//竖屏显示
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			cposWebService=new CposWebService();
			//设置状态栏背景色
			if(filterActivity.indexOf(getClass().getSimpleName())==-1){
				SystemBarTintUtil.setSystemBarByColor(this,getResources().getColor(R.color.top_blue));
			}
			//添加监听
			listener=this;
			
			checkNet();
			
			// xgToken is a static field on WebServiceUtil, so push registration runs once per
			// process, on the first screen that finds it still null.
			if(WebServiceUtil.xgToken==null){
				xingeRegister();
			}

		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Points the static listener at whichever BaseActivity resumed most recently, so only the
		// screen in front handles network changes.
		listener=this;//网络变化通知前台界面
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the listener only if no other screen has taken it over since. Otherwise a screen
		// destroyed in the background would cut off the one in front.
		if(listener==this){
			listener=null;//关闭的界面不再接收网络变化
		}
	}
	
	/**
	 * 推送注册
	 */
	private void xingeRegister(){
		Context context=getApplicationContext();
		// 客户端登录,自启动，重登录调用此方法
		XGPushManager.registerPush(context);
		// The token is read right after registration and cached in the static field. That stops
		// later onCreate calls from registering again.
		WebServiceUtil.xgToken = XGPushConfig.getToken(context);
	}
	
	/**
	 * 防止应用被攻破
	 * @param context
	 */
	protected void protectApp(Activity context){
		Intent intent = new Intent(context, ShowActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		finish();
	}
	
	/**
	 * 判断手机是否登录
	 */
	public boolean isLogin(Context context){
		boolean flag=true;
		// Only a non-null empty phone opens LoginActivity and returns false. A null phone returns
		// true without any redirect.
		if(WebServiceUtil.phone!=null&&WebServiceUtil.phone.length()==0){
			Intent intent=new Intent(context,LoginActivity.class);
			startActivity(intent);
			flag=false;
		}
		return flag;
	}
	
	/**
	 * 返回键
	 * @param v
	 */
	public void back_click(View v){
		finish();
	}

	@Override
	public void onChangeListener(int netMobile) {
		netType=netMobile;
		// Any type other than 0 or 1 counts as disconnected and shows the dialog. A connected type
		// dismisses it.
		if(isNetConnect()!=true){
			showNetDialog();
		}else{
			hideNetDialog();
		}
	}

	/**
	 * 隐藏网络异常dialog
	 */
	private void hideNetDialog()
	{
		if(alertDialog!=null){
		alertDialog.dismiss();
		}
		alertDialog=null;
	}
	
	/**
	 * 显示网络异常dialog
	 */
	private void showNetDialog() {
		if(alertDialog==null){
		// Built once and kept. Cancel only closes it, because its listener body is empty. Settings
		// opens the system Wi-Fi settings, and setCancelable(false) stops it being dismissed by
		// other means.
		alertDialog = new MyAlertDialog(this).builder()
			.setTitle("网络异常")
			.setNegativeButton("取消", new OnClickListener() {					
				@Override
				public void onClick(View arg0) {
					//取消						
				}
			})	
			.setPositiveButton("设置", new OnClickListener() {					
				@Override
				public void onClick(View arg0) {
					//跳转网络设置
					Intent intent=new Intent(Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);					
				}
			}).setCancelable(false);	
		}	
		alertDialog.show();	
	}
	
	/**
	 * 网络是否连接
	 * @return
	 */
	public boolean isNetConnect(){
		boolean returnVal=false;
		// Types 0 and 1 mean connected. -1 and any other value leave returnVal false.
		if(netType==1||netType==0){
			returnVal=true;
		}else if(netType==-1){
			returnVal=false;
		}
		return returnVal;
	}
	
	public boolean checkNet(){
		// Reads the current state from NetUtil instead of waiting for a broadcast, so a screen
		// opened while offline shows the dialog straight away.
		netType = NetUtil.getNetWorkState(this);
		if(isNetConnect()==false){
			showNetDialog();
		}
		return isNetConnect();
	}
	
}
