/*
 * Shows one hotel's detail screen, built from the first map in the "mapList" intent extra and the
 * stay dates in the "beginDate" and "endDate" extras. onCreate fills the header (initUIBegin),
 * then the comment counts, rating ring and date summary (bindData), then requests the hotel's room
 * types for those dates. On a successful reply it adds one RoomLinearLayout per room of the first
 * room type. The click handlers open the picture, comment, map and information screens, passing
 * the hotel ID or the whole list. onDestroy clears hotelDetailActivity so that network callbacks
 * arriving later return early.
 */
package com.evlavex.android.zhanpianyi.activity.hotel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.HoloCircularProgressBar;
import com.evlavex.android.zhanpianyi.widget.RoomLinearLayout;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class HotelDetailActivity extends BaseBackActivity{
	
	@ViewInject(R.id.hotel_type_mobile)TextView hotel_type_mobile;
	@ViewInject(R.id.comment_positive)TextView comment_positive;
	@ViewInject(R.id.comment_neutral)TextView comment_neutral;
	@ViewInject(R.id.comment_negative)TextView comment_negative;
	@ViewInject(R.id.comment_percent)TextView comment_percent;
	@ViewInject(R.id.begin_date_and_end_date)TextView begin_date_and_end_date;
	@ViewInject(R.id.hotel_area)TextView hotel_area;
	@ViewInject(R.id.hotel_location)TextView hotel_location;
	@ViewInject(R.id.room_typelist_container)LinearLayout room_typelist_container;
	HoloCircularProgressBar circularProgressBar;
	
	ScrollView ptRefreshScrollView;
	private HotelDetailActivity hotelDetailActivity;
	/**
	 * Holds the "roomType" array from the last successful reply; each room row receives it whole.
	 */
	private List<Map<String,Object>> roomTypeList;
	/**
	 * Holds the "rooms" list of the first room type only; these are the rows that get shown.
	 */
	private List<Map<String,Object>> roomsList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_detail_activity);


		roomTypeList = new ArrayList<Map<String,Object>>();
		roomsList = new ArrayList<Map<String,Object>>();


		hotelDetailActivity = this;
		// Must be created before initUIBegin, which uses it to show the hotel picture.
		bitmapUtils = new BitmapUtils(hotelDetailActivity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_face);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_face);

		// Every later read uses element 0, so an empty or missing list makes initUIBegin throw.
		listMap = (List<Map<String, Object>>) getIntent().getSerializableExtra("mapList");
		initUIBegin();
		if(getIntent().hasExtra("HotelBaseVO")){
		}
		if(getIntent().hasExtra("beginDate")){
			beginDate = (Date) getIntent().getSerializableExtra("beginDate");
		}
		if(getIntent().hasExtra("endDate")){
			endDate = (Date) getIntent().getSerializableExtra("endDate");
		}
		circularProgressBar = (HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar);
		ptRefreshScrollView = (ScrollView) findViewById(R.id.pull_refresh_scrollview);
		
		
		// bindData and the room request both format beginDate and endDate, so both extras have to
		// be present.
		bindData();
		getRoomTypeByHotelID();
	}

	
	/************************************************************
	 * 
	 * 界面交互
	 * 
	 ************************************************************/
	private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
    Date beginDate;
    Date endDate;
	private TextView titleView;
	ImageView detail_pic;
	private void initUIBegin() {


		// ---- title
		ViewUtils.inject(this);
		titleView = (TextView) findView(R.id.title_text);
		findView(R.id.left_title_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Each key read here ("Name", "Picture", "Address", "CBD", "Star") must hold a non-null
		// value, or toString throws.
		titleView.setText(listMap.get(0).get("Name").toString());

		detail_pic = (ImageView) findView(R.id.detail_pic);
		bitmapUtils.display(detail_pic, listMap.get(0).get("Picture").toString());
		hotel_location.setText(listMap.get(0).get("Address").toString());
		
		String area_text = formatCBDinfo(listMap.get(0).get("CBD").toString());
		hotel_area.setText(area_text);
		hotel_type_mobile.setText(getStarLevel(listMap.get(0).get("Star").toString()));

		// Empties the room container; rows are added only after the room request succeeds.
		room_typelist_container.removeAllViews();
		
		
	}
	
	/**
	 * 酒店图片浏览
	 * @param v
	 */
	@OnClick(R.id.detail_pic)
	public void OnDetailPicClick(View v){
		Intent mIntent = new Intent(this,HotelPicturesActivity.class);
		mIntent.putExtra("HotelID", listMap.get(0).get("ID").toString());
		startActivity(mIntent);
	}
	
	/**
	 * 评论
	 * @param v
	 */
	@OnClick(R.id.rootview_comment)
	public void OnCommentListEntranceClick(View v){
		Intent mIntent = new Intent(this,HotelCommentActivity.class);
		mIntent.putExtra("HotelID", listMap.get(0).get("ID").toString());
		// The extra is the five-element array from calculatePositiveCommentLevel, not a single
		// count.
		mIntent.putExtra("commentCount", calculatePositiveCommentLevel(listMap.get(0).get("Haoping").toString()));
		startActivity(mIntent);
	}
	
	
	/**
	 * 地图入口点击事件,跳转到地图界面
	 * @param v
	 */
	@OnClick(R.id.rootview_map)
	public void OnMapRootClick(View v){
		Intent mIntent = new Intent(this,HotelLocationActivity.class);
		// Sends the whole hotel list, not only the ID, together with a flag that marks the map as
		// opened from the detail screen.
		mIntent.putExtra("HotelBaseVOs", (Serializable)listMap);
		mIntent.putExtra("isHotelDetail", true);
		startActivity(mIntent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * 详细信息
	 * @param v
	 */
    @OnClick(R.id.rootview_detailinfo)
	public void OnDetailInfoClick(View v){
		Intent mIntent = new Intent(this,HotelDetailInformationActivity.class);
		mIntent.putExtra("HotelID", listMap.get(0).get("ID").toString());
		startActivity(mIntent);
    }
	
	
	/**********************************************************
	 * 
	 * 后台数据
	 * 
	 */
	
	
	public BitmapUtils bitmapUtils;
	ObjectAnimator mProgressBarAnimator;
	
	
	/**
	 * Array indexes used here: 0 positive, 1 neutral, 2 negative, 3 favourable ratio from 0 to 1,
	 * 4 score out of 5. It overwrites the area and star text that initUIBegin set, and falls back
	 * to "CityName" when the cleaned CBD text is blank.
	 */
	private void bindData() {
		
		String[]comment = calculatePositiveCommentLevel(listMap.get(0).get("Haoping").toString());
		comment_positive.setText(comment[0] + "条");
		comment_neutral.setText(comment[1] + "条");
		comment_negative.setText(comment[2] + "条");
		comment_percent.setText(comment[4]);
		
		// comment[3] is a Double printed as text, for example "0.8", so the ring runs from 0 to 1.
		// With no comments at all the ratio stays 0.0 while the score text reads "5.0".
		animate(circularProgressBar, null, Float.valueOf(comment[3]), 1000);
		
		String area_text = formatCBDinfo(listMap.get(0).get("CBD").toString());
		if(TextUtils.isEmpty(area_text.trim())){
			hotel_area.setText(listMap.get(0).get("CityName").toString());
		}else{
			hotel_area.setText(area_text);
		}
	
		hotel_type_mobile.setText(getStarLevel(listMap.get(0).get("Star").toString()));
		begin_date_and_end_date.setText(Html.fromHtml(getBeginAndEndDateInfo()));
	}
	
	/**
	 * Strips both the full-width and the ASCII colon form of the prefix, so "区域：国贸" becomes "国贸".
	 */
	private String formatCBDinfo(String cbd){
		return cbd.replace("区域：","").replace("区域:","");	
	}
	
	/**
	 * Animates the ring to the given progress over duration milliseconds. The "progress" property
	 * is set through setProgress, and the marker is placed at the target value. A
	 * NullPointerException during setup is caught, and the ring is then left as it was.
	 */
	@SuppressLint("NewApi")
	@TargetApi(11)
	private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener, final float progress, final int duration) {
		
		try {
			mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
			mProgressBarAnimator.setDuration(duration);
			mProgressBarAnimator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationCancel(final Animator animation) {
				}

				@Override
				public void onAnimationEnd(final Animator animation) {
					// Sets the exact target value once the animation ends, so the ring stops at
					// progress and not at the last frame's value.
					progressBar.setProgress(progress);
				}

				@Override
				public void onAnimationRepeat(final Animator animation) {
				}

				@Override
				public void onAnimationStart(final Animator animation) {
				}
			});
			if (listener != null) {
				mProgressBarAnimator.addListener(listener);
			}

			mProgressBarAnimator.reverse();
			mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				public void onAnimationUpdate(final ValueAnimator animation) {
					progressBar.setProgress((Float) animation.getAnimatedValue());
				}
			});
			progressBar.setMarkerProgress(progress);
			mProgressBarAnimator.start();
		} catch (NullPointerException e) {
		}

	}
	 @SuppressLint("SimpleDateFormat")
	public String getBeginAndEndDateInfo(){
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
	        String beginStr = sdf.format(beginDate);
	        beginStr +="入住";
	        String endStr = sdf.format(endDate);
	        endStr +="离店"+"  共"+daysBetween(beginDate,endDate)+"晚";
	        return beginStr+"<br>"+endStr;
	    }
	    /**
	     * Formatting each date to "yyyy-MM-dd" and parsing it back drops the time of day. As a
	     * result, 23:00 on one day and 01:00 on the next count as 1 night. The millisecond
	     * difference is divided by 86,400,000 and truncated, and the result is negative if bdate
	     * comes before smdate.
	     */
	    public static int daysBetween(Date smdate,Date bdate){
	        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	        try {
	            smdate = sdf.parse(sdf.format(smdate));
	            bdate = sdf.parse(sdf.format(bdate));

	        } catch (ParseException e) {
	            e.printStackTrace();
	        }
	        Calendar cal = Calendar.getInstance();
	        cal.setTime(smdate);
	        long time1 = cal.getTimeInMillis();
	        cal.setTime(bdate);
	        long time2 = cal.getTimeInMillis();
	        long between_days=(time2-time1)/(1000*3600*24);

	        return Integer.parseInt(String.valueOf(between_days));
	    }
	    
	    /**
	     * A value of 3 or below gives "经济型快捷酒店", and "5" gives "5星级酒店". Text that is not a number
	     * throws NumberFormatException.
	     */
	    public String getStarLevel(String star){
	    	if(Integer.valueOf(star) <=3){
	    		return "经济型快捷酒店";
	    	}else{
	    		return String.valueOf(star)+"星级酒店";
	    	}
	    	
	    }
	    
	   /**
	    * Expects "positive$neutral$negative". For "30$10$10" the total is 50 and the ratio is
	    * (30+10)/50 = 0.8, so the score is 4.0 and the result is {"30","10","10","0.8","4.0"}.
	    * Neutral comments count as favourable. If a part is not a number, the exception is caught:
	    * counts parsed before it stay, later ones stay 0, and the score is "0".
	    */
	   public String[] calculatePositiveCommentLevel(String comment){
		   String[] splitComment = comment.split("\\$");
		   int positive  = 0 ;
		   int neutral = 0 ;
		   int negative = 0 ;
		   double percent = 0.0;;
		   String in5ValueStr = "0";
		    try {
			   positive  = Integer.valueOf(splitComment[0]) ;
			   neutral = Integer.valueOf(splitComment[1]) ;
			   negative = Integer.valueOf(splitComment[2]) ;
			   int total = positive+negative+neutral;
			   double in5Value = 0.0;
			   if(total == 0){
				   in5Value = 5.0; 
			   }else{
				   percent = (double)(positive+neutral)/(positive+negative+neutral);
				   in5Value = 5.0 * percent;
			   }
				DecimalFormat format = new DecimalFormat("0.0");
				in5ValueStr = format.format(in5Value);
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		   String[] ret = {positive+"",neutral+"",negative+"",percent+"",in5ValueStr+""};
		   return ret;
	   }
	    
	   private List<Map<String, Object>> roomTypeTemp = new ArrayList<Map<String,Object>>();
	   /**
	    * Returns after a toast when there is no network. The request path carries the hotel ID,
	    * then the begin and end dates as "yyyy-MM-dd".
	    */
	   public void getRoomTypeByHotelID(){
	       if(!XutilsHttpClient.isNetWorkAvaiable(this)){
	           CustomToast.show(this, R.drawable.toast_worning,getResources().getString(R.string.please_check_network));
	           return;
	       }
	       String url = "http://203.0.113.10:80/mobile/api/v1/hotel/room/type/%s/%s/%s";
	       
	       url = String.format(url, listMap.get(0).get("ID").toString(),new SimpleDateFormat("yyyy-MM-dd").format(beginDate),new SimpleDateFormat("yyyy-MM-dd").format(endDate));
	       MyLog.v(TAG, "url = " + url);
	       XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
	           @Override
	           public void onStart() {
	               MyLog.v(TAG, "onStart()");
	               if (hotelDetailActivity == null) {
	                   return;
	               }
	           }
	           @Override
	           public void onSuccess(ResponseInfo<String> responseInfo) {
	               MyLog.v(TAG, responseInfo.result);
	               if (hotelDetailActivity == null) {
	                   return;
	               }
	               String error;//状态
	               // Returns silently if the body cannot be parsed into a map.
	               Map<String,Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
	               if(resultMap == null){
	            	   return;
	               }
	               // "status" can arrive as text or as a JSON number parsed as Double. Casting to
	               // int turns 1.0 into "1", so both forms compare the same way.
	               if (resultMap.get("status") instanceof String) {
	                   error = (String) resultMap.get("status");
	               }else{
	                   error = String.valueOf((int)((double)(Double) resultMap.get("status")));
	               }
	               MyLog.v(TAG, "error = " + error);
	               String errno;//错误号 错误代码
	               // Only "1" counts as success. An empty roomType array leaves the container
	               // empty.
	               if (error.equals("1")) {// 请求成功
	                   roomTypeList = (List<Map<String, Object>>) resultMap.get("roomType");
	                   if (roomTypeList.isEmpty()) {
	                       return;
	                   }
	                   roomsList = (List<Map<String, Object>>) roomTypeList.get(0).get("rooms");
	                   MyLog.v(TAG, "------------roomType"+ roomTypeList.get(0).get("hotelid"));
	                   MyLog.v(TAG, "-----roomType-----"+ roomTypeList.get(0).get("rooms"));
	                   MyLog.v(TAG, "-----roomsList-----"+ roomsList.size());
	                   bindDataInContainer(roomsList);
	                   
	               } else {// 请求失败，errno包含错误号
	                   errno = resultMap.get("errno") == null ? null : String.valueOf(resultMap.get("errno"));
	               }
	           }
	           @Override
	           public void onFailure(HttpException error, String msg) {
	               MyLog.v(TAG, "onFailure() : msg = " + msg);
	               if (hotelDetailActivity == null) {
	                   return;
	               }
	           }
	       });
	    }
	   
	   /**
	    * Rebuilds the container from scratch. Each row receives the hotel map, the dates, its own
	    * room map, the full room list and the room type list. Any exception stops the loop, and
	    * rows already added stay visible.
	    */
	   public void bindDataInContainer(List<Map<String, Object>> tempList){
		   room_typelist_container.removeAllViews();
		   try{
			   for(int i = 0;i<tempList.size();i++){
				   RoomLinearLayout ll = new RoomLinearLayout(hotelDetailActivity);
				   ll.bindInfo(listMap.get(0), beginDate, endDate, tempList.get(i), tempList, roomTypeList);
				   room_typelist_container.addView(ll);
			   }
			   room_typelist_container.invalidate();
		   }catch(Exception e){
			   e.printStackTrace();
		   }
	   }
	   
	    @Override
	    public void onResume() {
	        super.onResume();
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	    }
	    @Override
	    protected void onDestroy() {
	        // Clearing the field makes the pending request callbacks return early. The bitmap
	        // memory cache is freed before the superclass call.
	        hotelDetailActivity = null;
	        bitmapUtils.clearMemoryCache();
	        super.onDestroy();
	    }
}
