/*
 * Shows a Baidu map centred on the device location, plots charging stations fetched from
 * CposWebService as markers, and opens a bottom popup with station details, navigation and a
 * favourite toggle when a marker is tapped. Control starts in onCreate, which calls initBaidu to
 * start a LocationClient. The first location fix centres the map and starts LoadOverlayThread,
 * whose list feeds addOverlays and initMarkerClickEvent. On each resume a logged-in user's account
 * is reloaded; a valid session then starts ChargeStateThread, which fills the scrolling notice
 * banner that links to the charge or settlement screen. Network calls run on plain threads and
 * post their UI changes back with runOnUiThread, while session data and coordinates are shared
 * through static WebServiceUtil fields.
 */
package com.ixdazo.stEnterprise.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.ixdazo.stEnterprise.BaseActivity;
import com.ixdazo.stEnterprise.R;
import com.ixdazo.stEnterprise.charge.Charge2Activity;
import com.ixdazo.stEnterprise.charge.ChargeSettlement;
import com.ixdazo.stEnterprise.entity.Account;
import com.ixdazo.stEnterprise.entity.Charge;
import com.ixdazo.stEnterprise.entity.Favorite;
import com.ixdazo.stEnterprise.entity.Overlay;
import com.ixdazo.stEnterprise.util.CommonUtil;
import com.ixdazo.stEnterprise.util.CposErrorUtil;
import com.ixdazo.stEnterprise.view.AutoScrollTextView;
import com.ixdazo.stEnterprise.view.ProgersssDialog;
import com.ixdazo.stEnterprise.webservice.CposWebService;
import com.ixdazo.stEnterprise.webservice.WebServiceUtil;

import java.util.List;

public class MapActivity extends BaseActivity {

	// baidu
	private BaiduMap baiduMap = null;
	private MapView mapView = null;
	/**
	 * Created in initBaidu and stopped in onDestroy; it delivers fixes to two listeners, the
	 * coordinate listener from setLocationOption and myListener.
	 */
	public LocationClient locationClient = null;
	BitmapDescriptor mCurrentMarker = null;
	/**
	 * Stays true until myListener handles its first fix, so centring the map and loading the
	 * stations happen once per activity instance.
	 */
	boolean isFirstLoc = true;
	/**
	 * Holds only the first fix; later fixes do not update it, so the current-location button
	 * always returns to where this activity first located the device.
	 */
	LatLng ll;
	private MapStatus ms;
	MapNavigation mapNavigation;
	private ImageButton favoriteButton;
	private EditText searchEditText;
	private LinearLayout searchLinearLayout;
	private AutoScrollTextView noticeTextView;
	private LinearLayout noticeLayout;
	/**
	 * Written by ChargeStateThread on a background thread and read by the banner click handler on
	 * the UI thread.
	 */
	private Charge charge;
	private LinearLayout currentLocationLayout;

	private Button navigationButton;
	private Button reserveButton;
	/**
	 * The station of the popup most recently opened; the navigation, favourite and station-name
	 * handlers read this field when clicked, so opening a new popup changes what they act on.
	 */
	private Overlay overlay;
	private PopupWindow pw;
	private List<Favorite> favoritesList;
	/**
	 * Cache of the stations returned by getMap; LoadOverlayThread fetches only while it is null or
	 * empty.
	 */
	private List<Overlay> list;
	private Thread LoadfavoritesList;
	CposWebService cposWebService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		this.isFirstLoc = true;
		cposWebService = new CposWebService();
		searchEditText = (EditText) findViewById(R.id.map_search_edit_text);
		searchLinearLayout = (LinearLayout) findViewById(R.id.map_search_linear);
		noticeTextView = (AutoScrollTextView) findViewById(R.id.map_notice_text_view);
		noticeLayout = (LinearLayout) findViewById(R.id.map_notice_layout);
		// The search bar and its edit text both open HomeSearchActivity, so a tap on either one
		// leads to the search screen.
		searchLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MapActivity.this,
						HomeSearchActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		searchEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MapActivity.this,
						HomeSearchActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		// 百度地图
		mapView = (MapView) findViewById(R.id.map_baidu);

