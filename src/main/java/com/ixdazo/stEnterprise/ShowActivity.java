/*
 * Start screen that sets up libraries and push registration, loads home-page data and then
 * requests runtime permissions before opening MainActivity. onCreate initialises the map SDK, the
 * image loader, push registration and the tinted window, and resets WebServiceUtil.flag. onStart
 * copies phone, token and enterprise code from the "cpos" preferences into WebServiceUtil and
 * starts LoadData, plus UpdateAppVersionThread when logged in. LoadData fills banners, adboard and
 * news in WebServiceUtil, keeps the screen up for at least 2000 ms, then asks for location,
 * storage and camera permissions under request code 1. MPermissions routes the answer to
 * requestCameraSuccess or requestcameraFailed.
 */
package com.ixdazo.stEnterprise;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.ixdazo.stEnterprise.entity.MainFrameInfo;
import com.ixdazo.stEnterprise.util.CommonUtil;
import com.ixdazo.stEnterprise.util.CposErrorUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.ixdazo.stEnterprise.util.ToastUtil;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.Date;

public class ShowActivity extends Activity {

	/**
	 * Must stay 1, because the permission proxy sends only code 1 to the grant and denial
	 * handlers.
	 */
	private static final int REQUECT_CODE_GPS = 1;

	private CposWebService cposWebService;
	/**
	 * Counts the retries made after failed push registrations; it is kept on the instance so the
	 * limit holds across the recursive calls.
	 */
	private int xingeRegisterSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_show);
		SDKInitializer.initialize(getApplicationContext());
		cposWebService = new CposWebService();
		// 首次安装图片缓存
		initImageLoader(getApplication());
		// 信鸽注册
		xingeRegister();
		// 初始化
		initWindow();
		WebServiceUtil.flag = 0;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 初始化电话号码
		initPhone();
	}

	// 信鸽推送注册，失败时最多重试两次
	private void xingeRegister() {
		Context context = getApplication();
		XGPushManager.registerPush(context, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				Log.d("TPush", "注册成功，设备token为：" + data);
				WebServiceUtil.xgToken = data.toString();
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
				CommonUtil.showToast(getApplication(), "注册失败，错误码：" + errCode + ",错误信息：" + msg);
				// The counter is 0 on the first failure and 1 on the second, so each of those
				// starts a new registration; at most three attempts run, and the third failure
				// shows the reopen message.
				if (xingeRegisterSize < 2) {
					xingeRegister();
					xingeRegisterSize++;
				} else {
					CommonUtil.showToast(getApplication(), "token获取失败，请重新打开APP");
				}

			}
		});
	}

	// 初始化信息
	private void initPhone() {
		SharedPreferences sharedPreferences = getSharedPreferences("cpos", Context.MODE_PRIVATE);
		// Each value is null when nothing was saved, for example before the first login, and is
		// passed to the server calls unchanged.
		WebServiceUtil.phone = sharedPreferences.getString("phone", null);
		WebServiceUtil.token = sharedPreferences.getString("token", null);
		WebServiceUtil.enterpriseCode = sharedPreferences.getString("enterpriseCode", null);

		// Runs on every onStart, so coming back to this screen reloads home data and asks for
		// permissions again.
		new Thread(new LoadData()).start();
		// 已登录时同步一次版本号
		if (CommonUtil.isLogin()) {
			new Thread(new UpdateAppVersionThread()).start();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// NOTE: delegate the permission handling to generated method
		MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// 1 权限申请成功
	@PermissionGrant(REQUECT_CODE_GPS)
	public void requestCameraSuccess() {
		// finish() removes this screen, so Back from MainActivity does not return here; CLEAR_TOP
		// drops any activities above an existing MainActivity.
		Intent intent = new Intent(ShowActivity.this, MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	// 2 申请失败
	@PermissionDenied(REQUECT_CODE_GPS)
	public void requestcameraFailed() {
		ToastUtil.showMessage(this, "授权失败无法使用");
	}

	// 版本信息
	public String getVersionName() {
		// 获取packagemanager的实例
		String version = "";
		try {
			PackageManager packageManager = getPackageManager();
			// getPackageName()是你当前类的包名,0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the package lookup fails, the empty default is returned, and UpdateAppVersionThread
		// then compares against that value.
		return version;
	}

	// 图片缓存
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "/mnt/sdcard/cpos/");
		// Three worker threads below normal priority, LIFO order so the newest request loads
		// first, a weak memory cache, and MD5 file names in an unlimited disk cache; the singleton
		// must be initialised like this before any image is displayed.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory().threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new WeakMemoryCache()).discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).discCache(new UnlimitedDiscCache(cacheDir))
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	class LoadData implements Runnable {
		@Override
		public void run() {
			// Taken before the network call, so the 2000 ms minimum includes the load time: a 1500
			// ms load waits about 500 ms more, while a 2500 ms load goes straight on.
			final long startTime = new Date().getTime();
			try {
				// 获取首页需要信息
				MainFrameInfo mainFrameInfo = cposWebService.getHome(WebServiceUtil.phone, "1", WebServiceUtil.token);
				// A null result leaves the previous lists in WebServiceUtil unchanged.
				if (mainFrameInfo != null) {
					WebServiceUtil.bannersList = mainFrameInfo.getBannersList();
					WebServiceUtil.adboard = mainFrameInfo.getAdboard();
					WebServiceUtil.newsList = mainFrameInfo.getNewsList();
				}
				while (true) {
					// 至少显示2000毫秒
					final long endTime = new Date().getTime();
					// endTime is read before the sleep, so the wait can overrun: endTime 1990
					// sleeps and loops, reads about 2090, sleeps again and breaks near 2190 ms.
					Thread.sleep(100);
					if (endTime - startTime < 2000) {

					} else {
						break;
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						MPermissions.requestPermissions(ShowActivity.this, REQUECT_CODE_GPS, Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.CAMERA);

					}
				});

			} catch (Exception e) {

				// If the home-data load throws, the same minimum wait and permission request still
				// run, so the app moves on without home data.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						while (true) {
							final long endTime = new Date().getTime();
							try {
								Thread.sleep(100);
								if (endTime - startTime < 2000) {

								} else {
									break;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						MPermissions.requestPermissions(ShowActivity.this, REQUECT_CODE_GPS, Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.CAMERA);

					}
				});

			}
		}
	}

	// 同步 APP版本
	class UpdateAppVersionThread implements Runnable {
		@Override
		public void run() {
			try {
				SharedPreferences sharedPreferences = getSharedPreferences("cpos", Context.MODE_PRIVATE);
				String version = sharedPreferences.getString("version", null);
				// Only when the stored version is missing or differs: a stored "1.0" against a
				// current "1.1" sends "1.1" to the server, while equal values skip the call.
				if (version == null || !version.equals(getVersionName())) {
					version = getVersionName();
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("version", version);
					// The new version is stored after the server call, so if that call throws it
					// is retried on the next start.
					cposWebService.updateAppVersion(WebServiceUtil.phone, version, WebServiceUtil.token);
					editor.commit();
				}

			} catch (final Exception e) {
				// The error is shown on the UI thread because CposErrorUtil is given the activity
				// as its context.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CposErrorUtil.MyException(ShowActivity.this, e.getMessage());
					}
				});
			}
		}
	}

	private void initWindow() {
		// The translucent status bar needs KitKat (API 19); older versions keep the default
		// window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			// This colour is replaced for both bars by the blue resources set on the following
			// lines.
			tintManager.setTintColor(Color.parseColor("#ff5353"));
			tintManager.setStatusBarTintResource(R.color.blue);// 栏的颜色
			tintManager.setStatusBarAlpha(0.5f);//透明度
			tintManager.setNavigationBarTintResource(R.color.blue);
		}
	}

}
