/*
 * Drives the app's station screens through the Launcher host and checks the printed screen text:
 * map markers and their popup, the running-charge notice, the paged station search with its
 * filters, the station picker, and the details screen with its photo tab. The first run or started
 * call boots the app against a fresh CposStubServer. Tests edit the server's data while holding
 * its monitor. When they run commands inside that lock, the tests' own comments rely on the
 * server's answers waiting until the lock is released.
 */
package com.ixdazo.stEnterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.ixdazo.stEnterprise.host.HostedApp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

/** The station map, the station search and picker, the station details. */
public class StationJobsTest extends HostedApp {

	/**
	 * Checks each part in turn and fails at the first absent one; the message carries the whole
	 * screen, so a failure shows what was printed instead.
	 */
	static void has(String screen, String... parts) {
		for (String p : parts)
			assertTrue(p + " in\n" + screen, screen.contains(p));
	}

	/**
	 * Mirror of has: fails at the first part that does appear.
	 */
	static void hasNot(String screen, String... parts) {
		for (String p : parts)
			assertFalse(p + " in\n" + screen, screen.contains(p));
	}

	@Test
	public void mapMarkersOpenTheStationPopupWithItsActions() {
		started();
		// ImageView#n are the names show gives to clickable views with neither id nor text,
		// numbered in print order, so these indexes follow the marker layout.
		String s = run("wait 2");
		// loaded around the first fix (Beijing), blue for isPrivate "1", grey for "0" and "2"
		has(s, "ImageView#0 ImageView {home_map_point_blue}", "ImageView#10 ImageView {home_map_point_gray}",
				"ImageView#11 ImageView {home_map_point_gray}");
		hasNot(s, "map_notice_layout");
		has(run("tap ImageView#11"), "== Popup", "\"首都机场T3充电站\"", "map_station_distance_text_view TextView \"23.2km\"",
				"map_k_text_view TextView \"空闲0/1\"", "map_m_text_view TextView \"空闲0/1\"", "map_sf_text_view TextView \"收费\"",
				"map_kf_text_view TextView \"建设中\"", "\"顺义区首都机场T3航站楼\"");
		// Back dismisses the popup first; while it shows, find searches only the popup's window,
		// so the next marker could not be found.
		run("back");
		has(run("tap ImageView#10"), "\"企业总部内部充电站\"", "map_sf_text_view TextView \"免费\"", "map_kf_text_view TextView \"内部开放\"");
		run("back");
		has(run("tap ImageView#0", "wait 1"), "\"国贸充电站\"", "map_kf_text_view TextView \"对外开放\"", "\"4.9km\"");
		has(run("tap map_reserve_button"), "[toast] 敬请期待！");
		// With no Baidu Maps package installed, the app only toasts.
		has(run("tap map_navigation_button"), "[toast] 您尚未安装百度地图app或app版本过低");
		// Installing a package under that name through the package manager shadow lets the same
		// tap send an intent; the host prints it because it names no activity of the app.
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
		// The origin is the position boot sets, 39.915,116.404.
		has(run("tap map_navigation_button"), "[intent to another app:", "pkg=com.baidu.BaiduMap",
				"baidumap://map/direction?origin=latlng:39.915,116.404|name:我的位置&destination=latlng:39.9087,116.4605|");
		has(run("tap map_station_name_text_view"), "== StationDetailsActivity", "\"国贸充电站\"");
		// not logged in: the favourite button's add asks the server without a session, which sends to the login
		run("back", "tap map_station_favorite_image_button", "wait 1");
		has(run("toast"), "[latest toast] 登录已失效，请重新登录", "== LoginActivity");
	}

	@Test
	public void aStationWithoutFlagsOpensItsPopupAndItsFavouriteTapsBeforeTheStatus() throws Exception {
		// With no lines, run only boots the app and the server, so the station record can be
		// edited before started and the wait let the map load it.
		run();
		synchronized (server) {
			JSONObject st = server.data().getJSONArray("stations").getJSONObject(0);
			st.remove("isPrivate");
			st.remove("isCharge");
		}
		started();
		run("wait 2");
		String s;
		// The popup and the favourite tap must work before the favourite status arrives; no error
		// line may be printed.
		synchronized (server) { // the favourite status not yet answered
			s = run("tap ImageView#0", "tap map_station_favorite_image_button");
		}
		has(s, "== Popup", "\"国贸充电站\"", "map_sf_text_view TextView \"免费\"");
		hasNot(s, "[error");
		has(run("wait 1", "toast"), "[latest toast] 登录已失效，请重新登录", "== LoginActivity");
	}

	@Test
	public void theFavouriteButtonFollowsTheServerAndAddsOrRemoves() throws Exception {
		started();
		// This user starts with S01 as a favourite, so the first tap removes it and the second
		// adds it back; favourites counts the server's list after each tap.
		login("13800000001", "E001", "123456"); // S01 is a favourite
		run("tap main_radiogroup_home", "wait 2");
		has(run("tap ImageView#0", "wait 1"), "\"国贸充电站\"");
		has(run("tap map_station_favorite_image_button", "wait 1", "toast"), "[latest toast] 取消收藏");
		assertEquals(0, favourites());
		has(run("tap map_station_favorite_image_button", "wait 1", "toast"), "[latest toast] 收藏成功");
		assertEquals(1, favourites());
		has(run("back", "tap ImageView#1", "wait 1"), "\"天安门东充电站\"");
		run("tap map_station_favorite_image_button", "wait 1");
		assertEquals(2, favourites());
	}

