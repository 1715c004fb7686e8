/*
 * Drives the app with text command lines (tap, type, wait, start, back, grant) and checks the
 * printed screen dumps, toasts, saved preferences and the static session in WebServiceUtil against
 * the server's user records. The login cases cover empty fields, a wrong password and a saved
 * session. Other cases cover the My page entries when logged in and out, and the call permission.
 * The rest cover a login from another device, as seen by the repeat-login check and the map and
 * home account loads, and an expired token. Server data and serviceUrl are changed mid-test to
 * steer replies.
 */
package com.ixdazo.stEnterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.ixdazo.stEnterprise.host.HostedApp;
import com.ixdazo.stEnterprise.util.CommonUtil;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Login, the My page, the repeat-login check and the expired session. */
public class AccountJobsTest extends HostedApp {
	static final String PHONE = "13800000001";

	SharedPreferences prefs() {
		// These are the preferences the login test finds phone, token and enterpriseCode saved in;
		// mode 0 is private.
		return RuntimeEnvironment.getApplication().getSharedPreferences("cpos", 0);
	}

	/** the stand-in's record of a data user */
	JSONObject user(String phone) throws Exception {
		// Searches the users array by phone; an unknown phone fails the test with that phone as
		// the message.
		JSONArray us = server.data().getJSONArray("users");
		for (int i = 0; i < us.length(); i++)
			if (us.getJSONObject(i).getString("phone").equals(phone))
				return us.getJSONObject(i);
		throw new AssertionError(phone);
	}

	/** the latest toast, "(none)" when none */
	String toast() {
		// The greedy leading .* with (?s) makes the capture the rest of the line after the last
		// "[latest toast] " marker; with no marker, the text comes back unchanged.
		return host.exec("toast").replaceAll("(?s).*\\[latest toast\\] ([^\\n]*).*", "$1");
	}

	/** what all the command lines printed */
	String runAll(String... lines) {
		StringBuilder b = new StringBuilder();
		// Concatenated so that one assertion can cover markers printed by different lines.
		for (String l : lines)
			b.append(run(l));
		return b.toString();
	}

	/** the same user logging in on another phone, through the server */
	void loginOnAnotherDevice() throws Exception {
		// State "0" is what the other-device login must return to succeed; the server record then
		// carries "another-phone" as the device.
		assertEquals("0", new CposWebService().loginApp(PHONE, "E001", "123456", "another-phone", "1.0", null).getState());
	}

	@Test
	public void loginActsOnlyWithPhoneAndPasswordAndSavesTheSession() throws Exception {
		started();
		// Without a password, the login tap must neither leave LoginActivity nor toast.
		run("tap main_radiogroup_my", "tap my_login_register_text_view", "type user_id_et " + PHONE, "type user_code_et E001");
		String s = run("tap my_login_btn", "wait 1");
		assertTrue(s, s.contains("== LoginActivity") && toast().equals("(none)"));
		// A second type with no text empties the field, so a field that was filled and then
		// cleared counts as empty.
		run("type user_pwd_et 123456", "type user_pwd_et"); // filled, then emptied again
		s = run("tap my_login_btn", "wait 1");
		assertTrue(s, s.contains("== LoginActivity") && toast().equals("(none)"));

		// A wrong password stays on LoginActivity and shows the credentials error toast.
		s = run("type user_pwd_et 000000", "tap my_login_btn", "wait 1");
		assertTrue(s, s.contains("== LoginActivity"));
		assertEquals("账号、企业编号或密码错误", toast());

		s = run("type user_pwd_et 123456", "tap my_login_btn", "wait 2");
		// A successful login switches to tab 2, where the phone appears.
		assertTrue(s, s.contains("-- tab 2: MyActivity") && s.contains("my_uid_tv TextView \"" + PHONE + "\""));
		// The token issued by the server must match both the saved preference and
		// WebServiceUtil.token.
		String token = user(PHONE).getString("token");
		assertEquals(PHONE, prefs().getString("phone", null));
		assertEquals(token, prefs().getString("token", null));
		assertEquals("E001", prefs().getString("enterpriseCode", null));
		assertEquals(token, WebServiceUtil.token);
		assertEquals("北京智充科技有限公司", WebServiceUtil.account.getEnterpriseName());
	}

