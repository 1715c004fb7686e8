/*
 * Exercises the launch and the MainActivity shell: restoring a saved login in a new process, the
 * permission outcome, tabs and the back warning, push clicks, the version dialog and update
 * download, the centre button's routing and the network dialog. Server data is read and changed
 * through first(), user() and version(), or directly, mostly under synchronized (server). Several
 * tests set WebServiceUtil's static fields or stop the server to force a path.
 */
package com.ixdazo.stEnterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import com.ixdazo.stEnterprise.host.HostedApp;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Launch, the main shell and its tabs, the version check, the centre button, the network dialog. */
public class MainJobsTest extends HostedApp {

	/**
	 * Returns row 0 of the array under key, the stored object itself.
	 */
	private JSONObject first(String key) throws Exception {
		synchronized (server) {
			return server.data().getJSONArray(key).getJSONObject(0);
		}
	}

	/**
	 * Finds the users row with this phone, or returns null when none matches. getString throws if
	 * a row has no phone.
	 */
	private JSONObject user(String phone) throws Exception {
		synchronized (server) {
			for (int i = 0; i < server.data().getJSONArray("users").length(); i++)
				if (server.data().getJSONArray("users").getJSONObject(i).getString("phone").equals(phone))
					return server.data().getJSONArray("users").getJSONObject(i);
		}
		return null;
	}

	/**
	 * Sets versioncode and upgrade_state on the server's version object; the dialog tests below
	 * vary both.
	 */
	private void version(String code, String upgradeState) throws Exception {
		synchronized (server) {
			server.data().getJSONObject("version").put("versioncode", code).put("upgrade_state", upgradeState);
		}
	}

	@Test
	public void launchRestoresTheSavedLoginLoadsHomeDataAndReportsANewVersionOnce() throws Exception {
		started();
		login("13800000001", "E001", "123456");
		Context app = RuntimeEnvironment.getApplication();
		// A saved version of "0.9" before the restart; the launch then writes "1.0" into the
		// user's row.
		app.getSharedPreferences("cpos", Context.MODE_PRIVATE).edit().putString("version", "0.9").commit();
		// a new process: nothing in memory but the saved preferences
		newProcess();
		long t0 = System.currentTimeMillis();
		String screen = run("start ShowActivity");
		assertTrue(screen, screen.contains("== ShowActivity"));
		// Polls in 0.1 s steps, for at most 20 s, until MainActivity shows.
		while (!screen.contains("== MainActivity") && System.currentTimeMillis() - t0 < 20000)
			screen = run("wait 0.1");
		assertTrue(screen, screen.contains("== MainActivity"));
		// Dismisses the new-version dialog.
		run("tap 忽略此版本");
		// At least 2000 ms pass between starting ShowActivity and this point.
		assertTrue("permissions asked after " + (System.currentTimeMillis() - t0) + " ms", System.currentTimeMillis() - t0 >= 2000);
		// The restored statics match the saved login and the token in the user's row.
		assertEquals("13800000001", WebServiceUtil.phone);
		assertEquals("E001", WebServiceUtil.enterpriseCode);
		assertEquals(user("13800000001").getString("token"), WebServiceUtil.token);
		assertNotNull(WebServiceUtil.xgToken);
		assertEquals(XGPushConfig.getToken(app), WebServiceUtil.xgToken);
		assertTrue(ImageLoader.getInstance().isInited());
		assertEquals(server.data().getJSONArray("banners").length(), WebServiceUtil.bannersList.size());
		assertEquals(server.data().getJSONObject("adboard").getString("title"), WebServiceUtil.adboard.getTitle());
		assertEquals(first("news").getString("newsTitle"), WebServiceUtil.newsList.get(0).getNewsTitle());
		assertEquals("1.0", user("13800000001").getString("version"));
		screen = run("tap main_radiogroup_my", "wait 1");
		assertTrue(screen, screen.contains("my_consume_text_view TextView \"200.00 元\""));
		// the same version again: not sent a second time
		user("13800000001").put("version", "sent before");
		run("start ShowActivity", "wait 3");
		// A second launch with the same saved version leaves the row untouched.
		assertEquals("sent before", user("13800000001").getString("version"));
	}