	int favourites() throws Exception {
		// Reading under the lock keeps the count from racing the server thread that writes the
		// list.
		synchronized (server) {
			return server.data().getJSONArray("favorites").length();
		}
	}

	@Test
	public void theRunningChargeNoticeOpensTheChargeOrTheSettlement() throws Exception {
		started();
		login("13800000002", "E001", "123456"); // a running charge, paid in 度
		String s = run("tap main_radiogroup_home", "wait 2");
		// Checked in parts, so the amount itself is left open.
		has(s, "map_notice_text_view AutoScrollTextView \"您当前已充电0小时3", "分 消费额度：", "度\"");
		has(run("tap map_notice_text_view"), "== Charge2Activity", "CD20261201093000001");
		// Users index 1 and charges index 0 are edited under the lock; the map reads them again
		// after back and the wait.
		synchronized (server) { // the charge ends unpaid, the user now pays in 元
			JSONObject data = server.data();
			data.getJSONArray("users").getJSONObject(1).put("showState", "0");
			data.getJSONArray("charges").getJSONObject(0).put("chargeState", "2").put("time", "48").put("quantity", "25.00");
		}
		s = run("back", "wait 2");
		has(s, "\"您当前已充电0小时48分 消费额度：", "元\"");
		has(run("tap map_notice_text_view", "wait 1"), "== ChargeSettlement");
		synchronized (server) { // paid elsewhere: no charge left
			server.data().getJSONArray("charges").getJSONObject(0).put("payState", "1");
		}
		// Once payState is "1", the whole notice layout is gone from the printed screen.
		hasNot(run("back", "wait 2"), "map_notice_layout");
	}

	@Test
	public void searchLoadsPagesRefreshesAndOpensAStation() {
		started();
		String s = run("wait 2", "tap map_search_edit_text", "wait 2");
		// The first page holds ten rows, #0 to #9.
		has(s, "== HomeSearchActivity", "#0: 天安门东充电站 | 0.8km", "#9: 亦庄充电站");
		hasNot(s, "#10:");
		// the first page was full: the next one comes; the second was not: no more is asked
		has(run("drag map_search_rec_listview -1000", "wait 2"), "#11: 首都机场T3充电站");
		hasNot(run("tap 查看更多", "wait 2"), "#12:");
		// Two downward drags pull the list at its top; the refresh lists the first page alone, so
		// #10 disappears.
		s = run("drag map_search_rec_listview 800", "wait 1", "drag map_search_rec_listview 800", "wait 2");
		has(s, "#9: 亦庄充电站");
		hasNot(s, "#10:");
		s = run("tap map_search_button", "type search_addr_edit_text 万达", "tap search_addr_button", "wait 2");
		has(s, "map_search_edit_text2 EditText \"万达\"", "#0: 石景山万达充电站", "#1: 通州万达充电站");
		hasNot(s, "#2:");
		// Item 1 is the second row; the host clicks the row itself if the adapter gave it a
		// listener, otherwise the list's item click.
		has(run("item map_search_rec_listview 1"), "== StationDetailsActivity", "\"通州万达充电站\"", "\"10:00-22:00营业\"");
	}

	@Test
	public void aRefreshWhileTheNextPageLoadsListsOnlyItsOwnRows() {
		started();
		run("wait 2", "tap map_search_edit_text", "wait 2");
		String s;
		// The next-page request stays unanswered while the pulls and the slow scroll happen, so
		// both requests are pending at once.
		synchronized (server) { // the next page still coming when the list is pulled down
			s = run("drag map_search_rec_listview -1000", "drag map_search_rec_listview 800", "drag map_search_rec_listview 800",
					"scroll map_search_rec_listview");
		}
		// No rows may show while both requests wait.
		hasNot(s, "[error", "#0:");
		s = run("wait 2");
		// After the wait, only the refreshed first page is listed.
		has(s, "#9: 亦庄充电站");
		hasNot(s, "#10:");
	}