	@Test
	public void loginOpensRegisterAndForgottenPasswordAndTakesTheUidExtra() {
		started();
		String s = run("start LoginActivity uid=13800000002");
		assertTrue(s, s.contains("user_id_et EditText \"13800000002\""));
		s = run("tap my_user_register_text_view");
		assertTrue(s, s.contains("== RegisterActivity"));
		s = run("back", "tap my_login_forgotPwd");
		assertTrue(s, s.contains("== ForgetPhoneActivity"));
	}

	@Test
	public void myPageShowsTheAccountAndOpensEachEntry() {
		started();
		String s = login("13800000002", "E001", "123456");
		for (String t : new String[] { "my_uid_tv TextView \"13800000002\"", "my_consume_text_view TextView \"300.00 度\"",
				"my_yuer_text_view TextView \"300.00\"", "my_youhuiquan_text_view TextView \"0\"", "my_jifen_text_view TextView \"0\"",
				"my_enterprise_text_view TextView \"北京智充科技有限公司\"" })
			assertTrue(t + "\n" + s, s.contains(t));
		String[][] entries = { { "my_charge_rec_linear", "ChargeInfoActivity" }, { "my_operation_flow_linear", "FlowActivity" },
				{ "my_uid_liner_layout", "MyInfoActivity" }, { "my_set_linear", "MySetActivity" },
				{ "my_tickling_linear", "MyTickingActivity" }, { "my_yuer_liner_layout", "RechargeActivity" },
				{ "my_youhuiquan_liner_layout", "CouponFragment" }, { "my_jifen_liner_layout", "CreditActivity" },
				{ "my_msg_image_view", "MyMsgActivity" } };
		for (String[] e : entries) {
			s = run("tap " + e[0]);
			assertTrue(e[0] + "\n" + s, s.contains("== " + e[1]));
			run("back");
		}
		s = run("tap my_jifen_liner_layout");
		assertTrue(s, s.contains("积分：0"));
	}

	@Test
	public void anAccountLoadWithoutAnAccountKeepsTheLoginScreenAndTheCreditTileStillOpens() {
		started();
		run("tap main_radiogroup_my", "tap my_login_register_text_view", "type user_id_et " + PHONE, "type user_code_et E001",
				"type user_pwd_et 123456");
		synchronized (server) { // the login waits at the stand-in; the account loads after it get a list, no account
			run("tap my_login_btn", "wait 1");
			// With "getNews?" at the end, the next request becomes .../getNews?loadAccount, so the
			// getNews reply, a list, answers the account load.
			WebServiceUtil.serviceUrl = "http://www.update-server.example/cpos/getNews?";
		}
		String s = runAll("wait 2");
		// The failed account load toasts the network text and stays on LoginActivity, with no
		// error line in the output.
		assertTrue(s, s.contains("[toast] 服务器网络通信发生故障,请联系工作人员") && s.contains("== LoginActivity") && !s.contains("[error"));
		// The credit tile must still open after the failed account load.
		s = runAll("back", "wait 2", "tap my_jifen_liner_layout");
		assertTrue(s, s.contains("== CreditActivity") && !s.contains("[error"));
	}

	@Test
	public void loggedOutMyPageShowsDashesAndSendsEntriesToLogin() {
		started();
		String s = run("tap main_radiogroup_my");
		assertTrue(s, s.contains("my_login_register_text_view TextView \"登录/注册\"") && s.contains("my_yuer_text_view TextView \"--\"")
				&& s.contains("my_jifen_text_view TextView \"--\"") && s.contains("my_youhuiquan_text_view TextView \"--\""));
		for (String e : new String[] { "my_charge_rec_linear", "my_uid_liner_layout", "my_set_linear", "my_tickling_linear",
				"my_yuer_liner_layout", "my_youhuiquan_liner_layout", "my_jifen_liner_layout" }) {
			s = run("tap " + e);
			assertTrue(e + "\n" + s, s.contains("== LoginActivity"));
			run("back");
		}
		// no login check in the code for these two
		assertTrue(run("tap my_operation_flow_linear").contains("== FlowActivity"));
		run("back");
		assertTrue(run("tap my_msg_image_view").contains("== MyMsgActivity"));
	}

	@Test
	public void servicePhoneAsksToCallOnlyWithThePermission() {
		started();
		String s = run("tap main_radiogroup_my", "tap my_telephone_linear");
		// Without CALL_PHONE the tap only toasts; after the grant it opens the confirm dialog, and
		// confirming sends a CALL intent.
		assertTrue(s, toast().equals("无拨打电话权限,可在设置中打开") && !s.contains("== Dialog"));
		s = run("grant android.permission.CALL_PHONE", "tap my_telephone_linear");
		assertTrue(s, s.contains("== Dialog (over MainActivity)") && s.contains("是否拨打") && s.contains("客服电话：400-800-0000"));
		s = run("tap 确认");
		assertTrue(s, s.contains("[intent to another app: Intent { act=android.intent.action.CALL dat=tel:"));
	}