		// Scrolling starts here with the layout's text; ChargeStateThread sets the charge message
		// later and restarts the scroll.
		noticeTextView.init(getWindowManager());
		noticeTextView.startScroll();
		noticeTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a charge whose state is "0" opens a screen; a null charge or any other
				// state makes the banner tap do nothing.
				if (charge != null) {
					if (charge.getState() != null
							&& "0".equals(charge.getState())) {
						Bundle b = new Bundle();
						Intent intent;
						// Charge state "2" together with pay state "0" goes to settlement; any
						// other pair goes to Charge2Activity. For example, charge state "2" with
						// pay state "1" opens Charge2Activity.
						if (charge.getChargeState().equals("2")
								&& charge.getPayState().equals("0")) {
							intent = new Intent(MapActivity.this,
									ChargeSettlement.class)
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						} else {
							intent = new Intent(MapActivity.this,
									Charge2Activity.class)
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
						// Both target screens receive the same extras: pile code, start time,
						// order number, station name and the whole Charge object.
						b.putString("pileCode", charge.getPileCode());
						b.putString("chargeStartTime",
								charge.getChargeStartTime());
						b.putSerializable("charge", charge);
						b.putString("orderNo", charge.getOrderNo());
						b.putString("stationName", charge.getStationName());
						intent.putExtras(b);
						startActivity(intent);
					}
				}
			}
		});

		currentLocationLayout = (LinearLayout) findViewById(R.id.map_current_location_layout);
		currentLocationLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (baiduMap != null) {
					// Zoom 14 matches the zoom that initBaidu sets at startup.
					MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(14).build();
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
							.newMapStatus(mMapStatus);
					baiduMap.animateMapStatus(mMapStatusUpdate);
				}
			}
		});
		this.initBaidu();
	}

	/**
	 * The exception is only printed, so a failure in any step leaves the later steps undone,
	 * including the location start whose first fix loads the overlays.
	 */
	private void initBaidu() {
		try {
			this.baiduMap = mapView.getMap();
			baiduMap.setMyLocationEnabled(true);
			// 开启定位图层
			this.ms = new MapStatus.Builder().zoom(14).build();
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
			this.locationClient = new LocationClient(getApplicationContext());
			this.setLocationOption();
			// 注册监听函数定位请求
			locationClient.registerLocationListener(myListener);
			locationClient.start();
			this.mapNavigation = new MapNavigation(this);
			progersssDialog = new ProgersssDialog(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Configures the location client before it starts. It must run after the client is created and
	 * before locationClient.start() in initBaidu.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置高精度
		// Fixes come in bd09ll latitude and longitude, and both listeners pass them straight to
		// WebServiceUtil, LatLng and MyLocationData without conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 5000 ms repeats fixes every five seconds. Each fix updates the location
		// dot and the WebServiceUtil coordinates, but only the first one triggers centring and the
		// overlay load.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		this.locationClient.setLocOption(option);
		// Registered before myListener: this one only keeps the shared WebServiceUtil coordinates
		// current, which the overlay request (started by myListener's first fix) and navigation read.
		this.locationClient
				.registerLocationListener(new BDLocationListener() {

					@Override
					public void onReceiveLocation(BDLocation location) {
						if (location != null) {
							WebServiceUtil.lat = location.getLatitude();
							WebServiceUtil.lng = location.getLongitude();
						}
					}

				});
	}

	private void addOverlays(List<Overlay> infos) {
		// The map's overlays are cleared before the null check, so a null list leaves the map with
		// no station markers.
		this.baiduMap.clear();
		if (infos == null)
			return;
		try {
			LatLng point = null;
			BitmapDescriptor bitmap = null;
			for (int i = 0; i < infos.size(); i++) {
				point = new LatLng(infos.get(i).getLatitude(), infos.get(i)
						.getLongitude());
				// Private flag "1" gives a blue marker; any other value, null included, gives a
				// gray one.
				if (infos.get(i).getIsPrivate() != null) {
					if (infos.get(i).getIsPrivate().equals("1")) {
						bitmap = BitmapDescriptorFactory.fromResource(R.drawable.home_map_point_blue);
					} else {
						bitmap = BitmapDescriptorFactory.fromResource(R.drawable.home_map_point_gray);
					}
				}else {
					bitmap = BitmapDescriptorFactory.fromResource(R.drawable.home_map_point_gray);
				}
				if (bitmap == null) {
					continue;
				}
				OverlayOptions option = new MarkerOptions().position(point)
						.icon(bitmap);
				Marker marker = (Marker) this.baiduMap.addOverlay(option);
				// The station travels with its marker in this bundle under the key "overlay",
				// where the marker click listener reads it back.
				Bundle bundle = new Bundle();
				bundle.putSerializable("overlay", infos.get(i));
				marker.setExtraInfo(bundle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs after the station list has loaded. It depends on addOverlays having attached an
	 * "overlay" bundle to each marker.
	 */
	private void initMarkerClickEvent() {

		baiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			// 覆盖物点击事件
			@Override
			public boolean onMarkerClick(final Marker marker) {

				// Returns null for markers that carry no station, and the popup is then skipped.
				Overlay overlay = (Overlay) marker.getExtraInfo().get("overlay");
				if (overlay != null) {
					showPopupWindow(MapActivity.this,
							findViewById(R.id.map), overlay);
				}
				return false;
			}

		});

	}

	/**
	 * Builds a fresh popup for each marker tap, fills it from the given station and shows it at
	 * the bottom of parent. A background thread then fetches the station's favourite state.
	 */
	@SuppressWarnings("deprecation")
	public void showPopupWindow(Context context, View parent,
			Overlay overlays) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vPopupWindow = layoutInflater.inflate(R.layout.map_overlay, null,
				false); // 引入弹窗布局
		// The popup is created focusable, then setFocusable(false) clears that. Together with the
		// background drawable, setOutsideTouchable lets a tap outside the popup dismiss it.
		pw = new PopupWindow(vPopupWindow, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setFocusable(false);
		pw.setOutsideTouchable(true);
		// Stored in the field, not captured, so every handler attached below reads the station
		// from the field when it is clicked.
		overlay = overlays;

		navigationButton = (Button) vPopupWindow
				.findViewById(R.id.map_navigation_button);
		navigationButton.setOnClickListener(new NavigationOnClick());

		reserveButton = (Button) vPopupWindow
				.findViewById(R.id.map_reserve_button);
		reserveButton.setOnClickListener(new ReserveOnClick());

		TextView stationNameTextView = (TextView) vPopupWindow
				.findViewById(R.id.map_station_name_text_view);
		TextView addressTextView = (TextView) vPopupWindow
				.findViewById(R.id.map_station_address_text_view);
		TextView stationDistanceTextView = (TextView) vPopupWindow
				.findViewById(R.id.map_station_distance_text_view);
		TextView sfTextView = (TextView) vPopupWindow
				.findViewById(R.id.map_sf_text_view);// 是否收费
		TextView kfTextView = (TextView) vPopupWindow
				.findViewById(R.id.map_kf_text_view);// 是否开放
		TextView pileKTextView = (TextView) vPopupWindow
				.findViewById(R.id.map_k_text_view);
		TextView pileMTextView = (TextView) vPopupWindow
				.findViewById(R.id.map_m_text_view);

		stationNameTextView.setText(overlay.getCsName());
		// Free count over total count per pile type; for example, fastFree 2 and fastTotal 6 shows
		// "空闲2/6".
		pileKTextView.setText("空闲" + overlay.getFastFree() + "/"
				+ overlay.getFastTotal());
		pileMTextView.setText("空闲" + overlay.getSlowFree() + "/"
				+ overlay.getSlowTotal());

		// A null or "0" charge flag shows free; any other value shows charged.
		if (overlay.getIsCharge() == null || overlay.getIsCharge().equals("0")) {
			sfTextView.setText("免费");
		} else {
			sfTextView.setText("收费");
		}
		// Only "0", "1" and "2" set the text; any other value, null too, keeps whatever the layout
		// already holds.
		if ("0".equals(overlay.getIsPrivate())) {
			kfTextView.setText("内部开放");
		} else if ("1".equals(overlay.getIsPrivate())) {
			kfTextView.setText("对外开放");
		} else if ("2".equals(overlay.getIsPrivate())) {
			kfTextView.setText("建设中");
		}
		addressTextView.setText(overlay.getCsAddress());
		stationDistanceTextView.setText(overlay.getDistance());
		pw.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

		stationNameTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MapActivity.this,
						StationDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("overlay", overlay);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		favoriteButton = (ImageButton) vPopupWindow
				.findViewById(R.id.map_station_favorite_image_button);
		favoriteButton.setOnClickListener(new FavoriteOnClick());
		// The favourite lookup runs off the UI thread. A nonzero result marks the button pressed
		// with tag "1", zero marks it normal with tag "0", and FavoriteOnClick reads that tag to
		// choose between removing and adding.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final int isFavorite = cposWebService.getStationFavorite(
							WebServiceUtil.phone, overlay.getStationId(),
							WebServiceUtil.token);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isFavorite != 0) {
								favoriteButton
										.setBackgroundResource(R.drawable.icon_favs_press);
								favoriteButton.setTag("1");
							} else {
								favoriteButton
										.setBackgroundResource(R.drawable.icon_favs_normal);
								favoriteButton.setTag("0");
							}
						}

					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CposErrorUtil.MyException(MapActivity.this,
									e.getMessage());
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
		}).start();
	}

	private class FavoriteOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			progersssDialog = new ProgersssDialog(MapActivity.this);
			// The tag is set only after the favourite-status request returns; a click before then,
			// or after it failed, finds no tag and adds, as the unmarked button shows.
			if ("1".equals(favoriteButton.getTag())) {
				// Passing "0" makes FavoriteThread remove the station, and "1" makes it add the
				// station.
				FavoriteThread favoriteThread = new FavoriteThread(
						overlay.getStationId(), "0");
				new Thread(favoriteThread).start();
			} else {
				FavoriteThread favoriteThread = new FavoriteThread(
						overlay.getStationId(), "1");
				new Thread(favoriteThread).start();
			}
		}
	}

	private class NavigationOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The start point comes from the WebServiceUtil coordinates, which the listener
			// refreshes every five seconds, so it is the latest fix rather than the first one kept
			// in ll.
			LatLng pt1 = new LatLng(WebServiceUtil.lat,
					WebServiceUtil.lng);// 起点
			LatLng pt2 = new LatLng(overlay.getLatitude(),
					overlay.getLongitude());// 终点
			mapNavigation.routeplanToNavi(pt1, pt2);
		}
	}

	private class ReserveOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			CommonUtil.showToast(getApplicationContext(), "敬请期待！");
		}
	}

	// 定位监听器
	public BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// mapView is nulled in onDestroy, so fixes that arrive after destruction are ignored.
			if (location == null || mapView == null)
				return;
			// 定位数据
			MyLocationData locData = new MyLocationData.Builder()

					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			// 首次定位时移动地图到当前位置
			if (isFirstLoc) {
				isFirstLoc = false;
				ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				baiduMap.animateMapStatus(u);
				// The overlay request reads WebServiceUtil.lat and lng, which the coordinate
				// listener registered first has already set from this same fix.
				new Thread(new LoadOverlayThread()).start();// 获取覆盖物
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the client ends the five-second fixes before the map view is torn down.
		if (locationClient != null)
			locationClient.stop();
		if (this.baiduMap != null) {
			this.baiduMap.setMyLocationEnabled(false);
		}
		if (mapView != null) {
			mapView.onDestroy();
			// Nulling the view makes myListener return early on any callback that is still
			// pending.
			mapView = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Baidu MapView has to receive the activity's resume and pause calls to keep its
		// rendering in step with the activity.
		mapView.onResume();
		// The account reload, and through it the charge banner, only runs for a logged-in user,
		// and repeats on every resume; the banner stays hidden unless it reports a live charge.
		noticeLayout.setVisibility(View.GONE);
		if (CommonUtil.isLogin()) {
			new Thread(new LoadAccountThread()).start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * Fetches the live charge for the current phone and token, stores it in the shared charge
	 * field, and shows the banner only for state "0".
	 */
	class ChargeStateThread implements Runnable {
		@Override
		public void run() {
			try {
				charge = cposWebService.getAccountChargeMonitor(
						WebServiceUtil.phone, WebServiceUtil.token);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (charge != null) {
							if (charge.getState() != null
									&& "0".equals(charge.getState())) {
								String msg = "您当前已充电"
										+ CommonUtil.getHour(charge.getTime())
										+ "小时"
										+ CommonUtil.getMinute(charge.getTime())
										+ "分 消费额度：";
								// Consume state "0" appends yuan and "1" appends degrees; any
								// other state leaves the message ending at the label. For example,
								// value 12.5 with state "0" ends in "消费额度：12.5元".
								if (charge.getConsumeState() != null
										&& charge.getConsumeState().equals("0")) {
									msg += charge.getConsumeVal() + "元";
								} else if (charge.getConsumeState() != null
										&& charge.getConsumeState().equals("1")) {
									msg += charge.getConsumeVal() + "度";
								}
								noticeTextView.setText(msg);
								noticeTextView.init(getWindowManager());
								noticeTextView.startScroll();
								noticeLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				});

			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CposErrorUtil.MyException(MapActivity.this,
								e.getMessage());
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

	/**
	 * Reloads the account with the shared phone, enterprise code and token, stores it in
	 * WebServiceUtil.account, then checks the session on the UI thread.
	 */
	class LoadAccountThread implements Runnable {
		@Override
		public void run() {
			try {
				WebServiceUtil.account = cposWebService
						.loadAccount(WebServiceUtil.phone,
								WebServiceUtil.enterpriseCode,
								WebServiceUtil.token);
				final Account account = WebServiceUtil.account;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progersssDialog != null) {
							progersssDialog.dismiss();
						}
						// A null account only shows a toast, and the session fields are left as
						// they were.
						if (account == null) {
							CommonUtil.showToast(getApplicationContext(),
									"服务器网络通信发生故障,请联系工作人员");
						} else {
							// Account state "0" on this device (its id recorded, login state "1")
							// refreshes the shared session fields and only then starts the charge
							// monitor, which needs the new phone and token. Any other state, or a
							// login from another device, clears phone and token.
							if ("0".equals(account.getState()) && CommonUtil.getDeviceId(MapActivity.this).equals(account.getDeviceId())
									&& "1".equals(account.getLoginState())) {
								WebServiceUtil.phone = account.getUid();
								WebServiceUtil.token = account.getToken();
								WebServiceUtil.id = account.getId();
								WebServiceUtil.enterpriseCode = account
										.getEnterpriseCode();
								new Thread(new ChargeStateThread()).start();
							} else {
								WebServiceUtil.phone = null;
								WebServiceUtil.token = null;
							}
						}
					}
				});

			} catch (Exception e) {
				runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CposErrorUtil.MyException(MapActivity.this,
									e.getMessage());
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

	class LoadOverlayThread implements Runnable {
		@Override
		public void run() {
			try {
				// Only fetches when the cached list is null or empty, so a non-empty list is never
				// refreshed for the life of this activity. The request uses WebServiceUtil.lng/lat of
				// the first fix, which starts this thread.
				if (list == null || list.size() == 0) {
					// Longitude is passed before latitude, both as strings of the doubles.
					list = cposWebService.getMap(
							String.valueOf(WebServiceUtil.lng),
							String.valueOf(WebServiceUtil.lat));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null result leaves the map as it is. A non-empty result draws the
							// markers and then wires the click listener that reads them.
							if (list != null) {
								addOverlays(list);
								initMarkerClickEvent();
							}
						}
					});
				}

			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CposErrorUtil.MyException(MapActivity.this,
								e.getMessage());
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

	/**
	 * Adds the station when state is "1" and removes it for any other state, using the shared
	 * phone and token.
	 */
	class FavoriteThread implements Runnable {
		String stationId, state;

		public FavoriteThread(String stationId, String state) {
			this.stationId = stationId;
			this.state = state;
		}

		@Override
		public void run() {
			try {

				if (state.equals("1")) {
					Favorite favorite = cposWebService.addFavorite(
							WebServiceUtil.phone, stationId,
							WebServiceUtil.token);
					// Only response state "0" updates the button and tag; any other state changes
					// nothing on screen, and the finally block still dismisses the dialog.
					if (favorite.getState().equals("0")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								favoriteButton
										.setBackgroundResource(R.drawable.icon_favs_press);
								favoriteButton.setTag("1");
								CommonUtil.showToast(getApplicationContext(),
										"收藏成功");
							}
						});
					}
				} else {
					Favorite favorite = cposWebService.removeFavorite(
							WebServiceUtil.phone, stationId,
							WebServiceUtil.token);
					if (favorite.getState().equals("0")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								favoriteButton
										.setBackgroundResource(R.drawable.icon_favs_normal);
								favoriteButton.setTag("0");
								CommonUtil.showToast(getApplicationContext(),
										"取消收藏");
							}
						});
					}
				}
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CposErrorUtil.MyException(MapActivity.this,
								e.getMessage());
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

	/**
	 * Cluster item pairing a position with its station. Its icon follows the same colour rule as
	 * addOverlays: blue for private flag "1", gray for anything else.
	 */
	public class MyItem implements ClusterItem {
		private final LatLng mPosition;
		private Overlay overlay;

		public MyItem(LatLng latLng, Overlay o) {
			this.mPosition = latLng;
			this.overlay = o;
		}

		@Override
		public LatLng getPosition() {
			return this.mPosition;
		}

		@Override
		public Overlay getOverlay() {
			return this.overlay;
		}

		@Override
		public BitmapDescriptor getBitmapDescriptor() {
			if (overlay.getIsPrivate() != null) {
				if (overlay.getIsPrivate().equals("1")) {
					return BitmapDescriptorFactory
							.fromResource(R.drawable.home_map_point_blue);
				} else {
					return BitmapDescriptorFactory
							.fromResource(R.drawable.home_map_point_gray);
				}
			} else {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.home_map_point_gray);
			}
		}

		/**
		 * The four URL-related methods all return null, so this item supplies its icon only
		 * through getBitmapDescriptor.
		 */
		@Override
		public BitmapDescriptor getUrlClusterIconBitmapDescriptor() {
			return null;
		}

		@Override
		public BitmapDescriptor getUrlMarkerIconBitmapDescriptor(boolean paramBoolean) {
			return null;
		}

		@Override
		public String getUrlLocalMarkerIconPath() {
			return null;
		}

		@Override
		public String getUrlClusterIconPath() {
			return null;
		}
	}

}