	@Test
	public void searchFiltersMapToTheirCodesAndUncheckWhenTappedAgain() {
		started();
		run("wait 2", "tap map_search_edit_text", "wait 2", "tap map_search_sx_text_view");
		has(run("tap map_search_kc_radio"), "map_search_kc_radio RadioButton \"快充\" [checked]");
		// Tapping a checked filter radio again unchecks it.
		hasNot(run("tap map_search_kc_radio"), "[checked]");
		has(run("tap map_search_kc_radio"), "\"快充\" [checked]");
		// 快充 "1", 免费停车 "0", 故障 "2"
		assertEquals("天安门东充电站,亦庄充电站", names(run("tap map_search_mf_radio", "tap map_search_gz_radio", "tap 确定", "wait 2")));
		// 慢充 "0", 收费停车 "1", 24小时 "0", 充电中 "3"
		run("tap map_search_sx_text_view", "tap map_search_mc_radio", "tap map_search_sf_radio", "tap map_search_24_radio",
				"tap map_search_cdz_radio");
		assertEquals("国贸充电站", names(run("tap 确定", "wait 2")));
		// 清除, then 免费停车 "0" with 离网 "4"
		hasNot(run("tap map_search_sx_text_view", "tap 清除"), "[checked]");
		assertEquals("石景山万达充电站,亦庄充电站", names(run("tap map_search_mf_radio", "tap map_search_lw_radio", "tap 确定", "wait 2")));
		// 快充 "1", 收费停车 "1", 空闲 "0"
		run("tap map_search_sx_text_view", "tap 清除", "tap map_search_kc_radio", "tap map_search_sf_radio", "tap map_search_kx_radio");
		assertEquals("西单充电站,国贸充电站,通州万达充电站", names(run("tap 确定", "wait 2")));
	}

	/** the station names of the list rows on a screen */
	static String names(String screen) {
		StringBuilder b = new StringBuilder();
		for (String line : screen.split("\n"))
			if (line.trim().matches("#\\d+: .*"))
				b.append(b.length() > 0 ? "," : "").append(line.trim().replaceAll("#\\d+: ([^ |]*).*", "$1"));
		return b.toString();
	}

	@Test
	public void thePickerListsStationsForTheTypedTextAndATapClosesIt() {
		started();
		String s = run("start map.SearchActivity", "type map_search_edit_text2 万达", "tap map_search_button", "wait 2");
		has(s, "== SearchActivity", "#0: 石景山万达充电站 | 距离15.5km", "#1: 通州万达充电站 | 距离21.6km");
		s = run("item map_search_rec_listview 1");
		// Tapping a row finishes the picker, so MainActivity is back on top of the host's stack.
		hasNot(s, "== SearchActivity");
		has(s, "== MainActivity");
	}

	@Test
	public void detailsShowTheStationItsTwoTabsPhotosAndPrice() throws Exception {
		started();
		String s = run("wait 2", "tap ImageView#0", "wait 1", "tap map_station_name_text_view", "wait 2");
		has(s, "== StationDetailsActivity", "map_station_details_name_text_view TextView \"国贸充电站\"",
				"map_station_details_address_text_view TextView \"朝阳区建国门外大街1号\"", "map_station_details_jl_text_view TextView \"4.9km\"",
				"pile_k_text_view TextView \"空闲1/2\"", "pile_m_text_view TextView \"空闲1/1\"", "time_text_view TextView \"24小时营业\"",
				"zfy_text_view TextView \" 单价 ：1.80/度\"", "tcf_text_view TextView \"5元/小时\"", "details_sf_text_view TextView \"收费\"",
				"details_kf_text_view TextView \"对外开放\"");
		// The photo grid only appears after the 实景 tab is chosen.
		hasNot(s, "map_station_details_grid_view");
		s = run("tap 实景", "wait 2");
		has(s, "map_station_details_grid_view GridView", "#2:");
		// Three photos give rows #0 to #2; the name view is hidden with the other tab.
		hasNot(s, "#3:", "map_station_details_name_text_view");
		has(run("item map_station_details_grid_view 1", "wait 3"), "== GridViewImagesActivity");
		// The shown picture is identified by comparing the screen's centre pixel with the first
		// pixel of each served image: it must be the second photo, not the first.
		int shown = middle();
		assertEquals(colour("station1_2_800x600"), shown);
		assertNotEquals(colour("station1_1_800x600"), shown);
		has(run("tap grid_images_image", "tap 详情"), "== StationDetailsActivity", "map_station_details_name_text_view");
		has(run("tap price_details"), "== PriceDetailActivity", "充电站编号：S01");
		// A German default locale formats numbers with a decimal comma; the navigation tap must
		// still end in the not-installed toast.
		java.util.Locale.setDefault(java.util.Locale.GERMANY); // a decimal comma
		has(run("back", "tap map_station_details_button"), "[toast] 您尚未安装百度地图app或app版本过低");
	}

	/** the colour in the middle of the screen */
	int middle() throws Exception {
		File f = File.createTempFile("station", ".png");
		// The temporary file is removed when the JVM exits.
		f.deleteOnExit();
		run("shot " + f.getAbsolutePath());
		BufferedImage i = ImageIO.read(f);
		// The mask drops the alpha byte so colours compare as RGB only; an opaque 0xff336699
		// becomes 0x336699.
		return i.getRGB(i.getWidth() / 2, i.getHeight() / 2) & 0xffffff;
	}

	/** the colour of a picture the stand-in serves */
	int colour(String name) throws Exception {
		// The picture is fetched straight from the server's port, and its top-left pixel is read
		// the same way middle reads the screen.
		return ImageIO.read(new URL("http://127.0.0.1:" + server.port() + "/cpos/img/" + name + ".png")).getRGB(0, 0) & 0xffffff;
	}
}