	@Test
	public void repeatLoginCheckKeepsThisDeviceAndTurnsAnotherDeviceToLogin() throws Exception {
		started();
		login(PHONE, "E001", "123456");
		// The login stored this device's id from CommonUtil.getDeviceId on the server.
		assertEquals(CommonUtil.getDeviceId(null), user(PHONE).getString("deviceId"));
		String s = run("start RepeatLoginedAction", "wait 2");
		// On the same device the check shows no dialog and keeps the session.
		assertTrue(s, s.contains("== RepeatLoginedAction") && !s.contains("Dialog"));
		assertEquals(PHONE, WebServiceUtil.phone);
		assertTrue(CommonUtil.isLogin());

		run("back");
		loginOnAnotherDevice();
		s = run("start RepeatLoginedAction", "wait 2");
		// After the other device logs in, the check shows the dialog, logs out, and its button
		// leads to login.
		assertTrue(s, s.contains("== Dialog (over RepeatLoginedAction)") && s.contains("您的账号在另一台设备登录，请重新登录!"));
		assertFalse(CommonUtil.isLogin());
		s = run("tap 确定");
		assertTrue(s, s.contains("== LoginActivity"));
	}

	@Test
	public void mapAndHomeAccountLoadsClearTheSessionAfterAnotherDevicesLogin() throws Exception {
		started();
		login(PHONE, "E001", "123456");
		run("tap main_radiogroup_home", "wait 2"); // the map tab's account load, this device
		assertEquals(PHONE, WebServiceUtil.phone);
		loginOnAnotherDevice();
		// Returning to the home tab runs the account load again, which now sees the other device
		// and clears the phone.
		run("tap main_radiogroup_my", "wait 1", "tap main_radiogroup_home", "wait 2");
		assertNull(WebServiceUtil.phone);
		String s = run("tap main_radiogroup_my");
		assertTrue(s, s.contains("my_login_register_text_view TextView \"登录/注册\""));

		// After logging in again, HomeActivity's own account load must clear the session in the
		// same way.
		run("start LoginActivity", "type user_id_et " + PHONE, "type user_code_et E001", "type user_pwd_et 123456", "tap my_login_btn", "wait 2");
		run("start HomeActivity", "wait 3");
		assertEquals(PHONE, WebServiceUtil.phone);
		loginOnAnotherDevice();
		run("start HomeActivity", "wait 3");
		assertNull(WebServiceUtil.phone);
	}

	@Test
	public void anExpiredSessionLeadsToLoginAndOtherErrorsShowTheirMessage() throws Exception {
		started();
		login(PHONE, "E001", "123456");
		WebServiceUtil.serviceUrl = "http://127.0.0.1:9/cpos/"; // nothing listens there
		String s = runAll("tap main_radiogroup_home", "wait 2");
		// A transport failure toasts and stays on MainActivity without logging out, so the phone
		// stays set.
		assertTrue(s, s.contains("[toast] 服务器网络通信发生故障,请联系工作人员") && s.contains("> wait 2\n== MainActivity") && !s.contains("LoginActivity"));
		assertEquals(PHONE, WebServiceUtil.phone);

		WebServiceUtil.serviceUrl = "http://www.update-server.example/cpos/";
		synchronized (server) {
			// The record's token no longer matches the one this device holds.
			user(PHONE).put("token", "expired");
		}
		s = runAll("tap main_radiogroup_my", "wait 2");
		// The stale token leads to LoginActivity and clears the token both from WebServiceUtil and
		// from the saved preferences.
		assertTrue(s, s.contains("[toast] 登录已失效，请重新登录") && s.contains("> wait 2\n== LoginActivity"));
		assertNull(WebServiceUtil.token);
		assertNull(prefs().getString("token", null));
		// Back on the My page, the logged-out dashes show again.
		s = run("back");
		assertTrue(s, s.contains("my_login_register_text_view TextView \"登录/注册\"") && s.contains("my_yuer_text_view TextView \"--\"")
				&& s.contains("my_consume_text_view TextView \"--\""));
	}
}
