/*
 * Shows one store on a Baidu map and offers navigation to it. onCreate reads the store's data map
 * and two flags from the launching Intent, fills the bottom bar with the store's name and address
 * through initUIBegin, then initOverlay puts a marker at the store's coordinates and centres the
 * map there. The guide button opens an action sheet that runs startNavi (map app) or startWebNavi
 * (web page), both routing from the position held in MyApplication to the store. The MapView's
 * lifecycle is forwarded from onResume, onPause and onDestroy.
 */
package com.evlavex.android.zhanpianyi.activity.going;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.application.MyApplication;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.widget.ActionSheetDialog;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.util.Map;

public class StoreLocationActivity extends BaseBackActivity {
	MapView mMapView = null; // 地图View
	BaiduMap mBaiduMap;
	/**
	 * Marker icon used by every initOverlay call; it is recycled in onDestroy, so initOverlay must
	 * not run after that.
	 */
	BitmapDescriptor bdA;
	Context mContext;
	InfoWindow mInfoWindow;
	private ImageView mapBackImg, guideImg;
	private ImageView locationImg;
	TextView titleRightTextView;
	private PopupWindow popW;
	LinearLayout mclient_navigation, monline_navigation;

	private ImageView storeInviteImg;
	private TextView storeNameView;
	private TextView storeAddressView;	// 酒店地址

	private LinearLayout bottomLayout;
	private boolean isMember; // 是否是会员
	BitmapDisplayConfig bdc;
	Map<String, Object> StoreListReturn;
	View viewCache = null;
	private boolean isStoreDetial = false;

	/**
	 * Store data from the "storeInfo" extra; its "name", "address", "latitude" and "longitude"
	 * values are read with toString(), so a missing extra or key throws a NullPointerException,
	 * and the coordinates must parse as doubles, e.g. "30.5".
	 */
	private Map<String, Object> storeInfoMap;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The SDK has to be initialised before setContentView inflates the layout holding
		// bmapView, so these two lines must keep this order.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_hotel_map_overlay);

		mContext = this;
		// The sender must put a Map under "storeInfo"; the cast is unchecked, and any other
		// Serializable fails here with a ClassCastException.
		storeInfoMap = (Map<String, Object>) getIntent().getSerializableExtra("storeInfo");
		isStoreDetial = getIntent().getBooleanExtra("storeDetial", false);
		isMember = getIntent().getBooleanExtra("isMember", false);

		bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		bdc = new BitmapDisplayConfig();
		bdc.setLoadFailedDrawable(getResources().getDrawable(R.drawable.placeholder_rectangle_06));
		bdc.setLoadingDrawable(getResources().getDrawable(R.drawable.placeholder_rectangle_06));

		mMapView = (MapView) this.findViewById(R.id.bmapView);
		mapBackImg = (ImageView) this.findView(R.id.map_back);
		guideImg = (ImageView) this.findView(R.id.store_guide_img);

		mBaiduMap = mMapView.getMap();
		locationImg = (ImageView) this.findView(R.id.map_original_location);
		locationImg.setVisibility(View.VISIBLE);
		bottomLayout = (LinearLayout) this.findView(R.id.hotel_info_linear);
		storeInviteImg = (ImageView) this.findView(R.id.store_invite_img);
		storeNameView = (TextView) this.findView(R.id.hotel_name);
		storeAddressView = (TextView) this.findView(R.id.hotel_address);

		// 去掉缩放控件
		mMapView.showZoomControls(false);
		// 去除地图logo
		mMapView.removeViewAt(1);

		initUIBegin();
		initOverlay();

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			/**
			 * 地图单击事件回调函数
			 * @param arg0 点击的地理坐标
			 */
			public void onMapClick(LatLng arg0) {
				//选择地图后，隐藏选择框
				mBaiduMap.hideInfoWindow();
			}

