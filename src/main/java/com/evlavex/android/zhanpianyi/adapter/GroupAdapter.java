/*
 * Binds a list of group offers to an expandable list: each group row shows a thumbnail, name,
 * current and struck-through original price, sold count and the store's rating, and the group's
 * children are the entries of its images list. The first child of a group also carries a header
 * with the item breakdown and commitments, and the last child a footer with terms, two fetched
 * comments and the store's rating breakdown. Data flows from the caller's list of maps, set by the
 * constructor or refreshData, into getGroupView and getChildView. The static MerchantsActivity
 * fields supply store data and the store id, and one shared ProgressDialog spans all comment
 * requests. A tag on each footer keeps replies from landing on a footer that has since been bound
 * to another group.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Each entry of datas is one group map; the casts below need images, items and storeCommitments to
 * be lists and the numeric fields soldCount, singleLimit and number to be Double objects,
 * otherwise binding throws ClassCastException.
 */
public class GroupAdapter extends BaseExpandableListAdapter {

	private String TAG = GroupAdapter.class.getSimpleName();
	/**
	 * Group count taken from the list when it is set; getGroupCount returns this instead of
	 * datas.size(), so groups added to the list without calling refreshData stay unseen.
	 */
	private int size;
	private List<Map<String, Object>> datas;
	private Activity activity ;
	/**
	 * The page and pageSize values are fixed here, so the comments request always asks for the
	 * first page of ten, of which the footer shows at most two.
	 */
	private String page = "1";
	private String pageSize = "10";
	/**
	 * One dialog is shared by every comments request: it is created on the first request, shown in
	 * each request's onStart and dismissed on success or failure.
	 */
	private ProgressDialog progress;
	// 下载图片工具类
	public BitmapUtils bitmapUtils;
	/**
	 * Keeps the caller's list itself and its size; the same drawable serves as the loading and the
	 * failure placeholder for every image this adapter loads.
	 */
	public GroupAdapter(Activity activity , List<Map<String, Object>> list){
		MyLog.v(TAG, "GroupAdapter()");
		this.activity = activity ;
		datas = list;
		size = list.size();
		bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.binnerguidepage_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.binnerguidepage_bg);
	}
	
	/**
	 * Replaces the list and its cached count together, then asks the list view to rebind; call it
	 * after any change to the groups.
	 */
	public void refreshData(List<Map<String, Object>> list) {
		datas = list;
		size = list.size();
		notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		MyLog.v(TAG, "getChild()");
		// A group's children are the entries of its images list, one row per image;
		// getChildrenCount uses the same list, so the two stay in step.
		List<Map<String, Object>> l = (List<Map<String, Object>>) datas.get(groupPosition).get("images");
		return l.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		MyLog.v(TAG, "getChildId()");
		// Child ids are plain positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		MyLog.v(TAG, "getChildrenCount()");
		List<Map<String, Object>> l = (List<Map<String, Object>>) datas.get(groupPosition).get("images");
		return l.size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		MyLog.v(TAG, "getChildView() : child = " + datas.get(groupPosition).toString());
		ChildHolder holder ;
		// Rows are recycled through convertView, and a recycled row keeps the visibility and texts
		// of the group it last showed, so every bind below sets header, footer and weiGuanWangRel
		// state explicitly instead of relying on layout defaults.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.group_child_item, null);
			holder = new ChildHolder();
			holder.moreAppraise = (RelativeLayout) convertView.findViewById(R.id.more_comments);
			holder.headerLL = (LinearLayout) convertView.findViewById(R.id.header);
			holder.titleTV = (TextView) convertView.findViewById(R.id.title);
			holder.itemSetDesc = (TextView) convertView.findViewById(R.id.itemSetDesc);
			holder.imageTV = (ImageView) convertView.findViewById(R.id.image);
			holder.footerLL = (LinearLayout) convertView.findViewById(R.id.footer);
			holder.weiGuanWangRel = (RelativeLayout) convertView.findViewById(R.id.wei_guan_wang_rel);
			convertView.setTag(holder);
		}else {
			holder = (ChildHolder) convertView.getTag();
		}
		
		// weiGuanWangRel is hidden on every bind; nothing in this adapter shows it.
		holder.weiGuanWangRel.setVisibility(View.GONE);
		//小项信息
		if (childPosition == 0) {
			// Only the first child of a group carries the header; a group with a single image gets
			// header and footer in the same row.
			holder.headerLL.setVisibility(View.VISIBLE);
			List<Map<String, Object>> items = (List<Map<String, Object>>) datas.get(groupPosition).get("items");
			LinearLayout menuLL = (LinearLayout) holder.headerLL.findViewById(R.id.taocanneirong);
			// The item rows are rebuilt from scratch; without removeAllViews a recycled row would
			// keep the items of its previous group and append these after them.
			menuLL.removeAllViews();
			int size = items.size();
			for (int i = 0; i < size; i++) {
				View menuItem = LayoutInflater.from(activity).inflate(R.layout.group_menu_item, null);
				menuLL.addView(menuItem);
				((TextView)menuItem.findViewById(R.id.name)).setText(items.get(i).get("name") + "");
				((TextView)menuItem.findViewById(R.id.price)).setText("¥" + items.get(i).get("price"));
				((TextView)menuItem.findViewById(R.id.num)).setText((int)(double)(Double)items.get(i).get("number") + "份");
				// The subtotal reads price and number through their string form, so a Double or a
				// numeric string both parse: price 25.0 and number 2.0 give "¥50.0". The count
				// text above instead casts number straight to Double and truncates it, so 2.0
				// shows as 2.
				double subTotal = Double.parseDouble(items.get(i).get("price") + "") * Double.parseDouble(items.get(i).get("number") + "");
				((TextView)menuItem.findViewById(R.id.sub_total)).setText("¥" + subTotal);
			}
			((TextView)holder.headerLL.findViewById(R.id.tv0)).setText(datas.get(groupPosition).get("name") + "");
			((TextView)holder.headerLL.findViewById(R.id.now_cost)).setText("¥" + datas.get(groupPosition).get("currentPrice"));
			((TextView)holder.headerLL.findViewById(R.id.prime_cost)).setText("¥" + datas.get(groupPosition).get("originalPrice"));
			((TextView)holder.headerLL.findViewById(R.id.prime_cost)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
			// Appending "" turns a missing value into the text "null", so both a missing and an
			// empty itemSetDesc hide the itemSet block; the same test guards each Other field in
			// the footer.
			String ssdesc = datas.get(groupPosition).get("itemSetDesc") + "";
			if (!ssdesc.equals("") && !ssdesc.equals("null")) {
				((LinearLayout) holder.headerLL.findViewById(R.id.itemSet)).setVisibility(View.VISIBLE);
				holder.itemSetDesc.setText("套餐补充描述：" + ssdesc);
			}else {
				((LinearLayout) holder.headerLL.findViewById(R.id.itemSet)).setVisibility(View.GONE);
			}
			// Up to four commitments fill the fixed slots facility0 to facility3 with their
			// pointIV markers, and further entries are ignored. An empty list hides the whole
			// facility_ll instead, so slot 0 is not hidden on its own.
			List<String> facilitys = (List<String>) datas.get(groupPosition).get("storeCommitments");
			MyLog.v(TAG, "size = " + facilitys.size());
			if (facilitys.size() > 0) {
				holder.headerLL.findViewById(R.id.facility_ll).setVisibility(View.VISIBLE);
				holder.headerLL.findViewById(R.id.pointIV0).setVisibility(View.VISIBLE);
				holder.headerLL.findViewById(R.id.facility0).setVisibility(View.VISIBLE);
				((TextView)holder.headerLL.findViewById(R.id.facility0)).setText(facilitys.get(0));
			}else {
				holder.headerLL.findViewById(R.id.facility_ll).setVisibility(View.GONE);
			}
			// Each later slot is shown or hidden separately, so a recycled header never keeps a
			// commitment from a group that had more of them.
			if (facilitys.size() > 1) {
				holder.headerLL.findViewById(R.id.pointIV1).setVisibility(View.VISIBLE);
				holder.headerLL.findViewById(R.id.facility1).setVisibility(View.VISIBLE);
				((TextView)holder.headerLL.findViewById(R.id.facility1)).setText(facilitys.get(1));
			}else {
				holder.headerLL.findViewById(R.id.pointIV1).setVisibility(View.GONE);
				holder.headerLL.findViewById(R.id.facility1).setVisibility(View.GONE);
			}
			if (facilitys.size() > 2) {
				holder.headerLL.findViewById(R.id.pointIV2).setVisibility(View.VISIBLE);
				holder.headerLL.findViewById(R.id.facility2).setVisibility(View.VISIBLE);
				((TextView)holder.headerLL.findViewById(R.id.facility2)).setText(facilitys.get(2));
			}else {
				holder.headerLL.findViewById(R.id.pointIV2).setVisibility(View.GONE);
				holder.headerLL.findViewById(R.id.facility2).setVisibility(View.GONE);
			}
			if (facilitys.size() > 3) {
				holder.headerLL.findViewById(R.id.pointIV3).setVisibility(View.VISIBLE);
				holder.headerLL.findViewById(R.id.facility3).setVisibility(View.VISIBLE);
				((TextView)holder.headerLL.findViewById(R.id.facility3)).setText(facilitys.get(3));
			}else {
				holder.headerLL.findViewById(R.id.pointIV3).setVisibility(View.GONE);
				holder.headerLL.findViewById(R.id.facility3).setVisibility(View.GONE);
			}
		}else {
			// Rows other than the first hide the header that a recycled first row may have left
			// visible.
			holder.headerLL.setVisibility(View.GONE);
		}
		// The group id is parsed through its string form and truncated, so "12.0" and "12" both
		// give 12; it keys the comments request, the footer tag and the click listener below.
		final int itemId = (int) Double.parseDouble(datas.get(groupPosition).get("id")+"");
		if (isLastChild) {
			// Only the group's last child shows the footer with terms, comments and the rating
			// breakdown; tuijian_ll inside it is hidden on every bind.
			holder.footerLL.setVisibility(View.VISIBLE);
			holder.footerLL.findViewById(R.id.tuijian_ll).setVisibility(View.GONE);
			// Every bind of a group's last child starts a new comments request for that group. The
			// results are written into this footer, unless the footer has meanwhile been bound to
			// another group.
			getComments(holder.footerLL , itemId , holder.footerLL);
			// The store rating breakdown is filled only when the static MerchantsActivity instance
			// and its storeData are set; otherwise the footer's rating views keep whatever they
			// showed before.
			if(MerchantsActivity.merchantsActivity!=null&&MerchantsActivity.merchantsActivity.storeData!=null){
				getAllcomm(holder.footerLL,MerchantsActivity.merchantsActivity.storeData);
			}
			// singleLimit must be a Double object for this cast; 0 shows as no limit and any other
			// value as the per-person count, so 2.0 becomes 2.
			int singleLimit = (int) (double)(Double)datas.get(groupPosition).get("singleLimit");
			if (singleLimit == 0) {
				((TextView)holder.footerLL.findViewById(R.id.limitbuy)).setText("购买限制：无限制");
			}else {
				((TextView)holder.footerLL.findViewById(R.id.limitbuy)).setText("购买限制：每人限购" + singleLimit + "张");
			}
			((TextView)holder.footerLL.findViewById(R.id.tv2)).setText("有效期：" + datas.get(groupPosition).get("startDate") + "至" + datas.get(groupPosition).get("endDate"));
			// This line and the two after it each show the Desc value, followed by the Other value
			// in parentheses only when Other is present and not "null".
			String usertime = datas.get(groupPosition).get("useDurationOther") + "";
			if (!usertime.equals("") && !usertime.equals("null")) {
				((TextView)holder.footerLL.findViewById(R.id.tv3)).setText("使用时间： "+datas.get(groupPosition).get("useDurationDesc") + "(" + datas.get(groupPosition).get("useDurationOther") + ")");
			}else {
				((TextView)holder.footerLL.findViewById(R.id.tv3)).setText("使用时间：" + datas.get(groupPosition).get("useDurationDesc"));
				
			}
			String userscope = datas.get(groupPosition).get("useScopeOther") + "";
			if (!userscope.equals("") && !userscope.equals("null")) {
				((TextView)holder.footerLL.findViewById(R.id.usescope)).setText("适用范围：" + datas.get(groupPosition).get("useScopeDesc") + "(" + datas.get(groupPosition).get("useScopeOther") + ")" );
			}else {
				((TextView)holder.footerLL.findViewById(R.id.usescope)).setText("适用范围：" + datas.get(groupPosition).get("useScopeDesc"));
			}
			
			String reserveInfoOther = datas.get(groupPosition).get("reserveInfoOther") + "";
			if (!reserveInfoOther.equals("") && !reserveInfoOther.equals("null")) {
				((TextView)holder.footerLL.findViewById(R.id.tv555)).setText("预约信息：" + datas.get(groupPosition).get("reserveInfoDesc") + "(" + datas.get(groupPosition).get("reserveInfoOther") + ")");
			}else {
				((TextView)holder.footerLL.findViewById(R.id.tv555)).setText("预约信息：" + datas.get(groupPosition).get("reserveInfoDesc"));
			}
			// tv676 is made visible first because a recycled footer may have hidden it on an
			// earlier bind.
			String usedesc = datas.get(groupPosition).get("useRuleOther") + "";
			((LinearLayout) holder.footerLL.findViewById(R.id.tv676)).setVisibility(View.VISIBLE);
			// Rule lines prefix each non-null entry with "●" and end it with a newline; with
			// useRuleOther present it becomes the last bullet, so ["A", null, "B"] and "C" give
			// "●A\n●B\n●C".
			if (!usedesc.equals("") && !usedesc.equals("null")) {
				List<String> useRuleDescList = (List<String>) datas.get(groupPosition).get("useRuleDesc");
				String useRuleDesc = "";
				for (int i = 0; i < useRuleDescList.size(); i++) {
					if (!(useRuleDescList.get(i)+"").toString().equals("null")) {
						useRuleDesc += ("●" + useRuleDescList.get(i) + "\n") ;
					}
				}
				((TextView)holder.footerLL.findViewById(R.id.tv5)).setText(useRuleDesc + "●" + usedesc);
			}else {
				// Without useRuleOther the same lines are built, and if no entry survives the null
				// filter the tv676 block is hidden, so a group whose rules are empty or all null
				// shows no empty section.
				List<String> useRuleDescList = (List<String>) datas.get(groupPosition).get("useRuleDesc");
				String useRuleDesc = "";
				for (int i = 0; i < useRuleDescList.size(); i++) {
					if (!(useRuleDescList.get(i)+"").toString().equals("null")) {
						useRuleDesc += ("●" + useRuleDescList.get(i) + "\n") ;
					}
				}
				((TextView)holder.footerLL.findViewById(R.id.tv5)).setText(useRuleDesc);
				if (useRuleDesc.equals("null") || useRuleDesc.equals("")) {
					((LinearLayout) holder.footerLL.findViewById(R.id.tv676)).setVisibility(View.GONE);
				}
			}
		}else {
			// Rows other than the last hide the footer, so a recycled last row never shows another
			// group's terms.
			holder.footerLL.setVisibility(View.GONE);
		}
		
		// The listener is set on every bind, so the captured itemId always matches the row's
		// current group. The store id is read from the static MerchantsActivity when the click
		// happens.
		holder.moreAppraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The store id is read from the static activity's storeData when the click happens
				// and truncated to int like itemId; type "6" is the same value the comments
				// request puts in its type segment.
				Intent intent = new Intent(activity, StoreAppraiseActivity.class);
				intent.putExtra("storeId", (int)Double.parseDouble(MerchantsActivity.merchantsActivity.storeData.get("id").toString()));
				intent.putExtra("type", "6");
				intent.putExtra("title", "团购评价");
				intent.putExtra("itemId", itemId+"");
				activity.startActivity(intent);
			}
		});
		// Image and title come from the images entry at this child position; filePath and fileName
		// must be Strings or the cast throws.
		bitmapUtils.display(holder.imageTV, (String) ((Map<String, Object>)(((List<Map<String ,Object>>) datas.get(groupPosition).get("images")).get(childPosition))).get("filePath"));
		holder.titleTV.setText((String) ((Map<String, Object>)(((List<Map<String ,Object>>) datas.get(groupPosition).get("images")).get(childPosition))).get("fileName"));
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		MyLog.v(TAG, "getGroup()");
		// Returns the group's map itself, the same object the row views read from.
		return datas.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		MyLog.v(TAG, "getGroupCount()");
		return size;
	}

	@Override
	public long getGroupId(int groupPosition) {
		MyLog.v(TAG, "getGroupId()");
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		MyLog.v(TAG, "getGroupView()");
		View view ;
		// A new view is inflated on every call and convertView is never used; the layout depends
		// on isExpanded, group_item_close when expanded and group_item when collapsed. Because
		// nothing is recycled, the GONE set on the sold count below cannot leak into another
		// group's row.
		if (isExpanded) {
			view = View.inflate(parent.getContext(),R.layout.group_item_close, null);
		}else {
			view = View.inflate(parent.getContext(),R.layout.group_item, null);
		}
		GroupHolder holder = new GroupHolder();
		holder.imageIV = (ImageView) view.findViewById(R.id.image);
		holder.titleTV = (TextView) view.findViewById(R.id.title);
		holder.groupCostTV = (TextView) view.findViewById(R.id.group_cost);
		holder.primeCostTV = (TextView) view.findViewById(R.id.prime_cost);
		holder.dou0IV = (ImageView) view.findViewById(R.id.dou0);
		holder.dou1IV = (ImageView) view.findViewById(R.id.dou1);
		holder.dou2IV = (ImageView) view.findViewById(R.id.dou2);
		holder.dou3IV = (ImageView) view.findViewById(R.id.dou3);
		holder.dou4IV = (ImageView) view.findViewById(R.id.dou4);
		holder.numOfGroupTV = (TextView) view.findViewById(R.id.custom_num);
		view.setTag(holder);
		holder.primeCostTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		bitmapUtils.display(holder.imageIV, (String) datas.get(groupPosition).get("thumbnail"));
		
		holder.titleTV.setText((String) datas.get(groupPosition).get("name"));
		
		holder.groupCostTV.setText("¥" + datas.get(groupPosition).get("currentPrice"));
		holder.primeCostTV.setText("¥" + datas.get(groupPosition).get("originalPrice"));
		
		//商家的团购人数
		int soldcounts = (int) (double)(Double) datas.get(groupPosition).get("soldCount");
		// soldCount must be a Double; zero hides the count text, otherwise 35.0 is shown truncated
		// as 35 before the suffix.
		if (soldcounts == 0) {
			holder.numOfGroupTV.setVisibility(View.GONE);
		}else {
			holder.numOfGroupTV.setText((int) (double)(Double) datas.get(groupPosition).get("soldCount") + "人团购");
		}
		
		//综合评分累计（商家）
		if(MerchantsActivity.merchantsActivity!=null&&MerchantsActivity.merchantsActivity.storeData!=null){
			// A missing averageRate counts as 0; the rate is divided by 20 and snapped up to a
			// half step by starnumber, so 87 gives 4.35 and then 4.5. When starnumber returns 0,
			// as for a rate of 0, a missing rate or one above 100, all five slots are drawn full
			// instead.
			double averageRate = (Double) (MerchantsActivity.merchantsActivity.storeData.get("averageRate")==null?0d:MerchantsActivity.merchantsActivity.storeData.get("averageRate"));
			if (starnumber(averageRate / 20) == 0) {
				setRateValue(5,holder.dou0IV,holder.dou1IV,holder.dou2IV,holder.dou3IV,holder.dou4IV);
			}else {
				setRateValue(starnumber(averageRate / 20),holder.dou0IV,holder.dou1IV,holder.dou2IV,holder.dou3IV,holder.dou4IV);
			}
		}
		
		return view;
	}

	@Override
	public boolean isEmpty() {
		// Always reports non-empty, even when there are no groups.
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {}

	@Override
	public void onGroupExpanded(int groupPosition) {}



	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change when the list changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// No child row can be selected; the only action in a child is the more-comments click.
		return false;
	}
	
	/**
	 * Views looked up once per inflated child row and kept in its tag, so a recycled row skips
	 * these lookups; views inside the header and footer are still looked up on each bind.
	 */
	private final class ChildHolder {
		RelativeLayout moreAppraise;
		LinearLayout headerLL;
		TextView titleTV;
		TextView itemSetDesc ;
		ImageView imageTV;
		LinearLayout footerLL;
		TextView limitbuy;
		RelativeLayout weiGuanWangRel;
	}
	
	/**
	 * Views of one group row; a fresh holder is built with every group view.
	 */
	private final class GroupHolder {
		TextView titleTV;
		ImageView imageIV;
		TextView groupCostTV;
		TextView primeCostTV;
		ImageView dou0IV;
		ImageView dou1IV;
		ImageView dou2IV;
		ImageView dou3IV;
		ImageView dou4IV;
		TextView numOfGroupTV;
	}
	
	/**
	 * Tags the footer with the group id before anything else, so a reply can tell whether the
	 * footer still belongs to this group. Without a network it only shows a toast and leaves the
	 * footer as it was. Otherwise it requests the first page of the group's comments for the
	 * static MerchantsActivity.storeId and fills footerLL on success.
	 */
	private void getComments(final LinearLayout footer , final int itemId , final LinearLayout footerLL){
		MyLog.v(TAG, "getComments()");
		footer.setTag(R.id.footer, itemId);
		if (!XutilsHttpClient.isNetWorkAvaiable(activity)) {
			CustomToast.show(activity, R.drawable.toast_worning, activity.getResources().getString(R.string.please_check_network));
		}else {
			// ProgressDialog.show displays the dialog at once, and onStart shows it again for each
			// request; since one dialog serves all requests, the first reply to arrive dismisses
			// it while others may still be pending.
			if (progress == null) {
				progress = ProgressDialog.show(activity, null, activity.getString(R.string.waiting));
				progress.setCancelable(true);
			}
			String url = "http://203.0.113.10:80/mobile/api/v1/store/%s/type/%s/item/%s/comments?page=%s&pageSize=%s";
			// The arguments fill the five placeholders in order: store id, type "6", item id, page
			// and pageSize.
			url = String.format(url, MerchantsActivity.storeId + "" ,"6" ,  itemId + "" ,page , pageSize);
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(activity).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					if (activity != null) {
						// The dialog is dismissed before the tag check, so a reply for a group the
						// footer no longer shows still closes it.
						progress.dismiss();
						// Integer.valueOf boxes itemId so that equals compares it by value with
						// the Integer tag set in getComments.
						if (!Integer.valueOf(itemId).equals(footer.getTag(R.id.footer))) {
							return;
						}
						// A null map leaves the footer untouched; status must be a Double, 1 means
						// success, and any other value shows the server's message as a toast.
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							int status = (int) (double)(Double)resultMap.get("status");
							if (status == 1) {
								List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("comments");
								// totalCount is parsed through its string form; below 2 it hides
								// the more-comments link, so one comment shows no link, and 0 also
								// switches the count text to the no-comment label.
								int totalCount = (int) Double.parseDouble(resultMap.get("totalCount")+"");
								if (totalCount < 2) {
									((RelativeLayout)footerLL.findViewById(R.id.more_comments)).setVisibility(View.GONE);
								}else {
									((RelativeLayout)footerLL.findViewById(R.id.more_comments)).setVisibility(View.VISIBLE);
								}
								if (totalCount == 0) {
									((TextView) footerLL.findViewById(R.id.custom_num)).setText("暂无用户评价");
								}else {
									((TextView) footerLL.findViewById(R.id.custom_num)).setText(totalCount + "人评价");
								}
								// Only the first two comments are written into the footer, into
								// comment0 and comment1. A row without a comment is hidden.
								if (dataList != null) {
									// Slot comment0 takes entry 0 and slot comment1 takes entry 1;
									// an empty list hides both, and a single entry hides comment1.
									if (dataList.size() > 0) {
										LinearLayout comments0 = (LinearLayout) footer.findViewById(R.id.comment0);
										comments0.setVisibility(View.VISIBLE);
										// A missing or null memberName shows the anonymous label
										// instead of the text "null".
										if((dataList.get(0).get("memberName")+"").equals("null")){
											((TextView)comments0.findViewById(R.id.user_name)).setText("匿名用户");
										}else{
											((TextView)comments0.findViewById(R.id.user_name)).setText(dataList.get(0).get("memberName")+"");
										}
										
										// The date is parsed with yyyy-MM-dd and formatted back,
										// so a createdDate with text after the day is cut to the
										// day part; if parsing fails, the raw value is shown.
										SimpleDateFormat sDateFormat = new SimpleDateFormat(   
									            "yyyy-MM-dd");   
									        Date date = null;
											try {
												date = sDateFormat.parse((String) dataList.get(0).get("createdDate"));
											} catch (ParseException e) {
												e.printStackTrace();
											}
										((TextView)comments0.findViewById(R.id.date)).setText(date != null ? sDateFormat.format(date) : ""+ dataList.get(0).get("createdDate"));
										((TextView)comments0.findViewById(R.id.comments)).setText(dataList.get(0).get("comment") + "");
										// The comment's averageRate must be a Double and is
										// truncated to int before scoring.
										int averageRate = (int) (double)(Double)dataList.get(0).get("averageRate");
										ImageView rate0 = (ImageView) comments0.findViewById(R.id.dou0);
										ImageView rate1 = (ImageView) comments0.findViewById(R.id.dou1);
										ImageView rate2 = (ImageView) comments0.findViewById(R.id.dou2);
										ImageView rate3 = (ImageView) comments0.findViewById(R.id.dou3);
										ImageView rate4 = (ImageView) comments0.findViewById(R.id.dou4);
										TextView scoreView = (TextView) comments0.findViewById(R.id.store_item_score);
										// averageRate is an int here, so it is divided by 20.0 to
										// keep the fraction. A rate of 87 gives 4.35, which shows
										// as "4.4" with four and a half stars.
										scoreView.setText(Math.round(((averageRate / 20.0) * 10)) / 10.0 + "");
										// Unlike the store rows, a snapped 0 is not replaced here,
										// so a comment rate of 0 draws five pingjiaxingji_1 slots.
										setRateValue(starnumber(averageRate / 20.0) , rate0 , rate1 , rate2 , rate3 , rate4);
										// The reviewer picture loads with the placeholders
										// configured in the constructor.
										bitmapUtils.display(comments0.findViewById(R.id.image), (String) dataList.get(0).get("picture"));
									} else {
										footer.findViewById(R.id.comment0).setVisibility(View.GONE);
									}
									
									// The second slot repeats the first slot's steps on entry 1.
									if (dataList.size() > 1) {
										LinearLayout comments1 = (LinearLayout) footer.findViewById(R.id.comment1);
										comments1.setVisibility(View.VISIBLE);
										if((dataList.get(1).get("memberName")+"").equals("null")){
											((TextView)comments1.findViewById(R.id.user_name)).setText("匿名用户");
										}else{
											((TextView)comments1.findViewById(R.id.user_name)).setText(dataList.get(1).get("memberName")+"");
										}
										
										SimpleDateFormat sDateFormat = new SimpleDateFormat(   
									            "yyyy-MM-dd");   
									        Date date = null;
											try {
												date = sDateFormat.parse((String) dataList.get(1).get("createdDate"));
											} catch (ParseException e) {
												e.printStackTrace();
											}
										((TextView)comments1.findViewById(R.id.date)).setText(date != null ? sDateFormat.format(date) : ""+ dataList.get(1).get("createdDate"));
										((TextView)comments1.findViewById(R.id.comments)).setText(dataList.get(1).get("comment") + "");
										int averageRate = (int) (double)(Double)dataList.get(1).get("averageRate");
										ImageView rate0 = (ImageView) comments1.findViewById(R.id.dou0);
										ImageView rate1 = (ImageView) comments1.findViewById(R.id.dou1);
										ImageView rate2 = (ImageView) comments1.findViewById(R.id.dou2);
										ImageView rate3 = (ImageView) comments1.findViewById(R.id.dou3);
										ImageView rate4 = (ImageView) comments1.findViewById(R.id.dou4);
										TextView scoreView = (TextView) comments1.findViewById(R.id.store_item_score);
										scoreView.setText(Math.round(((averageRate / 20.0) * 10)) / 10.0 + "");
										setRateValue(starnumber(averageRate / 20.0) , rate0 , rate1 , rate2 , rate3 , rate4);
										bitmapUtils.display(comments1.findViewById(R.id.image), (String) dataList.get(1).get("picture"));
									} else {
										footer.findViewById(R.id.comment1).setVisibility(View.GONE);
									}
								}
							}else {
								// On a non-success status the footer keeps its earlier comments
								// and counts.
								String errorInfo = (String) resultMap.get("message");
								MyLog.v(TAG, "errorInfo = " + errorInfo);
								CustomToast.show(activity, R.drawable.toast_error, errorInfo);
							}
						}
					}
				}
				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					if (activity != null) {
						// Shows the shared dialog again for this request, even if an earlier reply
						// has dismissed it.
						progress.show();
					}
				}

				@Override
				public void onFailure(HttpException error,
						String msg) {
					// A failed request only closes the dialog; there is no toast and the footer
					// keeps what it showed.
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if (activity != null) {
						progress.dismiss();
					}
				}
				// The callback's own rate mapper; calls inside onSuccess resolve to this one
				// because it is declared in the inner class, and it maps values exactly like the
				// adapter's setRateValue.
				private void setRateValue(double averageRate, ImageView rate0,
						ImageView rate1, ImageView rate2, ImageView rate3,
						ImageView rate4) {
					if (averageRate <= 0) {
						rate0.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
					}else if(averageRate <= 0.5) {
						rate0.setBackgroundResource(R.drawable.pingjiaxingji_3);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
					}else if(averageRate <= 1) {
						rate0.setBackgroundResource(R.drawable.pingjiaxingji);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
					}else if(averageRate <= 1.5) {
						rate0.setBackgroundResource(R.drawable.pingjiaxingji);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji_3);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
					}else if(averageRate <= 2) {
						rate0.setBackgroundResource(R.drawable.pingjiaxingji);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
					}else if(averageRate <= 2.5) {
						rate0.setBackgroundResource(R.drawable.pingjiaxingji);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji_3);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
					}else if(averageRate <= 3) {
						rate0.setBackgroundResource(R.drawable.pingjiaxingji);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
					}else if(averageRate <= 3.5) {
						rate0.setBackgroundResource(R.drawable.pingjiaxingji);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji_3);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
					}else if(averageRate <= 4) {
						rate0.setBackgroundResource(R.drawable.pingjiaxingji);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
					}else if(averageRate <= 4.5) {
						rate0.setBackgroundResource(R.drawable.pingjiaxingji);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_3);
					}else if(averageRate <= 5) {
						rate0.setBackgroundResource(R.drawable.pingjiaxingji);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji);
					}
				}
			});
		}
		
	}
	
	/**
	 * Fills the footer's four rating rows from the store map: the overall rate into dou0 to dou4
	 * and total_score, then environment, service and product into dou0x, dou1x, dou2x and score0
	 * to score2. Each rate is divided by 20, snapped by starnumber and drawn, and a snap result of
	 * 0 draws five full slots with text "5.0". A serviceRate of 73 gives 3.65, shown as "3.7" with
	 * stars for 4.
	 */
	private void getAllcomm(LinearLayout footerLL,Map<String,Object> datas) {
		//综合评分
		double averageRate = (Double) (datas.get("averageRate")==null?0d:datas.get("averageRate"));
		ImageView rate0,rate1,rate2,rate3,rate4;
		rate0 = (ImageView) footerLL.findViewById(R.id.dou0);
		rate1 = (ImageView) footerLL.findViewById(R.id.dou1);
		rate2 = (ImageView) footerLL.findViewById(R.id.dou2);
		rate3 = (ImageView) footerLL.findViewById(R.id.dou3);
		rate4= (ImageView) footerLL.findViewById(R.id.dou4);
		if (starnumber(averageRate / 20) == 0.0) {
			setRateValue(5, rate0, rate1, rate2, rate3, rate4);
			((TextView) footerLL.findViewById(R.id.total_score)).setText("5.0");
		}else {
			setRateValue(starnumber(averageRate / 20), rate0, rate1, rate2, rate3, rate4);
			// averageRate is overwritten with its one-decimal score here; the later rows use their
			// own variables.
			averageRate = (double) (Math.round(averageRate/20*10))/10.0;
			((TextView) footerLL.findViewById(R.id.total_score)).setText(averageRate + "");
		}
		
		//环境评分
		double environmentRate =(Double) (datas.get("environmentRate")==null?0d:datas.get("environmentRate"));
		rate0 = (ImageView) footerLL.findViewById(R.id.dou00);
		rate1 = (ImageView) footerLL.findViewById(R.id.dou01);
		rate2 = (ImageView) footerLL.findViewById(R.id.dou02);
		rate3 = (ImageView) footerLL.findViewById(R.id.dou03);
		rate4 = (ImageView) footerLL.findViewById(R.id.dou04);
		if (starnumber(environmentRate / 20) == 0) {
			setRateValue(5, rate0, rate1, rate2, rate3, rate4);
			((TextView) footerLL.findViewById(R.id.score0)).setText("5.0");
		}else {
			setRateValue(starnumber(environmentRate / 20), rate0, rate1, rate2, rate3, rate4);
			((TextView) footerLL.findViewById(R.id.score0)).setText((Math.round(environmentRate / 20 * 10)) / 10.0 + "");
		}
		
		//服务评分
		double serviceRate = (Double) (datas.get("serviceRate")==null?0d:datas.get("serviceRate"));
		rate0 = (ImageView) footerLL.findViewById(R.id.dou10);
		rate1 = (ImageView) footerLL.findViewById(R.id.dou11);
		rate2 = (ImageView) footerLL.findViewById(R.id.dou12);
		rate3 = (ImageView) footerLL.findViewById(R.id.dou13);
		rate4 = (ImageView) footerLL.findViewById(R.id.dou14);
		if (starnumber(serviceRate / 20) == 0) {
			setRateValue(5, rate0, rate1, rate2, rate3, rate4);
			((TextView) footerLL.findViewById(R.id.score1)).setText("5.0");
		}else {
			setRateValue(starnumber(serviceRate / 20), rate0, rate1, rate2, rate3, rate4);
			((TextView) footerLL.findViewById(R.id.score1)).setText((Math.round(serviceRate / 20 * 10)) / 10.0 + "");
		}
		
		//商品评分
		double productRate =(Double) (datas.get("productRate")==null?0d:datas.get("productRate"));
		rate0 = (ImageView) footerLL.findViewById(R.id.dou20);
		rate1 = (ImageView) footerLL.findViewById(R.id.dou21);
		rate2 = (ImageView) footerLL.findViewById(R.id.dou22);
		rate3= (ImageView) footerLL.findViewById(R.id.dou23);
		rate4 = (ImageView) footerLL.findViewById(R.id.dou24);
		if (starnumber(productRate / 20) == 0) {
			((TextView) footerLL.findViewById(R.id.score2)).setText("5.0");
			setRateValue(5, rate0, rate1, rate2, rate3, rate4);
		}else {
			((TextView) footerLL.findViewById(R.id.score2)).setText((Math.round(productRate / 20 * 10)) / 10.0 + "");
			setRateValue(starnumber(productRate / 20), rate0, rate1, rate2, rate3, rate4);
		}
	}
	
	/**
	 * Maps a half-step value to five slots: each whole step sets one more slot to pingjiaxingji, a
	 * remaining half sets the next to pingjiaxingji_3 and the rest get pingjiaxingji_1. So 3.5
	 * gives three pingjiaxingji, one pingjiaxingji_3 and one pingjiaxingji_1. A value between
	 * steps acts like the next step up, so 3.2 draws as 3.5; 0 or less draws five pingjiaxingji_1,
	 * and above 5 changes nothing.
	 */
	private void setRateValue(double averageRate, ImageView rate0,ImageView rate1, ImageView rate2, ImageView rate3,ImageView rate4) {
		if (averageRate <= 0) {
			rate0.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
		}else if(averageRate <= 0.5) {
			rate0.setBackgroundResource(R.drawable.pingjiaxingji_3);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
		}else if(averageRate <= 1) {
			rate0.setBackgroundResource(R.drawable.pingjiaxingji);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
		}else if(averageRate <= 1.5) {
			rate0.setBackgroundResource(R.drawable.pingjiaxingji);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji_3);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
		}else if(averageRate <= 2) {
			rate0.setBackgroundResource(R.drawable.pingjiaxingji);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
		}else if(averageRate <= 2.5) {
			rate0.setBackgroundResource(R.drawable.pingjiaxingji);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji_3);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
		}else if(averageRate <= 3) {
			rate0.setBackgroundResource(R.drawable.pingjiaxingji);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
		}else if(averageRate <= 3.5) {
			rate0.setBackgroundResource(R.drawable.pingjiaxingji);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji_3);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
		}else if(averageRate <= 4) {
			rate0.setBackgroundResource(R.drawable.pingjiaxingji);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
		}else if(averageRate <= 4.5) {
			rate0.setBackgroundResource(R.drawable.pingjiaxingji);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji_3);
		}else if(averageRate <= 5) {
			rate0.setBackgroundResource(R.drawable.pingjiaxingji);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji);
		}
	}
	/**
	 * Rounds a value in (0, 5] up to the next multiple of 0.5, so 4.35 gives 4.5 and 4.0 stays 4.
	 * Zero, negatives, values above 5 and NaN all give 0, which getGroupView and getAllcomm
	 * replace with 5, while the comment rows draw it as five pingjiaxingji_1 slots.
	 */
	public double starnumber(double number){
		
		return number > 0 && number <= 0.5 ?0.5:
				number > 0.5 && number <= 1 ?1:
				number > 1 && number <= 1.5 ?1.5:
				number > 1.5 && number <= 2 ?2:
				number > 2 && number <= 2.5 ?2.5:
				number > 2.5 && number <= 3 ?3:
				number > 3 && number <= 3.5 ?3.5:
				number > 3.5 && number <= 4 ?4:
				number > 4 && number <= 4.5 ?4.5:
				number > 4.5 && number <= 5 ?5:
					0;//数据错误
	}
	
	
}