	@Test
	public void deniedPermissionsLeaveTheSplashWithAToast() {
		String screen = run("deny");
		// A denial toasts and stays on ShowActivity.
		assertTrue(screen, screen.contains("[toast] 授权失败无法使用"));
		assertTrue(screen, screen.contains("== ShowActivity"));
	}

	@Test
	public void tabsFollowTheRadioButtonsAndTheFirstBackOnlyWarns() {
		started();
		String screen = run("tap main_radiogroup_my");
		assertTrue(screen, screen.contains("-- tab 2: MyActivity"));
		assertTrue(screen, screen.contains("main_radiogroup_my RadioButton \"我的\" [checked]"));
		screen = run("tap main_radiogroup_home");
		assertTrue(screen, screen.contains("-- tab 0: MapActivity"));
		screen = run("back");
		// The first back only toasts, and MainActivity stays.
		assertTrue(screen, screen.contains("[toast] 再按一次退出"));
		assertTrue(screen, screen.startsWith("> back\n== MainActivity") || screen.contains("\n== MainActivity"));
		// activityFlag 2 brings back tab 0 with home checked.
		screen = run("start MainActivity activityFlag=2");
		assertTrue(screen, screen.contains("-- tab 0: MapActivity"));
		assertTrue(screen, screen.contains("main_radiogroup_home RadioButton \"首页\" [checked]"));
		// the charge tab: its QR code screen routes a user who is not logged in to the login
		screen = run("tap main_radiogroup_charge", "wait 1");
		assertTrue(screen, screen.contains("== LoginActivity"));
	}

	@Test
	public void aPushClickOpensTheMessagesAndScreensBeforeTheLaunchGoBackToIt() {
		started();
		String screen = run("start MainActivity xg_stub_clicked=hello");
		// A push-click extra opens MyMsgActivity.
		assertTrue(screen, screen.contains("== MyMsgActivity"));
		for (String target : new String[] { "MainActivity", "my.MyMsgActivity" }) {
			// With flag at -1, starting either MainActivity or MyMsgActivity lands on ShowActivity
			// instead.
			WebServiceUtil.flag = -1;
			screen = run("start " + target);
			assertTrue(target + ":" + screen, screen.contains("== ShowActivity"));
		}
	}

	@Test
	public void ignoringANewerVersionKeepsItsDialogAwayForTheRun() {
		String screen = run("grant");
		// The server offers 1.1, so the dialog offers both update and ignore.
		assertTrue(screen, screen.contains("TextView \"发现新版本1.1\""));
		assertTrue(screen, screen.contains("TextView \"忽略此版本\""));
		// After ignoring, a new MainActivity shows no dialog.
		screen = run("tap 忽略此版本", "start MainActivity", "wait 2");
		assertTrue(screen, screen.contains("== MainActivity") && !screen.contains("Dialog"));
	}

	@Test
	public void aForcedUpdateCannotBeIgnoredAndSameOrUnreadableVersionsShowNothing() throws Exception {
		run("grant");
		// Code "2" with upgrade_state "1": there is no ignore button, and back does not close the
		// dialog.
		version("2", "1");
		String screen = run("start MainActivity", "wait 2", "back");
		assertTrue(screen, screen.contains("== Dialog (over MainActivity)") && screen.contains("TextView \"立即更新\""));
		assertFalse(screen, screen.contains("忽略此版本"));
		// An equal code "1", or one that is not a number, shows no dialog.
		for (String code : new String[] { "1", "not a number" }) {
			version(code, "0");
			screen = run("start MainActivity", "wait 2");
			assertTrue(code + ":" + screen, screen.contains("== MainActivity") && !screen.contains("Dialog"));
		}
	}