			/**
			 * 地图内 Poi 单击事件回调函数
			 * @param arg0 点击的 poi 信息
			 */
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
		});

	}

	private void initUIBegin() {
		ViewUtils.inject(this);
		bottomLayout.setVisibility(View.VISIBLE);
		// The invite image is shown only when the stored share level equals "1" and the Intent's
		// isMember flag is false; the guide image is made visible in both branches. getShareLevel
		// must not return null, since equals is called on its result.
		if (CommonSettingProvider.PersonalInfo.getShareLevel(this).equals("1") && !isMember) {
			guideImg.setVisibility(View.VISIBLE);
			storeInviteImg.setVisibility(View.VISIBLE);
		}else {
			guideImg.setVisibility(View.VISIBLE);
		}

		storeNameView.setText(storeInfoMap.get("name").toString());
		storeAddressView.setText(storeInfoMap.get("address").toString());
		// 商家招募
		storeInviteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The invite page gets the current user's invite code from CommonSettingProvider
				// appended as its invitecode query parameter.
				Intent intent = new Intent(mContext, InviteWebsiteBrowser.class);
				intent.putExtra("url", "http://203.0.113.1:80/admin/html/menroll.htm#/mstoreapp?invitecode="+  CommonSettingProvider.PersonalInfo.getInviteCode(StoreLocationActivity.this));
				startActivity(intent);
			}
		});

		guideImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNaviDialog();
			}
		});

		mapBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpBack();
			}
		});

		locationImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-centres on the store by running initOverlay again; the map is not cleared
				// first, so a further marker is added at the same point.
				initOverlay();
			}
		});
	}


	@Override
	public void onResume() {
		// The MapView needs these lifecycle calls from its host activity to resume and pause its
		// rendering.
		mMapView.onResume();
		super.onResume();
	}

	/**
	 *  导航
	 */
	private void showNaviDialog() {

		// The first item calls startNavi and the second calls startWebNavi; the sheet can be
		// dismissed by cancel or an outside touch.
		new ActionSheetDialog(this).builder().setCancelable(true)

				.setCanceledOnTouchOutside(true)
				.addSheetItem("客户端导航", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								startNavi();
							}
						})
				.addSheetItem("在线导航", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								startWebNavi();
							}
						}).show();
	}

	// 客户端
	public void startNavi() {

		// The start point comes from the static latitude and longitude in MyApplication; the end
		// point comes from the store map's coordinate strings.
		LatLng pt1 = new LatLng(MyApplication.latitude, MyApplication.longitude);
		LatLng pt2 = new LatLng(Double.parseDouble(storeInfoMap.get("latitude").toString()), Double.parseDouble(storeInfoMap.get("longitude").toString()));

		// 构建 导航参数
		NaviParaOption para = new NaviParaOption().startPoint(pt1).endPoint(pt2).startName("从这里开始").endName("到这里结束");
		// openBaiduMapNavi throws BaiduMapAppNotSupportNaviException when the map app is missing
		// or too old; the catch builds a dialog whose confirm button asks OpenClientUtil to get
		// the latest map app.
		try{
			BaiduMapNavigation.openBaiduMapNavi(para,StoreLocationActivity.this);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			final AlertDialogUI builder = new AlertDialogUI(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new View.OnClickListener() {
				public void onClick(View v) {
					builder.dismiss();
					OpenClientUtil.getLatestBaiduMapApp(mContext);
				}

			});
			builder.setNegativeButton("取消", new View.OnClickListener() {
				public void onClick(View v) {
					builder.dismiss();
				}
			});
		}
	}


	// web
	public void startWebNavi() {

		// Any exception here, such as an unparseable or missing coordinate, is only logged, and the
		// tap then has no effect.
		try{
			LatLng pt1 = new LatLng(MyApplication.latitude, MyApplication.longitude);
			LatLng pt2 = new LatLng( Double.parseDouble(storeInfoMap.get("latitude").toString()), Double.parseDouble(storeInfoMap.get("longitude").toString()));


			NaviParaOption para = new
					NaviParaOption().startPoint(pt1).endPoint(pt2);
			BaiduMapNavigation.openWebBaiduMapNavi(para,StoreLocationActivity.this);
		}catch (Exception e){
			e.printStackTrace();
		}


	}


	/**
	 * An empty store map skips the marker and the re-centring; a null map throws here instead.
	 */
	public void initOverlay() {
		// add marker overlay
		if (storeInfoMap.size() !=0) {
			try {
				// A coordinate such as "abc" throws NumberFormatException, which is caught below
				// and leaves the map without a new marker or move.
				LatLng point = new LatLng(Double.parseDouble(storeInfoMap.get("latitude").toString()), Double.parseDouble(storeInfoMap.get("longitude").toString()));

				MarkerOptions option = new MarkerOptions().position(point).icon(bdA).zIndex(1);
				mBaiduMap.addOverlay(option);
				// 定位到此地址地图
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
				mBaiduMap.setMapStatus(u);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 清除所有Overlay
	 *
	 * @param view
	 */
	public void clearOverlay(View view) {
		// Removes every overlay, including markers from initOverlay; the view argument is not
		// read, so resetOverlay passes null.
		mBaiduMap.clear();
	}

	/**
	 * 重新添加Overlay
	 *
	 * @param view
	 */
	public void resetOverlay(View view) {
		clearOverlay(null);
		initOverlay();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		mContext = null;

		// Frees the marker icon's bitmap; bdA must not be used after this.
		bdA.recycle();
		if (popW != null) {
			popW.dismiss();
			popW = null;
		}

		super.onDestroy();
	}

}
