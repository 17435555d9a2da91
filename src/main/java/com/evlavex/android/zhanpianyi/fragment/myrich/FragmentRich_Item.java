/*
 * Shows a wealth ranking. It fetches either the overall ranking or the daily ranking from the
 * server, depending on `richType` ("0" or "1"). The user's own entry (`selfRank`) fills a header
 * with their rank, avatar, sum and a randomly picked quip, and the `rankings` array feeds a
 * `RichListAdapter`. `onCreateView` must fill the quip lists and bind the views before `getData`
 * runs, because the request callback writes into both. Pull-to-refresh at either end posts a
 * reload that resets `index` and calls `getData` again. The chosen quip is also kept in the static
 * `Share_text`.
 */
package com.evlavex.android.zhanpianyi.fragment.myrich;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.RichListAdapter;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CircleImageView;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class FragmentRich_Item extends Fragment implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener {
	
	/**
	 * Page marker read in the success callback: when it is 1 the collected list is cleared before
	 * new rows are added. Every shown caller sets it to 1 before calling `getData`.
	 */
	int index = 1;
	/**
	 * Random positions into `strArray` and `strArrayAfter`, redrawn on each `initUIData` call.
	 */
	int randomNumb = 1;
	int randomAfterNumb = 1;
	
	/**
	 * Quips for ranks 1 to 4; `strArrayAfter` holds those for ranks above 4 and for rank 0.
	 */
	private ArrayList<String> strArray;	
	private  ArrayList<String> strArrayAfter;
	private BitmapUtils bitmapUtils;
	private CircleImageView avavatarImge;
	
	private LinearLayout richItemLayout;
	
	private TextView rankingView;
	private TextView richDescView;
	private TextView nickNameView;
	private TextView richSumView;
	private TextView richTimeView;
	private ImageView noDataImg;
	
	private int defaultSize;
	/**
	 * Derived as `defaultSize` times screen density, e.g. 8 × 2.0 = 16. It is passed to
	 * `setTextSize`, which reads the value as scaled pixels.
	 */
	private int textsize;
	
	/**
	 * Static, so it holds the quip from whichever instance last ran `initUIData` and can be read
	 * without a fragment reference.
	 */
	public static String Share_text;//分享所用文字
	
	private PullToRefreshView mPullToRefreshView;
	private ListView mPTRListView;
	private String url;
	
	View fragView;
	
	private Map<String, Object> topMap;
	
	private RichListAdapter adapter;
	/**
	 * The list handed to the adapter; `dataListTemp` holds only the `rankings` array from the
	 * latest response.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> dataListTemp = new ArrayList<Map<String, Object>>();
	/**
	 * Taken from `selfRank` and passed to the adapter only when the adapter is first created.
	 */
	private int memberId = 0;
	Context mContext;
	ListView mRealListView;
	
	private String richType;
	private String token;
	
	/** For the fragment manager when it recreates the rankings: richType comes back from the arguments. */
	public FragmentRich_Item() {
		super();
	}
	
	/**
	 * Stores `richType` in the arguments bundle as well as the field, so it is still available
	 * after the fragment is recreated.
	 */
	public FragmentRich_Item(String richType) {
		super();
		this.richType = richType;
		Bundle args = new Bundle();
		args.putString("richType", richType);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read from the arguments rather than the field, so an instance rebuilt through the no-arg
		// constructor gets the value too.
		richType = getArguments().getString("richType");
		token = CommonSettingProvider.MainSet.getToken(getActivity());
		fragView = inflater.inflate(R.layout.rich_list_fragment , container , false);  
		
		strArray = new ArrayList<String>();
		strArrayAfter = new ArrayList<String>();
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		defaultSize = 8;
		textsize = (int) (defaultSize * dm.density);
		
		// Runs before `getData` because `initUIData` indexes into these lists when the response
		// arrives.
		AddData();
		
		initUI(fragView);
		index = 1;
		getData();
		
		return fragView;		
	}

	/**
	 * Fills the two quip lists, 5 entries in `strArray` and 26 in `strArrayAfter`; `initUIData`
	 * draws random indices into them.
	 */
	private void AddData() {
		strArray.add("上班只选直升机,你的消费直接影响着国家GDP");
		strArray.add("我只想安静的做个天下第二,谁也别拦着我!");
		strArray.add("你的财富太多了,建议雇佣几个保镖");
		strArray.add("再努力努力进入前三,迎娶白富美走向人生辉煌 ");
		strArray.add("你的财富太多了,建议雇佣几个保镖，千万别告诉坏人");
		strArrayAfter.add("OMG,你就是传说中的隐形富豪");
        strArrayAfter.add("每天叫醒的不是闹钟而是金钱");
		strArrayAfter.add("昨晚做梦,梦到卡里多了好多钱");
		strArrayAfter.add("如果今天有朋友结婚,我会阔气的封个1W红包");
		strArrayAfter.add("其实我是靠刷脸挣钱的");
		strArrayAfter.add("每天早上我都不敢睁开眼,怕金币亮瞎了眼");
		strArrayAfter.add("心好累,钱太多");
		strArrayAfter.add("下个月的太空旅游费,已挣够");
		strArrayAfter.add("越努力,越幸福");
		strArrayAfter.add("朕不差钱,爱妃们快来泡我吧");
		strArrayAfter.add("你这么有钱,你家里人知道吗");
		strArrayAfter.add("那么多钱,哪来的?我也是醉了");
		strArrayAfter.add("日照香炉生紫烟,挣钱真的不容易");
		strArrayAfter.add("加油,向比尔盖茨冲刺");
		strArrayAfter.add("不要崇拜哥,哥,一直都想做传说");
		strArrayAfter.add("看到那么多钱,我的内心几乎是崩溃的");
		strArrayAfter.add("重要的事情说三遍,好有钱,好有钱,好有钱");
		strArrayAfter.add("那么点钱买不了女朋友,并没有什么卵用");
		strArrayAfter.add("没钱的人都睡了,有钱的人还醒着");
		strArrayAfter.add("你带着我,我带着钱");
		strArrayAfter.add("我单方面宣布,我是全村最有钱的人,在梦里");
		strArrayAfter.add("有钱人就要多读书");
		strArrayAfter.add("你变了,变的越来越有钱了");
		strArrayAfter.add("有钱人爱装B,我就是那个爱装B的人");
		strArrayAfter.add("梦想还是要有的,万一实现了呢");
		strArrayAfter.add("相信奇迹,屌丝也能逆袭");
	}
	
	private void initUI(View fragView) {
		Calendar cl = Calendar.getInstance();
		// Moves the calendar back one day, so the daily ranking is labelled with yesterday's date.
		getBeforeDay(cl);
        int year = cl.get(Calendar.YEAR);
        // `Calendar.MONTH` is zero-based, hence +1; the label is built without zero padding, e.g.
        // year.5.7.
        int month = cl.get(Calendar.MONTH)+1;
        int day = cl.get(Calendar.DAY_OF_MONTH);
        
        bitmapUtils = new BitmapUtils(getActivity());
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_no_res_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_no_res_bg);
        
		mPTRListView = (ListView) fragView.findViewById(R.id.list);
		mPTRListView.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.rich_list_item_first, null));
		mPullToRefreshView = (PullToRefreshView) fragView.findViewById(R.id.pull_refresh_view);
		
		richItemLayout = (LinearLayout) fragView.findViewById(R.id.rich_list_item_linear);
		rankingView = (TextView) fragView.findViewById(R.id.rich_ranking);
		rankingView.setTextSize(textsize);
		richDescView = (TextView) fragView.findViewById(R.id.rich_desc);
		nickNameView = (TextView) fragView.findViewById(R.id.rich_item_first_nickname);
		richSumView = (TextView) fragView.findViewById(R.id.rich_item_first_sum);
		avavatarImge = (CircleImageView) fragView.findViewById(R.id.rich_avatar);
		noDataImg = (ImageView) fragView.findViewById(R.id.nothing_data_img);
		
		richTimeView = (TextView) fragView.findViewById(R.id.rich_datetime);
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		// Only the daily ranking ("1") shows the date label; every other type hides it.
		if(richType.equals("1")) {
			richTimeView.setVisibility(View.VISIBLE);
			richTimeView.setText(new StringBuilder().append(year).append(".").append(month).append(".").append(day));
		}else {
			richTimeView.setVisibility(View.GONE);
		}
	}
	
	private static Calendar getBeforeDay(Calendar c) {
        int day = c.get(Calendar.DAY_OF_MONTH);
        // On the first of a month this sets day 0, which the default lenient Calendar rolls to the
        // last day of the previous month.
        c.set(Calendar.DAY_OF_MONTH, day - 1);
        return c;
    }
	
	private void getData() {
		// When offline, no request is sent; a toast and the no-network image are shown instead.
		if(!XutilsHttpClient.isNetWorkAvaiable(getActivity())) {
    		CustomToast.show(getActivity(), R.drawable.toast_worning, getResources()
    				.getString(R.string.please_check_network));
    		noDataImg.setVisibility(View.VISIBLE);
    		noDataImg.setBackgroundResource(R.drawable.no_wifi_img);
    		
    	}else {
			RequestParams params = new RequestParams();
			params.addHeader("token",token);
			// "0" selects the total ranking and "1" the daily one; any other value leaves `url`
			// unchanged from its previous value.
			if(richType.equals("0")) {
				url = "http://203.0.113.10:80/mobile/api/v1/credit/total/rank";
			}else if(richType.equals("1")) {
				url = "http://203.0.113.10:80/mobile/api/v1/credit/day/rank";
			}
			
			MyLog.v("Zmy------>url----", url);
			XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v("Zmy------>", responseInfo.result);
					// The response can arrive after the fragment has left its activity; in that
					// case nothing is touched.
					if(getActivity() != null) {		
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
						
						if(resultMap != null) {
							String error;
							// The JSON parser may deliver `status` as a String or as a Double,
							// e.g. 1.0 becomes "1" through the int cast.
							if(resultMap.get("status") instanceof String) {
								error = (String) resultMap.get("status");
							}else {
								error = String.valueOf((int)(((Double) resultMap.get("status")).doubleValue()));
							}
							
							MyLog.v("Zmy---->", "error = "+error);
							if(error.equals("1")) {
								
								topMap = (Map<String, Object>) resultMap.get("selfRank");
								if(topMap != null) {
									initUIData(topMap);
									// `memberId` goes through its string form to a double and then
									// to an int, so 42.0 becomes 42.
									memberId = (int)(Double.parseDouble(""+topMap.get("memberId")));
								}
								
								dataListTemp = (List<Map<String, Object>>) resultMap.get("rankings");
								
								if(index == 1) {
									dataList.clear();
								}
								dataList.addAll(dataListTemp);
								
								// The adapter is built once; later responses pass the same
								// `dataList` to `refreshData`.
								if(adapter == null) {
									adapter = new RichListAdapter(getActivity(), dataList, memberId);
									mPTRListView.setAdapter(adapter);
									
								}else {
									adapter.refreshData(dataList);		
								}
								
							}else {
								// Any status other than "1" shows the server's `message` in a
								// toast.
								String errorInfo = (String) resultMap.get("message");
								
								CustomToast.show(getActivity(), R.drawable.toast_right, errorInfo);
							}
						} 
					}
		
				}
				
				@Override
				public void onStart() {
					MyLog.v("ZMY---->", "onStart()");
					if(getActivity() == null) {
						
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v("ZMY---->", "onFailure() : msg = "+msg);
					if(getActivity() == null) {
		
					}
				}
			});
    	}
		
		
	}
	
	private void initUIData(Map<String, Object> topMap) {
		// Draws index 0–3 into `strArray` and 0–25 into `strArrayAfter`, which covers all 26
		// entries of the latter.
		randomNumb = (int)(Math.random()*4);
		randomAfterNumb = (int)(Math.random()*26);
		
		if(topMap.size() != 0) {
			int rank = (int)(Double.parseDouble(""+topMap.get("rank")));
			
			// Rank 0 is shown as "1000+" and receives a quip from the later list.
			if(rank == 0) {
				rankingView.setText("1000+");
				richDescView.setText(strArrayAfter.get(randomAfterNumb));
				Share_text=strArrayAfter.get(randomAfterNumb);
			}else {
				if (rank <= 4) {
					richDescView.setText(strArray.get(randomNumb));
					Share_text=strArray.get(randomNumb);
				} else if (rank > 4) {
					richDescView.setText(strArrayAfter.get(randomAfterNumb));
					Share_text=strArrayAfter.get(randomAfterNumb);
				} 
				rankingView.setText(new StringBuilder().append(rank));
			}
			
			
			// Each value is concatenated with "" so that numbers and strings alike become text;
			// the sum is shown with the yuan sign appended.
			bitmapUtils.display(avavatarImge, ""+topMap.get("avatar"));
			richSumView.setText(""+topMap.get("sum")+"元");
			nickNameView.setText(""+topMap.get("nickname"));
			
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Deferred by 1 ms onto the view's message queue. The header indicator is marked complete,
		// then page 1 is reloaded.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"+Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				index = 1;
				getData();	
				
			}
		}, 1L);
		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The footer pull also resets `index` to 1, so the list is replaced rather than extended.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"+Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onFooterRefreshComplete();
				index = 1;
				getData();
				
			}
		}, 1L);
		
	}
	
	/**
	 * Returns the quip currently shown in the header; it relies on `onCreateView` having bound
	 * `richDescView`.
	 */
	public String getRichDescView() {
		return richDescView.getText().toString();
	}
	
}