	@Test
	public void updateNowDownloadsAndInstallsOnlyAPackageOfThisAppAndSigner() throws Exception {
		String screen = run("grant", "tap 立即更新");
		assertTrue(screen, screen.contains("android:message TextView \"正在下载更新\""));
		screen = run("wait 3");
		// With no archive info for the downloaded file, the download ends with a failure toast.
		assertTrue(screen, screen.contains("[toast] 下载新版本失败"));
		// the installed app and the downloaded archive: same package, same signer
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The installed package and the archive under external storage get the same Signature
		// array, so package and signer both match.
		Signature[] signer = { new Signature("0a0b0c") };
		shadowOf(pm).getInternalMutablePackageInfo("com.ixdazo.stEnterprise").signatures = signer;
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.ixdazo.stEnterprise";
		archive.signatures = signer;
		shadowOf(pm).setPackageArchiveInfo(new File(Environment.getExternalStorageDirectory(), "cpos/stEnterprise.apk").getAbsolutePath(), archive);
		run("start MainActivity", "wait 2", "tap 立即更新");
		screen = run("wait 3");
		// The app then hands the archive to another app through a VIEW intent of the
		// package-archive type.
		assertTrue(screen, screen.contains("[intent to another app: Intent { act=android.intent.action.VIEW"));
		assertTrue(screen, screen.contains("typ=application/vnd.android.package-archive"));
	}

	@Test
	public void aFailedDownloadClosesItsDialogWithAToast() {
		run("grant");
		server.stop(); // the network fails
		String screen = run("tap 立即更新", "wait 3");
		// showedToast finds the toast anywhere in the run, and no dialog remains.
		assertTrue(screen, ShadowToast.showedToast("下载新版本失败") && !screen.contains("Dialog"));
	}

	@Test
	public void centreButtonOpensTheRunningChargeItsSettlementOrTheScanner() throws Exception {
		started();
		login("13800000002", "E001", "123456");
		String screen = run("tap ibHome", "wait 2");
		assertTrue(screen, screen.contains("== Charge2Activity"));
		assertTrue(screen, screen.contains("充电桩：P1009"));
		JSONObject charge = null;
		synchronized (server) {
			for (int i = 0; i < server.data().getJSONArray("charges").length(); i++)
				if (server.data().getJSONArray("charges").getJSONObject(i).getString("phone").equals("13800000002"))
					charge = server.data().getJSONArray("charges").getJSONObject(i);
			charge.put("chargeState", JSONObject.NULL).put("quantity", "10.00").put("time", "30"); // no charge state
		}
		// A null chargeState still counts as running.
		screen = run("back", "tap ibHome", "wait 2");
		assertTrue(screen, screen.contains("== Charge2Activity"));
		synchronized (server) {
			charge.put("chargeState", "2");
		}
		screen = run("back", "tap ibHome", "wait 2");
		// A finished charge opens its settlement.
		assertTrue(screen, screen.contains("== ChargeSettlement"));
		synchronized (server) {
			charge.put("payState", "1");
		}
		screen = run("back", "tap ibHome", "wait 2");
		// Once it is paid, the centre button opens the scanner.
		assertTrue(screen, screen.contains("== CaptureActivity"));
	}

	@Test
	public void losingTheConnectionShowsOneNetworkDialogUntilItIsBack() {
		started();
		run("tap main_radiogroup_my", "tap my_login_register_text_view", "back", "tap main_radiogroup_home"); // other screens came and went
		// Going offline twice still shows a single dialog.
		String screen = run("net off", "net off");
		assertTrue(screen, screen.contains("TextView \"网络异常\"") && screen.contains("TextView \"取消\""));
		// Counts distinct dialogs that are still showing.
		long shown = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).distinct().count();
		assertEquals(1, shown);
		screen = run("net on");
		// Back online, the dialog is gone.
		assertFalse(screen, screen.contains("网络异常"));
		screen = run("net off", "tap 设置");
		// Settings opens the Wi-Fi settings intent.
		assertTrue(screen, screen.contains("[intent to another app: Intent { act=android.settings.WIFI_SETTINGS }]"));
	}

	@Test
	public void aClosedScreenShowsNoNetworkDialog() {
		started();
		login("13800000001", "E001", "123456");
		String screen = run("tap main_radiogroup_charge", "wait 2", "type capture_code_edit P1001", "tap capture_ok_button", "wait 1", "back");
		// Back from the pile screen leaves no activity at all.
		assertTrue(screen, screen.contains("no activity"));
		run("net off");
		// Going offline then shows no dialog.
		assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
	}
}
