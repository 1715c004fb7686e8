/*
 * Drives the app through text commands passed to run() on top of HostedApp and checks the screen
 * dump that comes back. It covers the charge tab's routing, the pile scanner, starting a charge,
 * settlement with coupons and credit, and the receipts. Test data lives in server.data(), a JSON
 * tree that the tests read with row() and change with set() or directly, every change made inside
 * synchronized (server). Holding that monitor while run() executes also keeps the app's request
 * waiting, which is how the countdown screen is caught. top() reaches the foreground Activity for
 * checks the dump cannot show, such as intent extras and isDestroyed.
 */
package com.ixdazo.stEnterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixdazo.stEnterprise.charge.CountDownActivity;
import com.ixdazo.stEnterprise.host.HostedApp;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The QR tab, the scanner and the pile, starting a charge, settlement and payment, the receipts */
public class ChargeJobsTest extends HostedApp {
	/**
	 * Phone numbers matched against the phone field of the users and charges rows. U2 has a
	 * running charge at P1009, U3 has a finished unpaid charge billed in yuan, and U1 has a
	 * balance shown in yuan.
	 */
	static final String U1 = "13800000001", U2 = "13800000002", U3 = "13800000003";

	/**
	 * Calls the host's top method by reflection and reads field a of the object it returns.
	 */
	private Activity top() {
		return ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(host, "top"), "a");
	}

	/**
	 * Returns the first object in the array under key whose field, read with optString, equals
	 * value. The object is the one stored in server.data(), not a copy, so set() on it changes the
	 * data the app is answered from. When nothing matches it throws IllegalArgumentException with
	 * the value, so a wrong fixture fails at once instead of yielding null.
	 */
	private JSONObject row(String key, String field, String value) throws Exception {
		synchronized (server) {
			JSONArray a = server.data().getJSONArray(key);
			for (int i = 0; i < a.length(); i++)
				if (a.getJSONObject(i).optString(field).equals(value))
					return a.getJSONObject(i);
		}
		throw new IllegalArgumentException(value);
	}

	/**
	 * kv alternates key and value, and each pair is put as strings: set(o, "time", "30",
	 * "quantity", "10.00") sets two fields. An odd count throws ArrayIndexOutOfBoundsException at
	 * the last key.
	 */
	private void set(JSONObject o, String... kv) throws Exception {
		synchronized (server) {
			for (int i = 0; i < kv.length; i += 2)
				o.put(kv[i], kv[i + 1]);
		}
	}

	/**
	 * Every part must occur in the screen, and the whole screen goes into the failure message.
	 */
	private static void has(String screen, String... parts) {
		for (String p : parts)
			assertTrue(p + " in\n" + screen, screen.contains(p));
	}

	@Test
	public void theQrTabRoutesByTheRunningCharge() throws Exception {
		started();
		login(U2, "E001", "123456");
		has(run("tap main_radiogroup_charge", "wait 2"), "== Charge2Activity", "充电站：望京SOHO充电站", "充电桩：P1009",
				"订单号：CD20261201093000001", "开始时间：20");
		JSONObject user = row("users", "phone", U2), charge = row("charges", "phone", U2);
		set(user, "chargeCount", "2"); // room for another charge
		// With chargeCount 2 the scanner opens despite the running charge, and the HomeActivity
		// extra given to QRCodeActivity reaches CaptureActivity's intent unchanged.
		has(run("start charge.QRCodeActivity HomeActivity=HomeActivity", "wait 2"), "== CaptureActivity");
		assertEquals("HomeActivity", top().getIntent().getStringExtra("HomeActivity"));
		set(user, "chargeCount", "1");
		// Back to a single allowed charge; with chargeState null the charge still counts as
		// running, so Charge2Activity opens.
		synchronized (server) {
			charge.put("chargeState", JSONObject.NULL).put("time", "30").put("quantity", "10.00"); // no charge state
		}
		has(run("start charge.QRCodeActivity", "wait 2"), "== Charge2Activity");
		set(charge, "chargeState", "2"); // finished, unpaid
		// chargeState "2" routes to ChargeSettlement, whose money text is the quantity set above,
		// 10.00.
		has(run("start charge.QRCodeActivity", "wait 2"), "== ChargeSettlement", "money_text_view TextView \"10.00\"");
		set(charge, "payState", "1"); // no running charge
		// With payState "1" as well nothing is running, so the scanner opens, this time carrying
		// the MapActivity extra.
		has(run("start charge.QRCodeActivity HomeActivity=MapActivity", "wait 2"), "== CaptureActivity");
		assertEquals("MapActivity", top().getIntent().getStringExtra("HomeActivity"));
	}

	@Test
	public void theScannerOpensTheEnteredPileAndItsRules() {
		started();
		login(U1, "E001", "123456");
		// An unknown pile code toasts and keeps the scanner open. The known P1001 then opens its
		// pile screen with station, power, current, type and U1's balance.
		has(run("tap main_radiogroup_charge", "wait 2", "type capture_code_edit P9999", "tap capture_ok_button", "wait 1", "toast"),
				"[latest toast] 未找到该电桩", "== CaptureActivity");
		String s = run("type capture_code_edit P1001", "tap capture_ok_button", "wait 1");
		has(s, "== QRCodePileActivity", "code_text_view TextView \"P1001\"", "station_name_text_view TextView \"国贸充电站\"",
				"max_power_text_view TextView \"60Kw\"", "out_current_text_view TextView \"150A\"",
				"pile_type_text_view TextView \"直流\"", "my_consume_text_view TextView \"200.00 元\"");
		has(run("tap charge_charging_rules_text_view"), "== ChargingRulesAction", "elec_value_text_view TextView \"1.00\"",
				"service_value_text_view TextView \"0.80\"");
		has(run("tap charge_charging_rules_back_image_view"), "== QRCodePileActivity");
		// Back from the rules returns to the pile screen, and a second back leaves it.
		assertFalse(run("back").contains("QRCodePileActivity"));
	}

	@Test
	public void aStartedChargeOpensTheChargeScreenAfterTheCountdown() {
		started();
		login(U1, "E001", "123456");
		run("tap main_radiogroup_charge", "wait 2", "type capture_code_edit P1001", "tap capture_ok_button", "wait 1");
		String s;
		synchronized (server) { // the answer waits: the countdown shows meanwhile
			s = run("tap charge_start_iv", "wait 1");
		}
		// The countdown is on screen while the answer is held. Two seconds after the release it
		// gives way to Charge2Activity for P1001, with a new order number starting CD.
		has(s, "== CountDownActivity", "正在开启安全充电中");
		has(run("wait 2"), "== Charge2Activity", "充电站：国贸充电站", "充电桩：P1001", "开始时间：20", "订单号：CD");
		// The countdown instance reached through getObj() must have been destroyed, not merely
		// covered.
		assertTrue(CountDownActivity.getObj().isDestroyed());
	}

	@Test
	public void startingNeedsALoginAndABalanceUnlessTheStationChargesNothing() throws Exception {
		started();
		set(row("users", "phone", U1), "consume", "0.00");
		login(U1, "E001", "123456");
		run("tap main_radiogroup_charge", "wait 2", "type capture_code_edit P1001", "tap capture_ok_button", "wait 1");
		has(run("tap charge_start_iv"), "== Dialog (over QRCodePileActivity)", "剩余金额不足，请联系管理员充值!");
		// Cancel the dialog, then scan P1019, which starts even with the zero balance.
		run("tap 取消", "start CaptureActivity", "type capture_code_edit P1019", "tap capture_ok_button", "wait 1");
		has(run("tap charge_start_iv", "wait 2"), "== Charge2Activity", "充电桩：P1019"); // S08: charge state "0"
		// Back from that charge returns to the P1001 pile screen still kept below it.
		has(run("back"), "== QRCodePileActivity", "\"P1001\"");
		WebServiceUtil.phone = null; // logged out
		// With phone cleared, the start button leads to LoginActivity instead of a start request.
		has(run("tap charge_start_iv", "wait 1"), "== LoginActivity");
		WebServiceUtil.account = null;
		// With account also null, a pile screen started with nothing but a pile code still opens.
		has(run("start charge.QRCodePileActivity pile=entity.Pile{\"pileCode\":\"P1001\"}"), "== QRCodePileActivity", "\"P1001\"");
	}

	@Test
	public void theStartAnswerDecidesAndAFailureClosesTheCountdown() throws Exception {
		started();
		login(U2, "E001", "123456");
		String s = run("start CaptureActivity", "type capture_code_edit P1001", "tap capture_ok_button", "wait 1");
		// U2's balance is shown in 度, not yuan.
		has(s, "my_consume_text_view TextView \"300.00 度\"");
		// A second start while U2 is charging is refused with a toast and opens
		// ChargeInfoActivity.
		has(run("tap charge_start_iv", "wait 2", "toast"), "[latest toast] 您已有正在充电的订单", "== ChargeInfoActivity");
		JSONObject user = row("users", "phone", U2);
		set(user, "chargeCount", "2");
		run("start CaptureActivity", "type capture_code_edit P1005", "tap capture_ok_button", "wait 1");
		synchronized (server) { // the answer waits: back does not close the countdown
			// The countdown text begins at 9, and back while the answer waits leaves the countdown
			// open.
			has(run("tap charge_start_iv", "wait 1", "back"), "== CountDownActivity", "count_down_second_text_view TextView \"9");
		}
		// P1005's answer is a pile-fault toast, and the pile screen returns.
		has(run("wait 2", "toast"), "[latest toast] 电桩故障", "== QRCodePileActivity");
		synchronized (server) { // a failure: the stand-in answers 500
			row("piles", "pileCode", "P1005").remove("state");
			s = run("tap charge_start_iv", "wait 1");
		}
		// The 500 failure first shows in the countdown's error_text_view, and only about four
		// seconds later as a toast with the pile screen back.
		has(run("wait 1"), "== CountDownActivity", "error_text_view TextView \"服务器网络通信发生故障,请联系工作人员(500)\"");
		has(run("wait 4", "toast"), "[latest toast] 服务器网络通信发生故障,请联系工作人员(500)", "== QRCodePileActivity");
		set(user, "token", "expired");
		has(run("tap charge_start_iv", "wait 2", "toast"), "[latest toast] 登录已失效，请重新登录", "== LoginActivity");
	}

	@Test
	public void settlementInYuanWithCouponsAndCreditPaysIntoTheReceipt() throws Exception {
		started();
		login(U3, "E002", "888888");
		String s = run("tap main_radiogroup_charge", "wait 3");
		// df_text_view 21.25 plus fwf_text_view 16.25 gives 37.50 payable, and the credit line
		// offers 8.00 for 800 points.
		has(s, "== ChargeSettlement", "money_text_view TextView \"37.50\"", "unit_text_view TextView \"元\"",
				"df_text_view TextView \"￥21.25\"", "fwf_text_view TextView \"￥16.25\"", "可以使用800积分抵用8.00元", "应付款：37.50元");
		assertFalse(s, s.contains("\"使用积分\" [disabled]"));
		has(run("tap charge_settlement_coupon_linear", "wait 2"), "== ChargeFinishCouponActivity", "#3: ");
		// The first coupon takes off its 10.00: 37.50 - 10.00 = 27.50.
		has(run("item coupon_picker_list 0", "wait 1"), "优惠券(全部抵用券)10.00元", "-￥10.00", "应付款：27.50元");
		// A newly picked coupon replaces the previous one rather than adding to it: 37.50 - 8.00 =
		// 29.50.
		has(run("tap charge_settlement_coupon_linear", "wait 2", "item coupon_picker_list 2", "wait 1"),
				"优惠券(\u7535\u8d39\u62b5\u7528\u5238)8.00元", "应付款：29.50元");
		// This coupon's 20.00 is capped at the fwf amount, so only 16.25 comes off: 37.50 - 16.25
		// = 21.25.
		has(run("tap charge_settlement_coupon_linear", "wait 2", "item coupon_picker_list 1", "wait 1"),
				"优惠券(\u670d\u52a1\u8d39\u62b5\u7528\u5238)20.00元", "yhq_text_view TextView \"-￥16.25\"", "应付款：21.25元");
		// Ticking credit takes 8.00 more: 21.25 - 8.00 = 13.25.
		has(run("tap charge_settlement_jifen_check", "wait 1"), "jf_text_view TextView \"-￥8.00\"", "应付款：13.25元");
		JSONObject order = row("charges", "phone", U3);
		set(order, "payState", "1"); // paid meanwhile: no total, no payment
		// Payment fails with a toast, and the settlement screen stays.
		has(run("tap charge_settlement_pay_button", "wait 2", "toast"), "[latest toast] 支付失败", "== ChargeSettlement");
		set(order, "payState", "0");
		// Unpaid again, payment opens the receipt with 13.25 collected, 48 minutes, 25.00 度 and
		// every deduction repeated.
		s = run("tap charge_settlement_pay_button", "wait 2");
		has(s, "== ChargeFinishActivity", "money_text_view TextView \"13.25\"", "unit_money_text_view TextView \"元\"", "\"0小时48分\"",
				"\"25.00度\"", "df_text_view TextView \"￥21.25\"", "fwf_text_view TextView \"￥16.25\"",
				"yhq_text_view TextView \"￥16.25\"", "jf_text_view TextView \"￥8.00\"", "实收款：13.25元");
		Activity receipt = top();
		// The receipt's new button opens MainActivity with home checked and activityFlag "1", and
		// the receipt is destroyed.
		has(run("tap charge_finish_new_button"), "== MainActivity", "\"首页\" [checked]");
		assertEquals("1", top().getIntent().getStringExtra("activityFlag"));
		assertTrue(receipt.isDestroyed());
	}

	@Test
	public void settlementInDuWithoutCreditPaysIntoTheReceiptAndBackLeavesIt() throws Exception {
		started();
		set(row("charges", "phone", U2), "chargeState", "2", "time", "30", "quantity", "10.00");
		login(U2, "E001", "123456");
		String s = run("tap main_radiogroup_charge", "wait 3");
		// In 度 the fee breakdown shows dashes, credit is disabled and the payable amount equals
		// the quantity.
		has(s, "== ChargeSettlement", "money_text_view TextView \"10.00\"", "unit_text_view TextView \"度\"",
				"df_text_view TextView \"￥----\"", "fwf_text_view TextView \"￥----\"", "\"使用积分\" [disabled]", "应付款：10.00度");
		s = run("tap charge_settlement_pay_button", "wait 2");
		has(s, "== ChargeFinishActivity", "money_text_view TextView \"10.00\"", "unit_money_text_view TextView \"度\"",
				"\"0小时30分\"", "\"10.00度\"", "df_text_view TextView \"￥----\"", "实收款：10.00度");
		Activity receipt = top();
		has(run("back"), "== MainActivity");
		// Back from this receipt gives activityFlag "2", where the receipt's button gives "1".
		assertEquals("2", top().getIntent().getStringExtra("activityFlag"));
		assertTrue(receipt.isDestroyed());
	}

	@Test
	public void theChargeReceiptOfItsOwnReturnsToTheMainScreen() {
		started();
		// A receipt started on its own from a Charge extra. time 125 shows as 2 hours 5 minutes,
		// since 125 = 2 × 60 + 5.
		String receipt = "start charge.ChargeFinishAction charge=entity.Charge{\"quantity\":\"25.00\",\"time\":\"125\",\"cost\":\"45.00\"}";
		has(run(receipt), "== ChargeFinishAction", "quantity_text_view TextView \"25.00\"", "time_text_view TextView \"2小时5分\"",
				"money_text_view TextView \"45.00\"");
		Activity shown = top();
		has(run("tap charge_finish_button"), "== MainActivity");
		assertEquals("1", top().getIntent().getStringExtra("activityFlag"));
		assertTrue(shown.isDestroyed());
		// The same receipt again, this time to check that back gives activityFlag "2".
		run(receipt);
		shown = top();
		has(run("back"), "== MainActivity");
		assertEquals("2", top().getIntent().getStringExtra("activityFlag"));
		assertTrue(shown.isDestroyed());
	}
}
