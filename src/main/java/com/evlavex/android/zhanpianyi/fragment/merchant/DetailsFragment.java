/*
 * Shows a merchant's detail page: star ratings, description, recommended images, a web-page row,
 * the first two returned comments and a picture strip. init builds the list with its header and
 * footer, and passes store data already held by the static MerchantsActivity instance to setDatas.
 * It then sends two GET requests, for comments and for store pictures, keyed by
 * MerchantsActivity.storeId. Raw rates are divided by 20 and passed through starnumber to a
 * half-step value, which setRateValue turns into five star drawables. The pictures callback reads
 * the hasIntroduce flag set by setDatas, and both callbacks dismiss the dialog created in
 * getComments, so setDatas and getComments are expected to run before the pictures response
 * arrives.
 */
package com.evlavex.android.zhanpianyi.fragment.merchant;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.activity.going.StoreAppraiseActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.CommonProblemActivity;
import com.evlavex.android.zhanpianyi.adapter.MarchantDetailsAdapter;
import com.evlavex.android.zhanpianyi.adapter.MarchantDetailsNoTitleAdapter;
import com.evlavex.android.zhanpianyi.fragment.AbsFragment;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.AbListView;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DetailsFragment extends AbsFragment implements OnClickListener{

    private static final String TAG = DetailsFragment.class.getSimpleName();
    private ListView mListView;
    private AbListView abList;
    /**
     * Shows the pictures of the two comment blocks. It is created in init, and onDestroy clears
     * its memory cache and sets it to null.
     */
    public BitmapUtils bitmapUtils;
    private MarchantDetailsAdapter marchantDetailsAdapter;
    private MarchantDetailsNoTitleAdapter marchantDetailsPictAdapter;
    /**
     * Backing list for the recommended-image adapter. It starts empty in init and is replaced by
     * the store map's storeRecommendImageList in setDatas, which may be null until refresh
     * substitutes an empty list.
     */
    private List<Map<String, Object>> detailData;

    /**
     * Created only in getComments, and only when the network is available. The pictures callback
     * and onDestroy also dismiss it.
     */
    private ProgressDialog progress;
    /**
     * Query values for the comments URL; getComments is the only reader.
     */
    private String page = "1";
    private String pageSize = "10";
    private RelativeLayout moreAppriase;
    private RelativeLayout weiGuanWangRel;
    private TextView storenameWei;
    private LinearLayout storeIntrodeuceLL;
    /**
     * True when setDatas found a non-empty description. The pictures callback reads it to decide
     * whether the introduction container stays visible when there are no pictures.
     */
    private boolean hasIntroduce = false;

    @Override
    protected int getViewId() {
    	return R.layout.fragment_merchant_details;
    }
    /**
     * Runs after the layout from getViewId is in place, so findViewById resolves against it. The
     * steps run in a fixed order. The header and footer are added before setAdapter. The views
     * used by setDatas and the callbacks are looked up before setDatas runs. setDatas runs before
     * getStorePictures is sent, so hasIntroduce is already known when the pictures arrive.
     */
    @Override
    protected void init() {
        MyLog.v(TAG, "init()");
        bitmapUtils = new BitmapUtils(getActivity());
        mListView = (ListView) findViewById(R.id.list);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.marchant_detail_header,null);
        mListView.addHeaderView(view);
        View views = LayoutInflater.from(getActivity()).inflate(R.layout.marchant_detail_footer,null);
        mListView.addFooterView(views);
        moreAppriase = (RelativeLayout) findViewById(R.id.more_comments);
        storeIntrodeuceLL = (LinearLayout) findViewById(R.id.store_introduce_linear);
        weiGuanWangRel = (RelativeLayout) findViewById(R.id.wei_guan_wang_rel);
        storenameWei = (TextView) findViewById(R.id.storename_wei);
        abList = (AbListView) findViewById(R.id.ablist);
        detailData = new ArrayList<Map<String, Object>>();
    		// detailData was just created empty, so no_datas is made visible here; refresh later
    		// sets it to GONE.
    		if(detailData.size()==0) {
        		findViewById(R.id.no_datas).setVisibility(View.VISIBLE);
            }else {
            	findViewById(R.id.no_datas).setVisibility(View.VISIBLE);
            }
        marchantDetailsAdapter = new MarchantDetailsAdapter(getActivity(), detailData);

        mListView.setAdapter(marchantDetailsAdapter);

        // Store data comes from the static activity instance. If it is not there yet, setDatas is
        // public and can be called later; it works once mListView exists.
        if (MerchantsActivity.merchantsActivity != null && MerchantsActivity.merchantsActivity.storeData != null) {
            setDatas(MerchantsActivity.merchantsActivity.storeData);
        }
        // Sent first because it creates the progress dialog that the pictures callback later
        // dismisses.
        getComments(1,2);
        getStorePictures();
        moreAppriase.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), StoreAppraiseActivity.class);
				// The id may be a number or numeric text. It is parsed as a double and truncated,
				// e.g. 12.0 becomes 12. storeData must still be present when the row is tapped.
				intent.putExtra("storeId", (int)Double.parseDouble(MerchantsActivity.merchantsActivity.storeData.get("id").toString()));
				// Type 8 and item 0 match the fixed path segments used by getComments.
				intent.putExtra("type", "8");
				intent.putExtra("title", "商户评价");
				intent.putExtra("itemId", "0");

				getActivity().startActivity(intent);
			}
		});
    }

    /**
     * Fills the header from a store map and returns with no effect until init has found mListView.
     * Each rate key must hold a Double or be absent; absent becomes 0.0. A rate is divided by 20,
     * so 100 means five stars. For example, 86 gives 4.3: starnumber rounds it up to 4.5 for the
     * icons, while the text shows 4.3 after rounding to one decimal.
     */
    public void setDatas(final Map<String, Object> datas) {
        MyLog.v(TAG, "setDatas()");
        if (mListView == null) {
            return;
        }
        ImageView d0, d1, d2;
        ImageView d3, d4;
        Double averageRate = datas.get("averageRate") == null? (Double) 0.0: (Double)datas.get("averageRate");
        d0 = (ImageView)findViewById(R.id.dou0);
        d1 = (ImageView)findViewById(R.id.dou1);
        d2 = (ImageView)findViewById(R.id.dou2);
        d3 = (ImageView)findViewById(R.id.dou3);
        d4 = (ImageView)findViewById(R.id.dou4);
		// starnumber returns 0 when the rate was absent, zero, negative or above 100. Such stores
		// get full pingjiaxingji icons and the text 5.0 rather than zero stars.
		if(starnumber(averageRate/20) == 0) {
			d0.setBackgroundResource(R.drawable.pingjiaxingji);
			d1.setBackgroundResource(R.drawable.pingjiaxingji);
			d2.setBackgroundResource(R.drawable.pingjiaxingji);
			d3.setBackgroundResource(R.drawable.pingjiaxingji);
			d4.setBackgroundResource(R.drawable.pingjiaxingji);
			((TextView)findViewById(R.id.total_score)).setText("5.0");
		}else {
			setRateValue(starnumber(averageRate/20), d0, d1, d2, d3, d4);
			// Rounds to one decimal for display, e.g. 4.27 -> Math.round(42.7) = 43 -> 4.3.
			averageRate = ((double)Math.round(averageRate/20 * 10))/10.0;
			((TextView)findViewById(R.id.total_score)).setText(averageRate+"");
		}
		Double environmentRate = datas.get("environmentRate") == null? (Double) 0.0: (Double)datas.get("environmentRate");
		d0 = (ImageView)findViewById(R.id.dou00);
        d1 = (ImageView)findViewById(R.id.dou01);
        d2 = (ImageView)findViewById(R.id.dou02);
        d3 = (ImageView)findViewById(R.id.dou03);
        d4 = (ImageView)findViewById(R.id.dou04);
        // The environment row follows the same rule as the overall score. Its zero case goes
        // through setRateValue(5.0), which sets pingjiaxingji on all five icons.
        if(starnumber(environmentRate/20) == 0) {
        	setRateValue(5.0, d0, d1, d2, d3, d4);
        	((TextView)findViewById(R.id.score0)).setText("5.0");
        }else {
        	setRateValue(starnumber(environmentRate/20), d0, d1, d2, d3, d4);        
        	double environment = ((double)Math.round(environmentRate/20 * 10))/10.0;
        	((TextView)findViewById(R.id.score0)).setText(environment+"");
        }
        // The service and product rows repeat the same pattern with their own view ids.
        Double serviceRate = datas.get("serviceRate") == null? (Double) 0.0: (Double)datas.get("serviceRate");
        d0 = (ImageView)findViewById(R.id.dou10);
        d1 = (ImageView)findViewById(R.id.dou11);
        d2 = (ImageView)findViewById(R.id.dou12);
        d3 = (ImageView)findViewById(R.id.dou13);
        d4 = (ImageView)findViewById(R.id.dou14);
        if(starnumber(serviceRate/20) == 0) {
        	setRateValue(5.0, d0, d1, d2, d3, d4);
        	((TextView)findViewById(R.id.score1)).setText("5.0");
        }else {
        	setRateValue(starnumber(serviceRate/20), d0, d1, d2, d3, d4);
        	double service = ((double)Math.round(serviceRate/20 * 10))/10.0;
        	((TextView)findViewById(R.id.score1)).setText(service+"");
        }
        Double productRate = datas.get("productRate") == null? (Double) 0.0: (Double)datas.get("productRate");
        d0 = (ImageView)findViewById(R.id.dou20);
        d1 = (ImageView)findViewById(R.id.dou21);
        d2 = (ImageView)findViewById(R.id.dou22);
        d3 = (ImageView)findViewById(R.id.dou23);
        d4 = (ImageView)findViewById(R.id.dou24);
        if(starnumber(productRate/20) == 0) {
        	((TextView)findViewById(R.id.score2)).setText("5.0");
        	setRateValue(5.0, d0, d1, d2, d3, d4);
        }else {
        	double product = ((double)Math.round(productRate/20 * 10))/10.0;
        	((TextView)findViewById(R.id.score2)).setText(product+"");
        	setRateValue(starnumber(productRate/20), d0, d1, d2, d3, d4);
        }
        // Concatenating with "" turns a missing value into the text null. So a missing key, the
        // literal text null and an empty string all count as no description.
        if(!(""+datas.get("depict")).equals("null") && !(""+datas.get("depict")).equals("")) {
        	hasIntroduce = true;
        	((TextView)findViewById(R.id.store_introduce)).setVisibility(View.VISIBLE);
        	((TextView)findViewById(R.id.store_introduce)).setText(""+datas.get("depict"));
        }else {
        	((TextView)findViewById(R.id.store_introduce)).setVisibility(View.GONE);
        	hasIntroduce = false;
        }
        // Replaces the list reference rather than copying its entries. The value may be null,
        // which refresh turns into a new empty list.
        detailData = (List<Map<String, Object>>) datas.get("storeRecommendImageList");
        refresh();
        storenameWei.setText(datas.get("name")+"微官网");
        // The row is shown only for a non-null URL that is neither empty nor the text null;
        // otherwise it is hidden.
        if(datas.get("weiguanURL") != null && !datas.get("weiguanURL").equals("") 
        		&& !datas.get("weiguanURL").equals("null")) {
        	weiGuanWangRel.setVisibility(View.VISIBLE);
        	weiGuanWangRel.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View arg0) {
    				Intent intent = new Intent(getActivity(),CommonProblemActivity.class);
    				Bundle bundle = new Bundle();
    		    	bundle.putString("title", "微官网");
    		    	// The URL is read from the captured map at click time, not when the listener
    		    	// is set.
    		    	String url = (String)datas.get("weiguanURL");
					bundle.putString("url", url);
					intent.putExtras(bundle);
    				DetailsFragment.this.startActivity(intent);
    			}
    		});
        }else {
        	weiGuanWangRel.setVisibility(View.GONE);
        }
    }
    
    // Rounds a 0-5 score up to the next half star; 0 when out of range.
    public double starnumber(double star) {
    	// Each band has an exclusive lower bound and an inclusive upper bound: 0.3 -> 0.5, 2.0 ->
    	// 2, 2.01 -> 2.5, 4.3 -> 4.5. Zero, negatives, NaN and anything above 5 match no band and
    	// keep 0.
    	double v = 0;
		if(star>0 && star<=0.5) v = 0.5; 
		else if(star>0.5 && star<=1) v = 1;
		else if(star>1 && star<=1.5) v = 1.5; 
		else if(star>1.5 && star<=2) v = 2;
		else if(star>2 && star<=2.5) v = 2.5; 
		else if(star>2.5 && star<=3) v = 3;
		else if(star>3 && star<=3.5) v = 3.5; 
		else if(star>3.5 && star<=4) v = 4;
		else if(star>4 && star<=4.5) v = 4.5; 
		else if(star>4.5 && star<=5) v = 5;
		
    	return v;
    }
    @Override
    public void onResume() {
        MyLog.v(TAG, "onResume()");
        super.onResume();
    }


    @Override
    public void onPause() {
        MyLog.v(TAG, "onPause()");
        super.onPause();
    }

    /**
     * Dismisses a dialog that is still open and clears the image memory caches of this fragment
     * and of both adapters, all before the superclass call. Each adapter is checked for null
     * first, because the pictures adapter exists only after a successful pictures response.
     */
    @Override
    public void onDestroy() {
        MyLog.v(TAG, "onDestroy()");
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        if (bitmapUtils != null) {
            bitmapUtils.clearMemoryCache();
            bitmapUtils = null;
        }
        if (marchantDetailsAdapter != null) {
            marchantDetailsAdapter.bitmapUtils.clearMemoryCache();
        }
        if (marchantDetailsPictAdapter != null) {
        	marchantDetailsPictAdapter.bitmapUtils.clearMemoryCache();
        }

        super.onDestroy();
    }

	/**
	 * Required by the OnClickListener interface but empty. Taps are handled by the anonymous
	 * listeners set in init and setDatas.
	 */
	@Override
	public void onClick(View view) {
		
	}

    /**
     * Rebinds the recommended-image list to detailData and returns early before init. A null list
     * becomes an empty one, and a missing adapter is created. tuijian_ll is shown only when the
     * list has entries, and no_datas is hidden in both cases.
     */
    public void refresh() {
        MyLog.v(TAG, "refresh()");
        if (mListView == null) {
        	return ;
        }

        if (detailData == null) {
            detailData = new ArrayList<Map<String, Object>>();
        }
        if (marchantDetailsAdapter == null) {
            marchantDetailsAdapter = new MarchantDetailsAdapter(getActivity(), detailData);
        }
    	if(detailData.size()==0) {
    		findViewById(R.id.no_datas).setVisibility(View.GONE);
    		findViewById(R.id.tuijian_ll).setVisibility(View.GONE);
        }else {
        	findViewById(R.id.no_datas).setVisibility(View.GONE);
        	findViewById(R.id.tuijian_ll).setVisibility(View.VISIBLE);
        }

        // The adapter is set again and handed the current list, because setDatas may have replaced
        // the list object the adapter was built with.
        mListView.setAdapter(marchantDetailsAdapter);
        marchantDetailsAdapter.refreshData(detailData);
        marchantDetailsAdapter.notifyDataSetInvalidated();
    }
    
