/*
 * Hosts the app's three-tab main screen and its start-up work. onCreate either redirects to
 * ShowActivity when WebServiceUtil.flag is -1, or builds the tabs and wires the animated centre
 * button. Unless an update was ignored earlier in this process, it also starts CheckVersionTask on
 * a worker thread. Worker threads reach the UI in one of two ways: CheckVersionTask and the
 * download thread post numbered messages to handler, while ChargeStateThread and
 * UpdateAppVersionThread use runOnUiThread. An accepted update is downloaded and checked against
 * this app's package name and signing certificates before it goes to the system installer.
 */
package com.ixdazo.stEnterprise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdazo.stEnterprise.charge.Charge2Activity;
import com.ixdazo.stEnterprise.charge.ChargeSettlement;
import com.ixdazo.stEnterprise.charge.QRCodeActivity;
import com.ixdazo.stEnterprise.entity.Charge;
import com.ixdazo.stEnterprise.entity.UpdataInfo;
import com.ixdazo.stEnterprise.map.MapActivity;
import com.ixdazo.stEnterprise.my.MyActivity;
import com.ixdazo.stEnterprise.my.MyMsgActivity;
import com.ixdazo.stEnterprise.util.CommonProgressDialog;
import com.ixdazo.stEnterprise.util.CommonUtil;
import com.ixdazo.stEnterprise.util.CposErrorUtil;
import com.ixdazo.stEnterprise.util.SystemBarTintUtil;
import com.ixdazo.stEnterprise.version.DownLoadManager;
import com.ixdazo.stEnterprise.version.UpdataInfoParser;
import com.ixdazo.stEnterprise.view.GifView;
import com.ixdazo.stEnterprise.view.ProgersssDialog;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.net.HttpURLConnection;
import java.net.URL;

import com.ixdazo.stEnterprise.util.MyAlertDialog;

@SuppressLint("NewApi")
public class MainActivity extends TabActivity{
	
	private TabHost tabHost;
	private RadioGroup radioGroup;

	public CposWebService cposWebService;
	
	GifView ibHome;			//用于接收动态图的gifView控件对象
	
	private String activityFlag;
	
	// 版本号相关属性
	private String localVersion;
	private int versionCode;
	private UpdataInfo info;
	private CommonProgressDialog mDialog;
	
	private long firstTime = 0;	
	
