/*
 * Checks the home screen's news paging, banner, popup picture and city prompt, the home menu both
 * logged out and logged in, the paged coupon tabs, and the invitation screen's QR code and share
 * popup. Screens are compared as the text dumps returned by run(). Pictures are checked on
 * screenshots from shot(): a banner by one pixel's colour, the QR code by decoding the whole shot
 * and finding the bounds of its dark modules. Many tests set WebServiceUtil's static fields or
 * edit server.data() before a screen loads, so what that screen fetches or falls back to is fixed
 * in advance.
 */
package com.ixdazo.stEnterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixdazo.stEnterprise.host.HostedApp;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HomeCouponInvitationTest extends HostedApp {
	/**
	 * The text that the QR code must decode to and that the shared intent must contain.
	 */
	static final String INVITE = "http://www.update-server.example/cpos/invite?fromUser=13800000001";

	/**
	 * Has run() save the screen as a PNG under target, named after the test class, then decodes
	 * that file. Every call overwrites the same file.
	 */
	Bitmap shot() {
		File f = new File("target/" + getClass().getSimpleName() + ".png").getAbsoluteFile();
		run("shot " + f);
		return BitmapFactory.decodeFile(f.getPath());
	}

	/** the banner shows one of these pictures (their colours) */
	void bannerIsOneOf(List<Integer> colours) {
		// Samples one screen point. OR-ing in 0xff000000 forces full alpha, so the value can equal
		// the opaque colours in the list.
		int c = shot().getPixel(360, 270) | 0xff000000;
		assertTrue(Integer.toHexString(c) + " not in " + colours, colours.contains(c));
	}

	void user1() {
		started();
		login("13800000001", "E001", "123456");
	}

	/**
	 * Starts a new HomeActivity and waits two seconds for its loads before returning the dump.
	 */
	String home() {
		return run("start HomeActivity", "wait 2");
	}

	@Test
	public void homeShowsTheDataBannerPagesTheNewsAndTheAdboardUntilClosedToday() {
		started();
		String screen = home();
		// The first visit shows the adboard picture in a dialog over HomeActivity.
		assertTrue(screen, screen.contains("== Dialog (over HomeActivity)\n  home_dialog_image ImageView"));
		screen = run("tap home_dialog_close_image");
		assertTrue(screen, screen.contains("== HomeActivity\n  home_city_textview TextView \"北京\""));
		// The first news page ends at #9, ten rows, followed by a load-more footer.
		assertTrue(screen, screen.contains("#9: 充电桩扫码操作指南 | 2026-08-28 10:00:00\n      footer: 点击加载更多新闻"));
		List<Integer> stand = new ArrayList<>();
		for (int i = 1; i <= 3; i++) // the stand-in's solid picture colours
			stand.add(0xff000000 | java.awt.Color.HSBtoRGB((("banner" + i + "_720x300").hashCode() & 0xff) / 255f, 0.5f, 0.9f));
		bannerIsOneOf(stand);
		// Loading more adds rows up to #13, and the footer switches to the end text.
		screen = run("tap 点击加载更多新闻", "wait 2");
		assertTrue(screen, screen.contains("#13: 首都机场充电站建设进展 | 2026-07-19 10:00:00\n      footer:     没有更多新闻"));
		// Item 14 lies past the last row, so no #14 appears.
		assertFalse(run("item home_fragment_news_listview 14", "wait 2").contains("#14:"));
		run("back");
		// A fresh home after back shows no dialog, since it was closed, and still lists #13.
		screen = home();
		assertTrue(screen, screen.contains("== HomeActivity\n") && !screen.contains("Dialog") && screen.contains("#13:") && screen.contains("footer:   没有更多新闻"));
	}

	@Test
	public void withoutDataTheBuiltInBannersAndAShortNewsPageEndTheList() {
		started();
		// With no banners, no adboard and four news rows, the list ends at #3 with the end footer
		// and the banner falls back to the app's own drawables.
		WebServiceUtil.bannersList = null;
		WebServiceUtil.newsList = new ArrayList<>(WebServiceUtil.newsList.subList(0, 4));
		WebServiceUtil.adboard = null;
		String screen = home();
		assertTrue(screen, screen.contains("#3: 积分抵扣功能上线 | 2026-10-28 10:00:00\n      footer:   没有更多新闻"));
		List<Integer> builtIn = new ArrayList<>();
		// Each expected colour is read from a built-in drawable at pixel (5, 5) and made opaque
		// the same way as the sample.
		for (int id : new int[] { R.drawable.banner_1, R.drawable.banner_2, R.drawable.banner_3 })
			builtIn.add(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id).getPixel(5, 5) | 0xff000000);
		bannerIsOneOf(builtIn);
		screen = run("tap 没有更多新闻", "wait 1");
		// Tapping the end footer loads nothing further.
		assertFalse(screen, screen.contains("#4:"));
	}

	@Test
	public void theAdboardPictureOpensItsLinkAndOutsideItsTimesNoPopupShows() {
		started();
		home();
		String screen = run("tap home_dialog_image");
		// The popup picture opens WebActivity showing the adboard's title.
		assertTrue(screen, screen.contains("== WebActivity") && screen.contains("\"年终充电优惠活动\""));
		WebServiceUtil.adboard.setId(2); // another adboard, not yet closed
		// With the end time in the past, no popup shows.
		WebServiceUtil.adboard.setEndTime("2020-12-31 23:59:59");
		assertFalse(home().contains("Dialog"));
		// A window lying wholly in the future shows no popup either.
		WebServiceUtil.adboard.setStartTime("2099-01-01 00:00:00");
		WebServiceUtil.adboard.setEndTime("2099-12-31 23:59:59");
		assertFalse(home().contains("Dialog"));
		// A window that has started and not yet ended brings the popup back.
		WebServiceUtil.adboard.setStartTime("2020-01-01 00:00:00");
		assertTrue(home().contains("home_dialog_image"));
	}

	@Test
	public void aLocatedCityElsewhereAsksOnceAndThePickerSetsTheCity() {
		started();
		// host.position reports a city other than the current one, so home asks whether to switch.
		host.position(31.23, 121.47, "上海市");
		String screen = home();
		assertTrue(screen, screen.contains("定位:[上海]是否切换"));
		// Switching, then closing the popup, shows the new city and saves it under "city" in the
		// cpos preferences.
		screen = run("tap 切换", "tap home_dialog_close_image");
		assertTrue(screen, screen.contains("home_city_textview TextView \"上海\""));
		assertEquals("上海", RuntimeEnvironment.getApplication().getSharedPreferences("cpos", Context.MODE_PRIVATE).getString("city", null));
		// A second, different located city is not asked about.
		host.position(23.13, 113.26, "广州市");
		screen = home();
		assertFalse(screen, screen.contains("是否切换"));
		screen = run("tap home_city_textview");
		assertTrue(screen, screen.contains("== CityAcivity"));
		// Row 2 of the city list returns to home with that city shown.
		screen = run("item city_list 2");
		assertTrue(screen, screen.contains("== HomeActivity\n  home_city_textview TextView \"广州\""));
	}

	@Test
	public void loggedOutTheMenuOpensMapAndSearchAndAsksForLoginOrAPosition() {
		started();
		home();
		run("tap home_dialog_close_image");
		// Each pair is a menu view and the screen that tapping it must open while logged out; the
		// last three lead to LoginActivity.
		String[][] taps = { { "home_map_linear", "MapActivity" }, { "home_station_search_linear", "HomeSearchActivity" },
				{ "home_navigation_linear", "NavigationActivity" }, { "home_collection_linear", "LoginActivity" },
				{ "home_recharge_rec_linear", "LoginActivity" }, { "home_msg_image_view", "LoginActivity" } };
		for (String[] t : taps) {
			String screen = run("tap " + t[0]);
			assertTrue(t[0] + screen, screen.contains("== " + t[1] + "\n"));
			// Back returns to home before the next tap.
			run("back");
		}
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
			shadowOf(lm).setLastKnownLocation(p, null);
		WebServiceUtil.lat = WebServiceUtil.lng = 0; // no fix since the launch either
		home();
		String screen = run("tap home_dialog_close_image", "tap home_navigation_linear");
		assertTrue(screen, screen.contains("[toast] 定位失败，请检查网络或是否允许定位\n== HomeActivity"));
	}

	@Test
	public void loggedInTheMenuOpensFavouritesRechargeMessagesAndTheChargeNoticeItsScreen() throws Exception {
		started();
		login("13800000002", "E001", "123456");
		home();
		String screen = run("tap home_dialog_close_image");
		// U2's running charge appears in the notice text.
		assertTrue(screen, screen.contains("home_notice_text_view AutoScrollTextView \"您当前已充电0小时"));
		String[][] taps = { { "home_collection_linear", "MyCollectActivity" }, { "home_recharge_rec_linear", "RechargeTypeActivity" },
				{ "home_msg_image_view", "MyMsgActivity" }, { "home_notice_text_view", "Charge2Activity" } };
		for (String[] t : taps) {
			screen = run("tap " + t[0]);
			assertTrue(t[0] + screen, screen.contains("== " + t[1] + "\n"));
			// The charge screen is last and is not left, so the order-number check below reads it.
			if (!t[1].startsWith("Charge"))
				run("back");
		}
		assertTrue(screen, screen.contains("订单号：CD20261201093000001"));
		synchronized (server) { // the charge ended, not yet paid
			JSONObject c = server.data().getJSONArray("charges").getJSONObject(0);
			c.put("chargeState", "2").put("time", "40").put("quantity", "40.00");
		}
		// After back, the same notice now leads to settlement.
		screen = run("back", "wait 2", "tap home_notice_text_view", "wait 2");
		assertTrue(screen, screen.contains("== ChargeSettlement"));
	}

	@Test
	public void couponTabsListTheirStateTenAPageAsScrolledWithEachRowsTexts() {
		// the adapter's own escaped texts: names by couponScope, lines by userScope, use rule "0", footers
		String name0 = "\u5145\u7535\u62b5\u7528\u5238", name1 = "\u670d\u52a1\u8d39\u62b5\u7528\u5238", name2 = "\u7535\u8d39\u62b5\u7528\u5238";
		String text = " | \u5145\u7535\u652f\u4ed8\u65f6\u62b5\u7528\\n", scope0 = text + "\u5168\u90e8\u6869\u7fa4\u53ef\u7528",
				scope1 = text + "\u81ea\u8fd0\u8425\u6869\u7fa4\u53ef\u7528", scope2 = text + "\u4ee3\u8fd0\u8425\u6869\u7fa4\u53ef\u7528";
		String rule0 = "\u65e0\u4f7f\u7528\u9650\u5236", end = "\n      footer: \u6ca1\u6709\u66f4\u591a\u6570\u636e";
		user1();
		String screen = run("tap my_youhuiquan_liner_layout", "wait 2");
		// Row texts are joined with " | "; #0 ends with its start~end period.
		assertTrue(screen, screen.contains("#0: ￥ | 5.00 | " + rule0 + " | " + name0 + scope0 + " | 2026-01-01~2030-12-31"));
		assertTrue(screen, screen.contains("#2: ￥ | 4.00 | " + rule0 + " | " + name2 + scope1 + " |"));
		assertTrue(screen, screen.contains("#3: ￥ | 10.00 | " + rule(50) + " | " + name0 + scope2 + " |"));
		// The first page holds ten rows, #0 to #9, and its footer shows loading.
		assertTrue(screen, screen.contains("#9: ￥ | 15.00 | " + rule(80) + " | " + name0 + " |") && screen.contains("footer: \u52a0\u8f7d\u4e2d..."));
		Bitmap s = shot(); // the selected tab (of three in a row, 240 px each) in tabhost_select's colour
		// The first tab is selected: its pixel differs while the other two tabs match each other.
		assertTrue(s.getPixel(10, 180) != s.getPixel(250, 180) && s.getPixel(250, 180) == s.getPixel(490, 180));
		// Scrolls at most four times, stopping as soon as the end footer shows.
		for (int i = 0; i < 4 && !screen.contains(end); i++)
			screen = run("scroll coupon_now_list_view", "wait 2");
		// Twelve rows in all; the last, #11, is followed by the end footer.
		assertTrue(screen, screen.contains("#11: ￥ | 12.00 | " + rule(60) + " | " + name2 + scope2 + " | 2026-01-01~2030-12-31" + end));
		screen = run("scroll coupon_now_list_view", "wait 2");
		// A further scroll adds no #12.
		assertFalse(screen, screen.contains("#12:"));
		screen = run("tap LinearLayout#2", "wait 2");
		// The second tab lists its own rows and ends at #1.
		assertTrue(screen, screen.contains("#1: ￥ | 3.00 | " + rule0 + " | " + name2 + scope0 + " | 2026-01-01~2030-12-31" + end));
		s = shot();
		// Now the middle pixel is the odd one out, marking the second tab as selected.
		assertTrue(s.getPixel(250, 180) != s.getPixel(10, 180) && s.getPixel(10, 180) == s.getPixel(490, 180));
		screen = run("tap LinearLayout#3", "wait 2");
		// The third tab holds a single row.
		assertTrue(screen, screen.contains("#0: ￥ | 5.00 | " + rule0 + " | " + name1 + scope0 + " | 2026-01-01~2026-06-30" + end));
	}

	@Test
	public void aCouponPageComingAfterItsListWasMadeAnewOrLeftAddsNothing() {
		user1();
		synchronized (server) { // the first page waits at the stand-in while the tab is left and shown again
			run("tap my_youhuiquan_liner_layout", "tap LinearLayout#2", "tap LinearLayout#1");
		}
		String screen = run("wait 2");
		// After the release only one page of ten shows, so the page that arrived late was not
		// added a second time.
		assertTrue(screen, screen.contains("#9:") && !screen.contains("#10:"));
		synchronized (server) { // and while the screen is left
			run("tap LinearLayout#2", "back");
		}
		screen = run("wait 2");
		// A page arriving after the screen has gone logs no error.
		assertFalse(screen, screen.contains("[error"));
	}

	@Test
	public void aShortEndTimeIsShownWhole() throws Exception {
		run(); // the stand-in, started with the app
		synchronized (server) { // a used coupon's (the stand-in reads the time of unused ones only)
			// Coupon 12 gets an end time written in a shorter form than the others.
			server.data().getJSONArray("coupons").getJSONObject(12).put("endTime", "2031-1-1");
		}
		user1();
		String screen = run("tap my_youhuiquan_liner_layout", "wait 2", "tap LinearLayout#2", "wait 2");
		// The second tab shows that end time exactly as stored, not cut to a fixed length.
		assertTrue(screen, screen.contains(" | 2026-01-01~2031-1-1\n"));
	}

	/** the adapter's text for use rule n */
	static String rule(int n) {
		// Puts n between the two fixed parts of the adapter's rule text; rule(50) matches row #3.
		return "\u6ee1" + n + "\u5143\u53ef\u7528";
	}

	/** the screen shows INVITE's QR code, its dark modules in the square (x, y, side) of the picture shown at (90, 120) */
	static void qrAt(Bitmap s, double scale, int x, int y, int side) throws Exception {
		int w = s.getWidth(), h = s.getHeight();
		// box holds min x, min y, max x and max y of the dark pixels found.
		int[] px = new int[w * h], box = { w, h, 0, 0 };
		s.getPixels(px, 0, w, 0, 0, w, h);
		// The whole shot must decode as a QR code carrying INVITE.
		assertEquals(INVITE, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());
		// Maps the picture square to screen coordinates: scale 0.45 with (300, 700, 600) gives
		// left 225, top 435, right 495, bottom 705.
		double l = 90 + x * scale, t = 120 + y * scale, r = l + side * scale, b = t + side * scale;
		// Scans the square plus a 20 px margin on each side, so stray dark pixels just outside it
		// widen the box and fail the check.
		for (int j = (int) t - 20; j < b + 20; j++)
			for (int i = (int) l - 20; i < r + 20; i++)
				if ((px[j * w + i] & 0xff) < 60 && (px[j * w + i] >> 8 & 0xff) < 60) {
					// Grows the box to take in the dark pixel. Starting at {w, h, 0, 0} means a
					// shot with no dark pixel fails the check below.
					box = new int[] { Math.min(box[0], i), Math.min(box[1], j), Math.max(box[2], i), Math.max(box[3], j) };
				}
		// Each edge of the box must lie inside the square and within 25 px of the matching side.
		assertTrue(java.util.Arrays.toString(box), box[0] >= l && box[0] < l + 25 && box[1] >= t && box[1] < t + 25
				&& box[2] <= r && box[2] > r - 25 && box[3] <= b && box[3] > b - 25);
	}

	@Test
	public void theInvitationQrCodeIsDrawnOnTheServersPictureAndTheSharePopupNeedsWeChat() throws Exception {
		user1();
		run("start my.InvitationActivity", "wait 3");
		qrAt(shot(), 540 / 1200.0, 300, 700, 600);
		String screen = run("tap my_invitation_show_button");
		// The share popup opens over a dimmed InvitationActivity.
		assertTrue(screen, screen.contains("== Popup (over InvitationActivity)") && screen.contains("(under the popup) [window alpha 0.5]"));
		// Without the share app installed, each share icon only toasts and the popup stays.
		for (String target : new String[] { "my_invitation_popup_hy_image", "my_invitation_popup_pyq_image" }) {
			screen = run("tap " + target);
			assertTrue(screen, screen.startsWith("> tap " + target + "\n[toast] 手机上微信版本不支持分享到朋友圈！\n== Popup"));
		}
		screen = run("tap 取消");
		// Cancel closes the popup and leaves the invitation screen.
		assertTrue(screen, screen.contains("== InvitationActivity\n"));
	}

	@Test
	public void withoutAnInvitationTheSharePopupDoesNotOpen() {
		user1();
		WebServiceUtil.serviceUrl = "http://127.0.0.1:9/cpos/"; // nothing listens there: no invitation to share
		String screen = run("start my.InvitationActivity", "wait 2", "tap my_invitation_show_button");
		// With no invitation loaded, the share button opens nothing.
		assertFalse(screen, screen.contains("Popup"));
	}

	@Test
	public void withoutAServerPictureTheBuiltInOneAndWithWeChatTheLinkGoesToIt() throws Exception {
		run(); // the stand-in, started with the app
		synchronized (server) {
			server.data().getJSONObject("invitation").remove("imgSrcApp");
		}
		user1();
		run("start my.InvitationActivity", "wait 3");
		// Without imgSrcApp the built-in picture is used. Scale 540/1600 = 0.3375 puts the code at
		// left 90 + 664 × 0.3375 ≈ 314.1, top ≈ 442.7, side ≈ 295.0.
		qrAt(shot(), 540 / 1600.0, 664, 956, 874);
		PackageInfo wx = new PackageInfo(); // the host's part: WeChat installed on the device
		wx.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
		run("tap my_invitation_show_image");
		String screen = run("tap my_invitation_popup_hy_image");
		// Each icon now sends a text/plain SEND intent carrying INVITE, to a different component
		// of the installed package.
		assertTrue(screen, screen.contains("[intent to another app: Intent { act=android.intent.action.SEND typ=text/plain")
				&& screen.contains("cmp=com.tencent.mm/.ui.tools.ShareImgUI") && screen.contains(INVITE));
		screen = run("tap my_invitation_popup_pyq_image");
		assertTrue(screen, screen.contains("cmp=com.tencent.mm/.ui.tools.ShareToTimeLineUI") && screen.contains(INVITE));
		screen = run("back");
		// Back closes the popup and returns to the invitation screen.
		assertTrue(screen, screen.contains("== InvitationActivity\n"));
	}

	@Test
	public void theShareIconsLoadNoPictureOnTheUiThreadAndAPictureThatFailsBuildsNoImage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// loads[0] counts downloads made off the main looper, loads[1] those made on it.
		int[] loads = { 0, 0 }; // off and on the UI thread
		user1();
		ImageLoader.getInstance().destroy(); // the app's image loader, its downloads counted
		// Re-initialises the loader with a downloader that counts each stream it opens, then hands
		// off to the default one.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).imageDownloader(new BaseImageDownloader(app) {
			@Override
			public InputStream getStream(String uri, Object extra) throws IOException {
				loads[Looper.getMainLooper().isCurrentThread() ? 1 : 0]++;
				return super.getStream(uri, extra);
			}
		}).build());
		run("start my.InvitationActivity", "wait 3");
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wx);
		run("tap my_invitation_show_button", "tap my_invitation_popup_hy_image", "tap my_invitation_popup_pyq_image");
		// At least one download took place, and none of them ran on the UI thread.
		assertTrue(loads[0] + " " + loads[1], loads[0] > 0 && loads[1] == 0);
		synchronized (server) {
			// A picture path the server cannot serve.
			server.data().getJSONObject("invitation").put("imgSrcApp", "img/missing");
		}
		// The two dumps are joined so that an error logged during either one is caught.
		String screen = run("back", "back", "start my.InvitationActivity") + run("wait 3");
		assertFalse(screen, screen.contains("[error"));
		ImageLoader.getInstance().destroy(); // the next start inits its own
	}

	@Test
	public void badInvitationCoordinatesSayTheParametersAreWrong() throws Exception {
		run(); // the stand-in, started with the app
		synchronized (server) {
			// A coordinate that is not a number makes the screen toast instead of drawing the
			// code.
			server.data().getJSONObject("invitation").put("x1", "左");
		}
		user1();
		assertTrue(run("start my.InvitationActivity", "wait 2", "toast").contains("[latest toast] 参数有误！"));
	}
}
