/*
 * Shows the hotels passed in through the intent as markers on a Baidu map and lets the user start
 * navigation to one of them. onCreate reads the hotel maps and the isHotelDetail flag, then
 * prepares the marker icon, the image loader and a cached popup view. After that, initUIBegin
 * wires the detail-mode bottom bar, and initOverlay places one marker per hotel and centres the
 * map on the first. A marker click stores its hotel in HotelListReturn and, outside detail mode,
 * opens an info window built from the cached view. showNaviDialog later navigates to either that
 * stored hotel or the first hotel. Each hotel map must hold "Y" (latitude) and "X" (longitude) as
 * text that parses to a double.
 */
package com.evlavex.android.zhanpianyi.activity.hotel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.application.MyApplication;
import com.evlavex.android.zhanpianyi.widget.ActionSheetDialog;
import com.evlavex.android.zhanpianyi.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.evlavex.android.zhanpianyi.widget.ActionSheetDialog.SheetItemColor;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotelLocationActivity extends BaseBackActivity {

	private PopupWindow popW;
	MapView mMapView ;
	BaiduMap mBaiduMap;
	Context mContext;
	TextView titleRightTextView;
	LinearLayout mclient_navigation,monline_navigation;
	/**
	 * Replaced in onCreate by the "HotelBaseVOs" intent extra, so this initial empty list is
	 * discarded.
	 */
	List<Map<String, Object>> HotelList = new ArrayList<Map<String, Object>>();
	/**
	 * 覆盖物
	 */
	BitmapDescriptor markerIcon;
	/**
	 * Set to null at the start of each marker click and assigned only outside detail mode; the
	 * image-load callback reshows it only when it is non-null.
	 */
	InfoWindow mInfoWindow;
	
	// 缓存自定义视图
	View viewCache = null;
	/**
	 * These views belong to viewCache, which is inflated once and reused for every info window, so
	 * each marker click overwrites their contents.
	 */
	ImageView popupImageView = null;
	View popupInfoRoot = null;
	TextView popupName  = null;
	TextView popupExtra  = null;
	Button popupNavi = null;
	/**
	 * Hotel of the most recently clicked marker; it stays null until a marker is clicked and is
	 * the navigation target when isHotelDetail is false.
	 */
	Map<String, Object> HotelListReturn ;
	//bitmapUtils
	BitmapUtils mBitmapUtils;
	// 显示参数
	BitmapDisplayConfig displayConfig;
	
	/**
	 * When true, the first hotel is the navigation target, the bottom bar is shown and marker
	 * clicks open no popup.
	 */
	private boolean isHotelDetail = false;
	//ui
	private ImageView mapBackImg, locationImg, guideImg;
	private TextView hotelNameView, hotelAddressView;
	private LinearLayout bottomLayout;
	private LinearLayout bottomRodeLine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_hotel_map_overlay);
		
		mContext=this;
		HotelList=(List<Map<String, Object>>) getIntent().getSerializableExtra("HotelBaseVOs");
		// The intent must carry this extra, because unboxing a missing value throws
		// NullPointerException.
		isHotelDetail = (Boolean)getIntent().getSerializableExtra("isHotelDetail");
		
		// A single icon is shared by every marker and recycled in onDestroy.
		markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		
		mBitmapUtils = new BitmapUtils(mContext);
		displayConfig = new BitmapDisplayConfig();
		// The same placeholder shows while a picture loads and after it fails.
		displayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.placeholder_rectangle_06));
		displayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.placeholder_rectangle_06));
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mapBackImg = (ImageView)findView(R.id.map_back);
		mBaiduMap = mMapView.getMap();
		
		// Inflated without a parent so the view can be handed to InfoWindow as a standalone view.
		viewCache = getLayoutInflater().inflate(R.layout.custom_map_info, null);
		popupImageView = (ImageView)viewCache.findViewById(R.id.popup_headimg);
		
		bottomLayout = (LinearLayout)findView(R.id.hotel_info_linear);
		hotelNameView = (TextView)findView(R.id.hotel_name);
		guideImg = (ImageView)findView(R.id.store_guide_img);
		locationImg = (ImageView)findView(R.id.map_original_location);
		hotelAddressView = (TextView)findView(R.id.hotel_address);
		
		bottomRodeLine = (LinearLayout)findView(R.id.bottom_rode_linear);
		
		popupInfoRoot = (View) viewCache.findViewById(R.id.popup_info);
		popupName = (TextView) viewCache.findViewById(R.id.popup_name);
		popupExtra = (TextView) viewCache.findViewById(R.id.popup_extrainfo);
		popupNavi = (Button) viewCache.findViewById(R.id.navi);
		
		mMapView.showZoomControls(false);
		mMapView.removeViewAt(1);
		
		//ui 相关方法
		initUIBegin();
		//显示覆盖物 
		initOverlay();
		
		//弹框点击
		popupNavi.setOnClickListener(new OnClickListener()
        {
                public void onClick(View v)
                {
                	showNaviDialog();
                }
        });
		
		//添加地图监听
		mBaiduMap.setOnMapClickListener(new OnMapClickListener()
		{
			
			// Returning false leaves POI taps unhandled here.
			public boolean onMapPoiClick(MapPoi poi)
			{
				return false;
			}
			
			@Override
			public void onMapClick(LatLng arg0) {
				// 隐藏弹窗
				mBaiduMap.hideInfoWindow();
			}
		});
		// 设置marker点击监听事件
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener()
		{
			
			@Override
			public boolean onMarkerClick(Marker marker)
			{
				
				// initOverlay stored the whole hotel map under "info" in each marker's extra-info
				// bundle.
				HotelListReturn =  (Map<String, Object>) marker.getExtraInfo().getSerializable("info");
				// Cleared before the load starts. A load that completes before the new window is
				// assigned then skips the reshow instead of showing the previous click's window.
				mInfoWindow = null;
				mBitmapUtils.display(popupImageView, HotelListReturn.get("Picture").toString(), displayConfig,new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container,
							String uri, Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {

						LogUtils.i("加载成功回调...");
						popupImageView.setImageBitmap(bitmap);
						// The window is hidden and shown again so that it shows the picture that
						// just finished loading. This reuses the InfoWindow built below for this click.
						if(mInfoWindow != null){
							mBaiduMap.hideInfoWindow();
							mBaiduMap.showInfoWindow(mInfoWindow);
						}
					}
					
					
					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						LogUtils.i("加载失败回调...");
					}

				});
				// Concatenating with "" turns a missing key into the text "null" instead of
				// throwing.
				popupName.setText(""+HotelListReturn.get("Name"));
				popupExtra.setText(""+HotelListReturn.get("Price")+"元");
				LatLng ll = marker.getPosition();
			    // The marker's position is converted to screen pixels, shifted up and converted
			    // back, so the window sits above the icon. For example, a marker at screen point
			    // (300, 500) puts the window at (300, 453).
			    Point p = mBaiduMap.getProjection().toScreenLocation(ll);
			    // 弹窗位置上移47像素
			    p.y -= 47;
			    LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
			    if(!isHotelDetail){
			    	// The y-offset is 0 because the upward shift is already built into llInfo.
			    	mInfoWindow = new InfoWindow(viewCache, llInfo,0);
			    	mBaiduMap.showInfoWindow(mInfoWindow);
			    }
				// Returning true marks the marker click as consumed.
				return true;
			}
		});
	}
	 
	/**
	 * In detail mode this reads index 0, so HotelList must then hold at least one hotel.
	 */
	private void initUIBegin() {
		ViewUtils.inject(this);
		if(isHotelDetail){
			locationImg.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			guideImg.setVisibility(View.VISIBLE);
			hotelNameView.setText(""+HotelList.get(0).get("Name"));
			hotelAddressView.setText(""+HotelList.get(0).get("Address"));
			bottomRodeLine.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showNaviDialog();
				}
			});
		}
		// The back and relocate buttons are wired in both modes.
		mapBackImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpBack();
			}
		});
		locationImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting the overlay moves the map back to the first hotel.
				resetOverlay(null);
			}
		});
	}

	@Override
	public void onResume() {
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
		super.onResume();
	}
	
	/**
	 * Offers app navigation and web navigation. Each choice targets the first hotel in detail
	 * mode, and otherwise the hotel from the last marker click.
	 */
	private void showNaviDialog(){
		new ActionSheetDialog(mContext)
		   .builder()
		   .setCancelable(true)
		   .setCanceledOnTouchOutside(true)
		   .addSheetItem("客户端导航", SheetItemColor.Blue,
		     new OnSheetItemClickListener() {
		      @Override
		      public void onClick(int which) {
		       if(isHotelDetail){
		    	   startNavi(HotelList.get(0));
		       }else{
		        startNavi(HotelListReturn);
		       }
		      }
		   }).addSheetItem("在线导航", SheetItemColor.Blue,
		     new OnSheetItemClickListener() {
		      @Override
		      public void onClick(int which) {
		       if(isHotelDetail){
		    	   startWebNavi(HotelList.get(0));
		       }else{
		        startWebNavi(HotelListReturn);
		       }
		      }
		   }).show();
	}
	
	public void startNavi(Map<String, Object>  hotelReturn) {
        // The start point comes from the coordinates held in MyApplication's static fields.
        LatLng pt1 = new LatLng(MyApplication.latitude, MyApplication.longitude);
        // Y is passed as latitude and X as longitude. For example, {"Y":"39.9","X":"116.4"} gives
        // LatLng(39.9, 116.4).
        LatLng pt2 = new LatLng(Double.parseDouble(hotelReturn.get("Y").toString()), Double.parseDouble(hotelReturn.get("X").toString()));
        NaviParaOption para = new NaviParaOption()
                .startPoint(pt1).endPoint(pt2)
                .startName("从这里开始").endName("到这里结束");
        try {
            BaiduMapNavigation.openBaiduMapNavi(para, this);

        } catch (final BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            final AlertDialogUI builder = new AlertDialogUI(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
					OpenClientUtil.getLatestBaiduMapApp(mContext);
				}
			});
			builder.setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});
        }
    }
	
	public void startWebNavi(Map<String, Object>  hotelReturn) {
        // Parsing and the web call share one try, so a missing key, a bad number or a failed call
        // is caught and nothing happens.
        try{
            LatLng pt1 = new LatLng(MyApplication.latitude, MyApplication.longitude);
            LatLng pt2 = new LatLng(Double.parseDouble(hotelReturn.get("Y").toString()), Double.parseDouble(hotelReturn.get("X").toString()));
            NaviParaOption para = new NaviParaOption()
                    .startPoint(pt1).endPoint(pt2);
  
            BaiduMapNavigation.openWebBaiduMapNavi(para, this);

        }catch (Exception e){

        }
    }

	/** 在地图上添加所有酒店的标记，并移动到第一个酒店 */
	public void initOverlay() {
		// Only NumberFormatException is caught. A bad coordinate stops the loop, skips the
		// remaining markers and skips the centring below.
		try {
			//add marker overlay 
			for (int i = 0; i < HotelList.size(); i++) {
		    	LatLng point = new LatLng(Double.parseDouble(HotelList.get(i).get("Y").toString()), Double.parseDouble(HotelList.get(i).get("X").toString()));
		    	Bundle bundle = new Bundle();
		        bundle.putSerializable("info",(Serializable) HotelList.get(i));
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions()
				    .position(point)
				    .icon(markerIcon)
				    .zIndex(i).extraInfo(bundle);
				// 在地图上添加Marker，并显示
				mBaiduMap.addOverlay(option);
			}
			if(HotelList.size()>0){
				//直接跳转到第一个点处位置
				LatLng point = new LatLng(Double.parseDouble(HotelList.get(0).get("Y").toString()), Double.parseDouble(HotelList.get(0).get("X").toString()));
				// newLatLng moves only the map centre and keeps the current zoom.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
				mBaiduMap.setMapStatus(u);
			}
		
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	/** 清除所有Overlay */
	public void clearOverlay(View view) {
		// Removing every overlay first lets resetOverlay re-add the markers without duplicating
		// them.
		mBaiduMap.clear();
	}

	/** 重新添加Overlay */
	public void resetOverlay(View view) {
		clearOverlay(null);
		// Re-running initOverlay also recentres on the first hotel, which is what the relocate
		// button relies on.
		initOverlay();
	}

	@Override
	public void onPause() {
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		
		// After recycling below, markerIcon must not be used for further markers.
		mBitmapUtils.clearMemoryCache();
		// 回收 bitmap 资源
		markerIcon.recycle();
		if (popW != null) {
			popW.dismiss();
			popW = null;
		}
		super.onDestroy();
	}
}