	ProgersssDialog progersssDialog=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);	
		//防止应用被攻破
		if(WebServiceUtil.flag==-1){
			// In this branch tabHost stays null and activityFlag is never read. onStart only
			// touches tabHost when activityFlag is "1" or "2", so it does not reach tabHost here.
			protectApp(MainActivity.this);
		} else {
			Log.i("MainActivity", String.valueOf(WebServiceUtil.flag));
			// Must come before setContentView, because the framework refuses window features
			// requested after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			//竖屏显示
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			
			setContentView(R.layout.activity_main);
			
			//设置状态栏背景色
			SystemBarTintUtil.setSystemBarByColor(this,getResources().getColor(R.color.top_blue));
			
			cposWebService = new CposWebService();
			
			// Read once from the launching intent. onStart acts on it and then clears it.
			activityFlag=CommonUtil.getIntentByString(getIntent(), "activityFlag");
			
			initTab();
			
			ibHome = (GifView) findViewById(R.id.ibHome);
			ibHome.setMovieResource(R.drawable.sys);	
			ibHome.setOnClickListener(homeClickListener);
			
			// 版本
			if(!WebServiceUtil.isUpdate){
				localVersion = getVersionName();
				versionCode = getVersionCode();
				CheckVersionTask cv = new CheckVersionTask();
				new Thread(cv).start();
			}
		}
	}
	
	/**
	 * 防止应用被攻破
	 * @param context
	 */
	protected void protectApp(Activity context){
		Intent intent = new Intent(context,
				ShowActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		finish();
	}
	
	/**
	 * activity调用moveTaskToBack以后 再打开activity 会调用onresume
	 * 
	 *
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A non-null result means the screen was opened from a push notification click. As task
		// root this screen stays and MyMsgActivity opens on top; otherwise this screen finishes
		// and leaves the existing stack.
		XGPushClickedResult message=XGPushManager.onActivityStarted(this);
        if(message!=null){
        	message.getCustomContent();
        	if(isTaskRoot()){
        		Intent intent= new Intent(this,MyMsgActivity.class);
        		startActivity(intent);
        	}else{
        		finish();
        	}
        }
	}
	
	/**
	 * 推送注册
	 */
	private void xingeRegister(){
		Context context=getApplicationContext();
		// 客户端登录,自启动，重登录调用此方法
		XGPushManager.registerPush(context);
		WebServiceUtil.xgToken = XGPushConfig.getToken(context);
	}

	public void initTab() {
		WindowManager wm = this.getWindowManager();  
	    Display display = wm.getDefaultDisplay();  
	    int width = display.getWidth();  

	    int height = display.getHeight();
	    // Icon size comes from screen height. A 1920 px tall display gives n = 64, so each icon is
	    // a 64×64 square. setCompoundDrawables draws nothing unless bounds are set first.
	    int n = height/30;
	    
		//设置我菜单样式
		RadioButton rb_my = (RadioButton) findViewById(R.id.main_radiogroup_my); 
		Drawable drawable_my = getResources().getDrawable(R.drawable.my_menu); 
		drawable_my.setBounds(0, 0, n, n); 
		rb_my.setCompoundDrawables(null,drawable_my,null,null);	
		
		//设置首页菜单样式
		RadioButton rb_home = (RadioButton) findViewById(R.id.main_radiogroup_home); 
		Drawable drawable_home = getResources().getDrawable(R.drawable.home_menu); 
		drawable_home.setBounds(0, 0, n, n); 
		rb_home.setCompoundDrawables(null,drawable_home,null,null);	
			
		//设置充电站菜单样式
		RadioButton rb_charge = (RadioButton) findViewById(R.id.main_radiogroup_charge); 
		Drawable drawable_charge = getResources().getDrawable(R.drawable.charge_menu); 
		drawable_charge.setBounds(0, 0, n, n); 
		
	  
		// 添加标签  
		tabHost = getTabHost(); 
		// Tab indexes 0, 1 and 2 are MapActivity, QRCodeActivity and MyActivity.
		// TabHostOnCheckedChange and onStart select tabs by these numbers, so the order must not
		// change.
		tabHost.addTab(tabHost.newTabSpec("tag1").setIndicator("0")  
				.setContent(new Intent(this, MapActivity.class)));  
		tabHost.addTab(tabHost.newTabSpec("tag2").setIndicator("1")  
				.setContent(new Intent(this, QRCodeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tag3").setIndicator("2")  
				.setContent(new Intent(this, MyActivity.class)));
		// 默认选择的单选按钮  
		radioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);  
		radioGroup.setOnCheckedChangeListener(new TabHostOnCheckedChange());  
		tabHost.setCurrentTab(0);
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  // "1" and "2" are handled the same way: the map tab is shown and the home button checked.
	  // Clearing the flag means a later onStart, after returning from another screen, keeps the
	  // tab the user chose.
	  if("1".equals(activityFlag)){
		  tabHost.setCurrentTab(0); 
		  RadioButton rb_home = (RadioButton) findViewById(R.id.main_radiogroup_home);
		  rb_home.setChecked(true);
		  activityFlag=null;
	  }
	  if("2".equals(activityFlag)){//充电结算页面返回
		  tabHost.setCurrentTab(0); 
		  RadioButton rb_home = (RadioButton) findViewById(R.id.main_radiogroup_home);
		  rb_home.setChecked(true);
		  activityFlag=null;
	  }
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			long secondTime = System.currentTimeMillis();
			// Two back presses within 800 ms exit. For example, a first press at 10000 ms with
			// firstTime 0 differs by 10000, so it shows the toast and stores 10000. A second press
			// at 10500 differs by 500 and exits.
			if(secondTime - firstTime >800){
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				return true;
			}else{
				//完全退出应用程序
				this.finish();
				// System.exit ends the whole process, not just this activity.
				System.exit(0);
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * 获取当前客户端版本信息
	 */
	public String getVersionName() 
	{
		// Returns an empty string if the package lookup throws.
		String versionName = "";
		try 
		{
			PackageManager pm = getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return versionName;
	}

	public int getVersionCode() 
	{
		// Returns 0 if the lookup throws, so any server version code of 1 or more counts as newer.
		int versionCode = 0;
		try 
		{
			PackageManager pm = getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return versionCode;
	}
	
	protected void showUpdataDialog() 
	{
		LinearLayout layout = new LinearLayout(getApplication());
		TextView tv =new TextView(getApplication());  
        tv.setText(info.getDescription()); 
        tv.setTextColor(Color.rgb(255, 255, 255));
        tv.setBackgroundColor(Color.rgb(0, 0, 0));
        LayoutParams pm=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        layout.addView(tv,pm);
        layout.setGravity(Gravity.CENTER);

        // Optional update dialog. "Update now" starts the download. "Ignore" sets the static
        // isUpdate flag so no more checks run in this process.
        new MyAlertDialog(this).builder().setTitle("发现新版本"+info.getVersion()).setCancelable(false)
				.setMsg(info.getDescription())
				.setPositiveButton("立即更新", new OnClickListener() {
					@Override
					public void onClick(View v) {
						downLoadApk();
					}
				})
				.setNegativeButton("忽略此版本", new OnClickListener() {
					@Override
					public void onClick(View v) {
						WebServiceUtil.isUpdate=true;
					}
				}).show();	
		
    }
	
	protected void showForceUpdataDialog() 
	{
		
		LinearLayout layout = new LinearLayout(getApplication());
		TextView tv =new TextView(getApplication());  
        tv.setText(info.getDescription()); 
        tv.setTextColor(Color.rgb(255, 255, 255));
        tv.setBackgroundColor(Color.rgb(0, 0, 0));
        LayoutParams pm=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        layout.addView(tv,pm);
        layout.setGravity(Gravity.CENTER);

        // Forced variant: no negative button and not cancelable, so the only way out is to
        // download.
        new MyAlertDialog(this).builder().setCancelable(false).setTitle("发现新版本"+info.getVersion())
				.setMsg(info.getDescription())
				.setPositiveButton("立即更新", new OnClickListener() {
					@Override
					public void onClick(View v) {
						downLoadApk();
					}
				}).show();	
    }
	
	protected void downLoadApk() 
	{
		mDialog = new CommonProgressDialog(this);
		mDialog.setMessage("正在下载更新");
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
		// The maximum is 100*1024*1024 = 104,857,600. With indeterminate set, though, the bar
		// animates without showing a fraction.
		mDialog.setMax(100*1024*1024);
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(false);
		mDialog.show();
		new Thread() 
		{
			public void run() 
			{
				try 
				{
					// This runs off the UI thread. A failure closes the dialog and shows the
					// download-failure toast (message 5).
					File file = DownLoadManager.getFileFromServer(info.getUrl(),mDialog);
					// Runs on this worker thread. It waits one second after the download returns
					// before handing the file to installApk.
					sleep(1000);
					installApk(file);
	
					mDialog.dismiss();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					mDialog.dismiss();
					// Any exception from the download or install step closes the dialog and posts
					// code 5, which shows the failure toast on the main thread.
					handler.sendEmptyMessage(5);
				}
			}
		}.start();
	}

	protected void installApk(File file) 
	{
		// A null file, or one that fails the package and signature check, is deleted and reported
		// with code 5. The installer is never launched for it.
		if (file == null || !hasSameSignature(file)) {
			if (file != null) {
				file.delete();
			}
			handler.sendEmptyMessage(5);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7.0+ 使用FileProvider兼容

			Uri apkUri = FileProvider.getUriForFile(this, "com.ixdazo.stEnterprise.fileprovider", file);//包名.fileprovider
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		startActivity(intent);
		// The screen finishes once the installer intent is sent.
		finish();
		
	}

	/**
	 * 校验安装包与当前应用的包名和签名是否一致
	 */
	private boolean hasSameSignature(File file) {
		try {
			PackageManager pm = getPackageManager();
			// Parses the downloaded APK without installing it. The call returns null when the file
			// is not a readable package.
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// The result is true only if the package name matches, the archive has at least one
			// signature, and Arrays.equals finds the same certificates in the same order as the
			// installed app. Any exception gives false.
			return archive != null && getPackageName().equals(archive.packageName)
					&& archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private class TabHostOnCheckedChange implements OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each button re-applies the top_blue status bar and then selects the tab at the index
			// fixed in initTab.
			switch (checkedId) {
				case R.id.main_radiogroup_home:
					SystemBarTintUtil.setSystemBarByColor(
							MainActivity.this,
							MainActivity.this.getResources().getColor(
									R.color.top_blue));
					tabHost.setCurrentTab(0);
					break;
				case R.id.main_radiogroup_charge:
					SystemBarTintUtil.setSystemBarByColor(
							MainActivity.this,
							MainActivity.this.getResources().getColor(
									R.color.top_blue));
					tabHost.setCurrentTab(1);
					break;
				case R.id.main_radiogroup_my:
					SystemBarTintUtil.setSystemBarByColor(
							MainActivity.this,
							MainActivity.this.getResources().getColor(
									R.color.top_blue));
					tabHost.setCurrentTab(2);
					break;
			}
		}
	}
	
	/**
	 * 最新版本检查版本更新
	 */
	public class CheckVersionTask implements Runnable
	{
	    InputStream is;
		public void run() 
		{
			try 
	         {
				Log.i("info", "CheckVersionTask");
	             String path = "http://www.update-server.example/cpos/version_enterprise.xml";
	             URL url = new URL(path);
	             HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	             // The connection times out after 5 seconds. A timeout, like any other exception
	             // in run, posts code 4, which handler ignores.
	             conn.setConnectTimeout(5000);
	             conn.setRequestMethod("GET");
	             if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) 
	             {
	                 is = conn.getInputStream();
	             }
	             info = UpdataInfoParser.getUpdataInfo(is);
	             conn.disconnect();
	             // The server's versioncode is parsed with Integer.valueOf, so a non-numeric value
	             // throws and ends in code 4. For example, local 12 against server "12" gives code
	             // 2 and no dialog.
	             if(Integer.valueOf(info.getVersioncode())<=versionCode)
	             {
	            	// 版本相同
	               Message msg = new Message();
	               msg.what = 2;
	         	   handler.sendMessage(msg);
	             }
	             else
	             {
	            	Message msg = new Message();
	            	// A newer version with upgrade_state "1" posts 6 for the forced dialog. Any
	            	// other state, including null, posts 3 for the optional one. For example,
	            	// local 12 against server "13" with state "1" gives 6.
	            	if(info.getUpgrade_state()!=null&&info.getUpgrade_state().equals("1")){
		        		//强制更新
		        		msg.what = 6;
		        	}else{
		        		msg.what = 3;
		        	}
	                handler.sendMessage(msg);
	             }
	         } 
	         catch (Exception e) 
	         {
	   			  Message msg = new Message();
	              msg.what = 4;
	        	  handler.sendMessage(msg);
	              e.printStackTrace();
	          }
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			// Created as a field while the activity is built on the main thread, so handleMessage
			// runs there. Codes 2 and 4 do nothing.
			switch (msg.what) 
			{
			case 1: //进行下一步
				initTab();
				break;
			case 2: //版本相同
				break;
			case 3: //检测到有新版本
				showUpdataDialog();
				break;
			case 4: //服务器异常
				break;
			case 5: //下载新版本失败
				Toast.makeText(getApplicationContext(),"下载新版本失败", Toast.LENGTH_LONG).show();
				break;
			case 6:
				showForceUpdataDialog();
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener homeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// A new dialog is created on each tap. The charge-state request then runs on a worker
			// thread so the network call stays off the main thread.
			progersssDialog=new ProgersssDialog(MainActivity.this);
			new Thread(new ChargeStateThread()).start();
		}
	};
	
	/**
	 * 获取充电结束信息
	 *
	 */
	class ChargeStateThread implements Runnable{
		@Override
		public void run() {
			try {
				
				// Blocking request that uses the static phone and token from WebServiceUtil. Its
				// result is read only inside the UI-thread runnable below.
				final Charge charge=cposWebService.getAccountChargeMonitor(WebServiceUtil.phone,WebServiceUtil.token);
				runOnUiThread(new Runnable(){
					public void run() {
						// An ongoing charge needs a non-null charge with state "0" and non-null
						// charge count and current number. Any other result, including null, opens
						// the QR scanner.
						if(charge!=null&&charge.getState()!=null&&charge.getChargeCount()!=null&&charge.getCurrentChargeNum()!=null
								&&"0".equals(charge.getState())){
							Bundle b=new Bundle();
							Intent intent;
							 
							// A missing charge or pay state opens the charge screen, not the settlement.
							if("2".equals(charge.getChargeState())&&"0".equals(charge.getPayState())){
								intent = new Intent(MainActivity.this,ChargeSettlement.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							}else{
								intent = new Intent(MainActivity.this,Charge2Activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							}
							b.putString("pileCode",charge.getPileCode());
							b.putString("chargeStartTime",charge.getChargeStartTime());
							//传对象
							b.putSerializable("charge",charge);
							b.putString("orderNo",charge.getOrderNo());
							b.putString("stationName",charge.getStationName());
							intent.putExtras(b);
							MainActivity.this.startActivity(intent);
						}else{
							Intent intent=new Intent(MainActivity.this,CaptureActivity.class);
							MainActivity.this.startActivity(intent);
						}
						
					}}
				);
			} catch (final Exception e) {
				runOnUiThread(new Runnable(){
					public void run() {
						CposErrorUtil.MyException(MainActivity.this,e.getMessage());
					}
				});
			}finally{
				// The finally block posts after the success or error runnable. Runnables posted
				// from one worker thread run in order, so the dialog is dismissed after navigation
				// or error handling.
				runOnUiThread(new Runnable(){
					public void run() {
						//关闭网络提示框
						if(progersssDialog!=null){
							progersssDialog.dismiss();
						}
					}
				});	
			}
		}
	}
	
	/**
	 * 更新应用版本
	 *
	 */
	class UpdateAppVersionThread implements Runnable{
		@Override
		public void run() {
			try {
				// Private "cpos" preferences hold the last version name that was sent.
				SharedPreferences preferences = MainActivity.this.getSharedPreferences("cpos", Context.MODE_PRIVATE);
				String version=preferences.getString("version", null);
				// The new version is written to preferences after the server call. If the call
				// fails, it is retried on a later run.
				if(version==null||!version.equals(getVersionName())){
					version=getVersionName();
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("version", version);
					cposWebService.updateAppVersion(WebServiceUtil.phone,version,WebServiceUtil.token);
				    editor.commit();
				}
			} catch (final Exception e) {
				// Errors, including a failed server call, are shown through CposErrorUtil on the
				// main thread.
				runOnUiThread(new Runnable(){
					public void run() {
						CposErrorUtil.MyException(MainActivity.this,e.getMessage());
					}
				});
			}
		}
	}
}