/**
 * Requests the store's comments and fills the comment blocks. With no network it shows a toast and
 * creates no dialog. The path uses MerchantsActivity.storeId with type 8 and item 0, plus the page
 * and pageSize fields. On status 1, only the first two entries are shown, in comment0 and
 * comment1.
 */
private void getComments(int typeId,int categoryId) {
    	
        MyLog.v(TAG, "getComments()");
        if(!XutilsHttpClient.isNetWorkAvaiable(getActivity())) {
        	CustomToast.show(getActivity(), R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        }else {
        	progress = ProgressDialog.show(getActivity(), null, getString(R.string.waiting));
        	// Cancelable, so back can close the dialog while the request runs.
        	progress.setCancelable(true);
		    String url = "http://203.0.113.10:80/mobile/api/v1/store/%s/type/%s/item/%s/comments?page=%s&pageSize=%s";
		    url = String.format(url, String.valueOf(MerchantsActivity.storeId), "8","0", page, pageSize);
		    MyLog.v(TAG, "url = " + url);
		    XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
	            @Override
	            public void onSuccess(ResponseInfo<String> responseInfo) {
	                MyLog.v(TAG, responseInfo.result);
	                // The fragment may have been detached while the request ran. With no activity,
	                // views and resources are unavailable, so the response is dropped.
	                if (getActivity() == null) {
	                    return;
	                }
	                progress.dismiss();
	                Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
	                if (resultMap != null) {
	                    // status must be a Double in the parsed map; a missing status fails on
	                    // unboxing.
	                    int status = (int)((double)((Double)resultMap.get("status")));
	                    if (status == 1) {
	                    	List<Map<String, Object>> dataList = (List<Map<String, Object>>)resultMap.get("comments");
	                    	// Parsed through its string form, so any numeric representation works,
	                    	// e.g. 3.0 -> 3. The value must be present and numeric.
	                    	int totalCount = (int) Double.parseDouble(""+resultMap.get("totalCount"));
	                    	if(totalCount != 0) {
	                    		((TextView)findViewById(R.id.custom_num)).setText(totalCount+"人评价");
	                    	}else {
	                    		((TextView)findViewById(R.id.custom_num)).setText("暂无用户评价");
	                    	}
	                    	// The link to the full appraisal list appears from two comments up;
	                    	// e.g. totalCount 1 hides it.
	                    	if(totalCount >= 2) {
	                    		moreAppriase.setVisibility(View.VISIBLE);
	                    	}else {
	                    		moreAppriase.setVisibility(View.GONE);
	                    	}
	                    	// The comments list must be present. Its first entry fills comment0.
	                    	if(dataList.size()>0) {
	                    		LinearLayout layout = (LinearLayout)findViewById(R.id.comment0);
	                    		layout.setVisibility(View.VISIBLE);
	                    		// A missing name, or the text null, shows a fixed placeholder name
	                    		// instead.
	                    		if((""+ dataList.get(0).get("memberName")).equals("null")) {
		                    		((TextView)layout.findViewById(R.id.user_name)).setText("匿名用户");
		                    	}else {
		                    		((TextView)layout.findViewById(R.id.user_name)).setText(""+ dataList.get(0).get("memberName"));
		                    	}
	                        	// Re-formats the date to its leading yyyy-MM-dd part. parse reads
	                        	// from the start and ignores trailing text, so a value with a time
	                        	// suffix shows only the date. If parsing fails, the raw value is
	                        	// shown.
	                        	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd"); 
	                        	Date date = null;
								try {
									date = sDateFormat.parse((String)dataList.get(0).get("createdDate"));
								} catch (ParseException e) {
									e.printStackTrace();
								}
	                        	((TextView)layout.findViewById(R.id.date)).setText(date != null ? sDateFormat.format(date) : ""+ dataList.get(0).get("createdDate"));
	                        	((TextView)layout.findViewById(R.id.comments)).setText(""+ dataList.get(0).get("comment"));
	                        	// Uses the same rating math as setDatas: the text is
	                        	// averageRate/20 rounded to one decimal, and the stars use
	                        	// starnumber of it. The entry's averageRate must be a non-null
	                        	// Double.
	                        	Double averageRate = (Double)dataList.get(0).get("averageRate");
	            		        ImageView d0, d1, d2;
	            		        ImageView d3, d4;
	            		        d0 = (ImageView)layout.findViewById(R.id.dou0);
	            		        d1 = (ImageView)layout.findViewById(R.id.dou1);
	            		        d2 = (ImageView)layout.findViewById(R.id.dou2);
	            		        d3 = (ImageView)layout.findViewById(R.id.dou3);
	            		        d4 = (ImageView)layout.findViewById(R.id.dou4); 
	            		        TextView score = (TextView)layout.findViewById(R.id.store_item_score);
	            		        double dd = ((double)Math.round(averageRate/20 * 10))/10.0;
	            		        score.setText(dd+"");
	            		        DetailsFragment.this.setRateValue(starnumber(averageRate/20), d0, d1, d2, d3, d4);
	                        	// Passes the entry's picture URL to BitmapUtils to display in the
	                        	// block's image view.
	                        	bitmapUtils.display(layout.findViewById(R.id.image), (String)dataList.get(0).get("picture"));
	                    	}
	                    	// The second entry fills comment1 the same way.
	                    	if(dataList.size()>1) {
	                    		LinearLayout layout = (LinearLayout)findViewById(R.id.comment1);
	                    		layout.setVisibility(View.VISIBLE);
	                    		if((""+ dataList.get(1).get("memberName")).equals("null")) {
		                    		((TextView)layout.findViewById(R.id.user_name)).setText("匿名用户");
		                    	}else {
		                    		((TextView)layout.findViewById(R.id.user_name)).setText(""+ dataList.get(1).get("memberName"));
		                    	}
	                        	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd"); 
	                        	Date date = null;
								try {
									date = sDateFormat.parse((String)dataList.get(1).get("createdDate"));
								} catch (ParseException e) {
									e.printStackTrace();
								}
	                        	((TextView)layout.findViewById(R.id.date)).setText(date != null ? sDateFormat.format(date) : ""+ dataList.get(1).get("createdDate"));
	                        	((TextView)layout.findViewById(R.id.comments)).setText(""+ dataList.get(1).get("comment"));
	                        	Double averageRate = (Double)dataList.get(1).get("averageRate");
	            		        ImageView d0, d1, d2;
	            		        ImageView d3, d4;
	            		        d0 = (ImageView)layout.findViewById(R.id.dou0);
	            		        d1 = (ImageView)layout.findViewById(R.id.dou1);
	            		        d2 = (ImageView)layout.findViewById(R.id.dou2);
	            		        d3 = (ImageView)layout.findViewById(R.id.dou3);
	            		        d4 = (ImageView)layout.findViewById(R.id.dou4); 
	            		        TextView score = (TextView)layout.findViewById(R.id.store_item_score);
	            		        double dd = ((double)Math.round(averageRate/20 * 10))/10.0;
	            		        score.setText(dd+"");
	            		        DetailsFragment.this.setRateValue(starnumber(averageRate/20), d0, d1, d2, d3, d4);
	                        	bitmapUtils.display(layout.findViewById(R.id.image), (String)dataList.get(1).get("picture"));
	                    	}
	                        return;
	                    }else {
	                        // Any status other than 1 shows the response's message text in an
	                        // error toast.
	                        String errorInfo = (String)resultMap.get("message");
	                        MyLog.v(TAG, "errorInfo = " + errorInfo);
	                        CustomToast.show(getActivity(), R.drawable.toast_error, errorInfo);
	                    }
	                }
	
	            }
	
	            @Override
	            public void onStart() {
	                MyLog.v(TAG, "onStart()");
	                if (getActivity() != null) {
	                	progress.show();
	                }
	
	            }
	
	            @Override
	            public void onFailure(HttpException error, String msg) {
	                MyLog.v(TAG, "onFailure() : msg = " + msg);
	                // Failure only closes the dialog; no toast is shown and nothing is retried.
	                if (getActivity() != null) {
	                	progress.dismiss();
	                }
	            }
	        });
        }
    }
    
    // Fills the five star icons with full, half or empty stars for a 0-5 value.
    private void setRateValue(double averageRate, ImageView d0, ImageView d1, ImageView d2, ImageView d3, ImageView d4) {
    	// Upper bounds are inclusive. 3.5 gives pingjiaxingji on the first three icons,
    	// pingjiaxingji_3 on the fourth and pingjiaxingji_1 on the fifth. 3.6 gives four
    	// pingjiaxingji and one pingjiaxingji_1. Zero or less puts pingjiaxingji_1 on all five.
    	// Values above 5 match no branch, so the icons keep their previous drawables.
    	if(averageRate <= 0.0){
			d0.setBackgroundResource(R.drawable.pingjiaxingji_1);
			d1.setBackgroundResource(R.drawable.pingjiaxingji_1);
			d2.setBackgroundResource(R.drawable.pingjiaxingji_1);
			d3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			d4.setBackgroundResource(R.drawable.pingjiaxingji_1);
		}else if(averageRate <= 0.5) {
			d0.setBackgroundResource(R.drawable.pingjiaxingji_3);
			d1.setBackgroundResource(R.drawable.pingjiaxingji_1);
			d2.setBackgroundResource(R.drawable.pingjiaxingji_1);
			d3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			d4.setBackgroundResource(R.drawable.pingjiaxingji_1);
		}else if(averageRate <= 1){
			d0.setBackgroundResource(R.drawable.pingjiaxingji);
			d1.setBackgroundResource(R.drawable.pingjiaxingji_1);
			d2.setBackgroundResource(R.drawable.pingjiaxingji_1);
			d3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			d4.setBackgroundResource(R.drawable.pingjiaxingji_1);
		}else if(averageRate <= 1.5) {
			d0.setBackgroundResource(R.drawable.pingjiaxingji);
			d1.setBackgroundResource(R.drawable.pingjiaxingji_3);
			d2.setBackgroundResource(R.drawable.pingjiaxingji_1);
			d3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			d4.setBackgroundResource(R.drawable.pingjiaxingji_1);
		}else if(averageRate <= 2){
			d0.setBackgroundResource(R.drawable.pingjiaxingji);
			d1.setBackgroundResource(R.drawable.pingjiaxingji);
			d2.setBackgroundResource(R.drawable.pingjiaxingji_1);
			d3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			d4.setBackgroundResource(R.drawable.pingjiaxingji_1);		
		}else if(averageRate <= 2.5) {
			d0.setBackgroundResource(R.drawable.pingjiaxingji);
			d1.setBackgroundResource(R.drawable.pingjiaxingji);
			d2.setBackgroundResource(R.drawable.pingjiaxingji_3);
			d3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			d4.setBackgroundResource(R.drawable.pingjiaxingji_1);		
		}else if(averageRate <= 3){
			d0.setBackgroundResource(R.drawable.pingjiaxingji);
			d1.setBackgroundResource(R.drawable.pingjiaxingji);
			d2.setBackgroundResource(R.drawable.pingjiaxingji);
			d3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			d4.setBackgroundResource(R.drawable.pingjiaxingji_1);
		}else if(averageRate <= 3.5) {
			d0.setBackgroundResource(R.drawable.pingjiaxingji);
			d1.setBackgroundResource(R.drawable.pingjiaxingji);
			d2.setBackgroundResource(R.drawable.pingjiaxingji);
			d3.setBackgroundResource(R.drawable.pingjiaxingji_3);
			d4.setBackgroundResource(R.drawable.pingjiaxingji_1);
		}else if(averageRate <= 4){
			d0.setBackgroundResource(R.drawable.pingjiaxingji);
			d1.setBackgroundResource(R.drawable.pingjiaxingji);
			d2.setBackgroundResource(R.drawable.pingjiaxingji);
			d3.setBackgroundResource(R.drawable.pingjiaxingji);
			d4.setBackgroundResource(R.drawable.pingjiaxingji_1);
		}else if(averageRate <= 4.5){
			d0.setBackgroundResource(R.drawable.pingjiaxingji);
			d1.setBackgroundResource(R.drawable.pingjiaxingji);
			d2.setBackgroundResource(R.drawable.pingjiaxingji);
			d3.setBackgroundResource(R.drawable.pingjiaxingji);
			d4.setBackgroundResource(R.drawable.pingjiaxingji_3);
		}else if(averageRate <= 5) {
			d0.setBackgroundResource(R.drawable.pingjiaxingji);
			d1.setBackgroundResource(R.drawable.pingjiaxingji);
			d2.setBackgroundResource(R.drawable.pingjiaxingji);
			d3.setBackgroundResource(R.drawable.pingjiaxingji);
			d4.setBackgroundResource(R.drawable.pingjiaxingji);
		}
    }
    
    /**
     * Requests the first page of store pictures with a page size of 100 and binds them to abList
     * through a new MarchantDetailsNoTitleAdapter. With no network it only shows a toast. A null
     * pictures list leaves every view unchanged.
     */
    private void getStorePictures() {
        MyLog.v(TAG, "getStorePictures()");
        if(!XutilsHttpClient.isNetWorkAvaiable(getActivity())) {
        	CustomToast.show(getActivity(), R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        }else {
		    String url = "http://203.0.113.10:80/mobile/api/v1/store/%s/pictures?pageIndex=%s&pageSize=%s";
		    url = String.format(url, String.valueOf(MerchantsActivity.storeId), "1", "100");
		    MyLog.v(TAG, "url = " + url);
		    XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
	            @Override
	            public void onSuccess(ResponseInfo<String> responseInfo) {
	                MyLog.v(TAG, responseInfo.result);
	                if (getActivity() == null) {
	                    return;
	                }
	                // Dismisses the dialog created by getComments. This method creates none, so
	                // progress must already exist when this response arrives.
	                progress.dismiss();
	                Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
	                if (resultMap != null) {
	                    int status = (int)((double)((Double)resultMap.get("status")));
	                    if (status == 1) {
	                    	List<Map<String, Object>> dataList = (List<Map<String, Object>>)resultMap.get("pictures");
	                    	if(dataList != null) {
	                    		// Only the empty case sets storeIntrodeuceLL; when pictures exist,
	                    		// it keeps whatever state it had.
	                    		if(dataList.size() == 0) {
	                    			if(!hasIntroduce) {
	                    				storeIntrodeuceLL.setVisibility(View.GONE);
	                    			}else {
	                    				storeIntrodeuceLL.setVisibility(View.VISIBLE);
	                    			}
	                    			abList.setVisibility(View.GONE);
	                    		}else {
	                    			abList.setVisibility(View.VISIBLE);
	                    		}
	                    		// A new adapter is built for each response. It replaces the one
	                    		// whose cache onDestroy clears.
	                    		marchantDetailsPictAdapter = new MarchantDetailsNoTitleAdapter(getActivity(), dataList);
		                        abList.setAdapter(marchantDetailsPictAdapter);
	                    	}
	                        return;
	                    }else {
	                        // On other statuses the errno value is shown rather than a message; a
	                        // missing errno gives null text.
	                        String errorInfo = resultMap.get("errno") == null ? null : String.valueOf(resultMap.get("errno"));
	                        MyLog.v(TAG, "errorInfo = " + errorInfo);
	                        CustomToast.show(getActivity(), R.drawable.toast_error, errorInfo);
	                    }
	                }
	
	            }
	
	            @Override
	            public void onStart() {
	                MyLog.v(TAG, "onStart()");
	                // This check leads to no action; the dialog is shown and managed by
	                // getComments.
	                if (getActivity() == null) {
	                }
	
	            }
	
	            @Override
	            public void onFailure(HttpException error, String msg) {
	                MyLog.v(TAG, "onFailure() : msg = " + msg);
	                // On failure the shared dialog is closed, but only while the fragment is
	                // attached.
	                if (getActivity() != null) {
	                	progress.dismiss();
	                }
	            }
	        });
        }
    }
    
}
