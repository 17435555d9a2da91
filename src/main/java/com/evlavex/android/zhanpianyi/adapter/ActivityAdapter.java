/*
 * Feeds an expandable list in which each group is one activity map from datas and each child is
 * one entry of that group's "images" list. Group rows show picture, name, description, type, sold
 * count and the store's star rating; child rows show one image with its name, the first child adds
 * a header and the last child adds a footer with dates, usage duration, rules, scope, store
 * ratings and the latest comments loaded over HTTP. getChildrenCount fills mapPics through
 * InitPics, and the image click listener later reads it to open the image browser. Ratings are
 * divided by 20, snapped to half steps by starnumber and drawn by setRateValue.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.evlavex.android.zhanpianyi.widget.imageBrowser.ImageBrowserActivity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityAdapter extends BaseExpandableListAdapter {

	private String TAG = ActivityAdapter.class.getSimpleName();

	private Activity activity;

	/**
	 * Configured in the constructor so the same placeholder drawable appears while an image loads
	 * and when loading fails.
	 */
	public BitmapUtils bitmapUtils;

	private List<Map<String, Object>> datas;

	/**
	 * Cached copy of datas.size(); getGroupCount returns this value, so a list changed without
	 * calling refreshData keeps the old group count.
	 */
	private int size;

	/**
	 * Created on the first getComments call that finds a network and then reused, so all footers
	 * share one dialog.
	 */
	private ProgressDialog progress;
	/**
	 * Maps a group position to the "path" strings of that group's images; entries are written by
	 * InitPics and replaced each time the group's children are counted again.
	 */
	private Map<Integer, ArrayList<String>> mapPics = new HashMap<Integer, ArrayList<String>>();

	/**
	 * Formatted into the comments request together with pageSize; both stay at these values in
	 * this class, so each request asks for the first page of ten.
	 */
	private String page="1";
	private String pageSize="10";

	/**
	 * Keeps the given list itself and caches its size, so datas must not be null or size() throws.
	 */
	public ActivityAdapter(Activity activity, List<Map<String, Object>> datas) {

		MyLog.v(TAG, "ActivityAdapter()");

		this.activity = activity;
		this.datas = datas;
		size = datas.size();

		MyLog.v(TAG, "size = " + size);

		bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.binnerguidepage_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.binnerguidepage_bg);
	}

	/**
	 * Replaces the list and the cached size before notifying, so the views rebuilt by
	 * notifyDataSetChanged see the new count.
	 */
	public void refreshData(List<Map<String, Object>> datas) {

		this.datas = datas;
		size = datas.size();
		notifyDataSetChanged();

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		MyLog.v(TAG, "getChild()");

		// Returns the raw element of the group's "images" list; getChildView reads "path" and
		// "name" from such elements as maps.
		return ((List<?>) datas.get(groupPosition).get("images")).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		MyLog.v(TAG, "getChildId()");

		// Ids are plain positions, which is consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		MyLog.v(TAG, "getChildrenCount()");

		// InitPics runs here as a side effect, so the group's paths are in mapPics before its
		// child views exist and their image click listeners can read them.
		InitPics(groupPosition);
		return ((List<?>) datas.get(groupPosition).get("images")).size();
	}
	/**
	 * Looks for the "images" key and builds the list of each image's "path" via toString, so an
	 * image without "path" throws; a group without "images" leaves mapPics unchanged. Example:
	 * images [{path:"a"},{path:"b"}] gives mapPics[group] = ["a","b"].
	 */
	protected void InitPics(int groupPosition) {
		ArrayList<String> picsObj;
		Map<String, Object> map = datas.get(groupPosition);
		for (String key : map.keySet()) {
			if ("images".equals(key)) {
				picsObj=new ArrayList<String>();
				List<Map<String, Object>> list = (List<Map<String, Object>>) map.get(key);
				for (int i=0;i<list.size();i++) {
					picsObj.add(list.get(i).get("path").toString());
				}

				mapPics.put(groupPosition,picsObj);
			}
		}
	}

	/**
	 * Binds one image per child and reuses recycled rows through ChildHolder; because child views
	 * are recycled, every optional block (header, footer) is set to visible or gone on each bind.
	 * A group with one image shows header and footer on the same row.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		MyLog.v(TAG, "getChildView()");

		ChildHolder holder;

		if (convertView == null) {

			convertView = View.inflate(parent.getContext(), R.layout.activity_child_item, null);

			holder = new ChildHolder();
			holder.moreAppraise = (RelativeLayout) convertView.findViewById(R.id.more_comments);

			holder.headerLL = (LinearLayout) convertView.findViewById(R.id.header);
			holder.titleTV = (TextView) convertView.findViewById(R.id.title);
			holder.imageTV = (ImageView) convertView.findViewById(R.id.image);
			holder.footerLL = (LinearLayout) convertView.findViewById(R.id.footer);
			holder.weiGuanWangRel = (RelativeLayout) convertView.findViewById(R.id.wei_guan_wang_rel);

			convertView.setTag(holder);

		} else {

			holder = (ChildHolder) convertView.getTag();
		}
		//将未关联官网的布局隐藏
		holder.weiGuanWangRel.setVisibility(View.GONE);
		// Only the first child shows the header; the else branch must hide it, otherwise a
		// recycled first-child row would carry the header onto other rows.
		if (childPosition == 0) {

			holder.headerLL.setVisibility(View.VISIBLE);

			((TextView) holder.headerLL.findViewById(R.id.tv0)).setText("" + datas.get(groupPosition).get("name"));
			((TextView) holder.headerLL.findViewById(R.id.tv1)).setText("" + datas.get(groupPosition).get("description"));

		} else {

			holder.headerLL.setVisibility(View.GONE);
		}

		// The id is turned into text and parsed as a double so both "12" and "12.0" yield 12.
		final int itemId = (int) Double.parseDouble("" + datas.get(groupPosition).get("id"));

		if (isLastChild) {

			holder.footerLL.setVisibility(View.VISIBLE);
			// This part of the footer is hidden on every bind of a last child.
			holder.footerLL.findViewById(R.id.tuijian_ll).setVisibility(View.GONE);
			// A comments request is sent every time the last child of a group is bound. Its
			// results are written into this footer when the response arrives, unless the footer has
			// meanwhile been bound to another activity.
			getComments(holder.footerLL, itemId, holder.footerLL);//获取最新的两条评论

			// Store-wide ratings are drawn only when the static merchantsActivity and its
			// storeData are both present; otherwise the footer keeps whatever ratings the recycled
			// view had.
			if(MerchantsActivity.merchantsActivity!=null&&MerchantsActivity.merchantsActivity.storeData!=null) {
				getAllcomm(holder.footerLL,MerchantsActivity.merchantsActivity.storeData);
			}

			((TextView) holder.footerLL.findViewById(R.id.tv2)).setText(datas.get(groupPosition).get("startDate") + "至" + datas.get(groupPosition).get("endDate"));

			// StringBuilder.append(Object) writes "null" for a missing value, which is why the
			// checks below compare against both "" and "null".
			String usertime = new StringBuilder().append(datas.get(groupPosition).get("useDurationOther")).toString();
			String usertimedesc =new StringBuilder().append( datas.get(groupPosition).get("useDurationDesc")).toString();
			// useDuration is cast to Double, so a missing value throws here. Example: useDuration
			// 0, useDurationDesc "X", useDurationOther "Y" shows "X(Y)"; with useDurationOther
			// missing it shows "X"; with a non-zero useDuration it shows "X" regardless.
			int usertimes = (int) ((Double) datas.get(groupPosition).get("useDuration")).doubleValue();
			if (usertimes==0) {
				if (usertime.equals("")||usertime.equals("null")){
					((TextView) holder.footerLL.findViewById(R.id.tv3)).setText(datas.get(groupPosition).get("useDurationDesc")+"");
				}else{
					((TextView) holder.footerLL.findViewById(R.id.tv3)).setText(new StringBuilder(usertimedesc).append("(").append(datas.get(groupPosition).get("useDurationOther")).append(")").toString());
				}
			} else {
				((TextView) holder.footerLL.findViewById(R.id.tv3)).setText(datas.get(groupPosition).get("useDurationDesc")+"");
			}


			// useRuleOther decides between the plain rule list and the rule list followed by the
			// extra rule text.
			String usedesc = new StringBuilder().append(datas.get(groupPosition).get("useRuleOther")).toString();
			((RelativeLayout)holder.footerLL.findViewById(R.id.tv444)).setVisibility(View.VISIBLE);

			// Rules are joined as bullet lines, e.g. ["A", null, "B"] gives "●A\n●B\n"; when
			// nothing remains the whole rules block is hidden.
			if (usedesc.equals("")||usedesc.equals("null")) {
				List<String> useRuleDescList= (List<String>) datas.get(groupPosition).get("useRuleDesc");
				String useRuleDesc="";
				for (int i = 0; i< useRuleDescList.size(); i++){
					// String.valueOf turns a null entry into "null", so both null entries and
					// literal "null" strings are skipped.
					if (new StringBuilder(String.valueOf((String) useRuleDescList.get(i))).toString().equals("null")){

					}else{
						useRuleDesc = new StringBuilder(useRuleDesc).append("●").append(useRuleDescList.get(i)).append("\n").toString();
					}
				}
				((TextView) holder.footerLL.findViewById(R.id.tv4)).setText(useRuleDesc);
				if (useRuleDesc.equals("")||useRuleDesc.equals("null")){
					((RelativeLayout)holder.footerLL.findViewById(R.id.tv444)).setVisibility(View.GONE);
				}

			} else {
				// Same joining as above, then the extra rule is appended as one more bullet
				// without a trailing newline; the rules block stays visible here.
				List<String> useRuleDescList= (List<String>) datas.get(groupPosition).get("useRuleDesc");
				String useRuleDesc="";
				for (int i = 0; i< useRuleDescList.size(); i++){
					if (new StringBuilder(String.valueOf((String) useRuleDescList.get(i))).toString().equals("null")){

					}else{
						useRuleDesc = new StringBuilder(useRuleDesc).append("●").append(useRuleDescList.get(i)).append("\n").toString();
					}
				}
				((TextView) holder.footerLL.findViewById(R.id.tv4)).setText(new StringBuilder(useRuleDesc).append("●").append(usedesc).toString());
			}


			// Scope text follows the same pattern as duration: with useScope 0 and a present
			// useScopeOther it shows "desc(other)", otherwise just the description.
			String userscope = new StringBuilder().append(datas.get(groupPosition).get("useScopeOther")).toString();
			String userscopes =new StringBuilder().append( datas.get(groupPosition).get("useScopeDesc")).toString();
			int useScope = (int) ((Double) datas.get(groupPosition).get("useScope")).doubleValue();
			if (useScope==0) {
				if (userscope.equals("")||userscope.equals("null")){
					((TextView) holder.footerLL.findViewById(R.id.tv44)).setText(datas.get(groupPosition).get("useScopeDesc")+"");
				}else{
					((TextView) holder.footerLL.findViewById(R.id.tv44)).setText(new StringBuilder(userscopes).append("(").append(datas.get(groupPosition).get("useScopeOther")).append(")").toString());
				}
			} else {
				((TextView) holder.footerLL.findViewById(R.id.tv44)).setText(datas.get(groupPosition).get("useScopeDesc")+"");
			}

			// tv45 is hidden when useScopeDesc is missing, since userscopes then holds the text
			// "null".
			if (userscopes.equals("null")){
				((TextView) holder.footerLL.findViewById(R.id.tv45)).setVisibility(View.GONE);
			} else {
				((TextView) holder.footerLL.findViewById(R.id.tv45)).setVisibility(View.VISIBLE);
			}

		} else {

			// Non-last children hide the footer so a recycled last-child row does not show it
			// twice.
			holder.footerLL.setVisibility(View.GONE);
		}
		// The listener is set on every bind; a click opens the comments screen for this activity,
		// taking the store id from the static storeData at click time and passing type "9" and the
		// item id as text.
		holder.moreAppraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				Intent intent=new Intent(activity,StoreAppraiseActivity.class);
				intent.putExtra("storeId",(int)Double.parseDouble(MerchantsActivity.merchantsActivity.storeData.get("id").toString()));
				intent.putExtra("type","9");

				intent.putExtra("title","活动评价");
				intent.putExtra("itemId",itemId+"");
				activity.startActivity(intent);
			}

		});


		// BitmapUtils loads the image from the entry's "path"; the title comes from the same
		// entry's "name".
		bitmapUtils.display(holder.imageTV, (String) ((Map<?, ?>) ((List<?>) datas.get(groupPosition).get("images")).get(childPosition)).get("path"));
		holder.titleTV.setText((String) ((Map<?, ?>) ((List<?>) datas.get(groupPosition).get("images")).get(childPosition)).get("name"));

		// Opens the image browser with all of this group's paths from mapPics, starting at this
		// child's position, with isdel false.
		holder.imageTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(activity, ImageBrowserActivity.class);

				intent.putExtra("images", (Serializable) mapPics.get(groupPosition));
				intent.putExtra("position", childPosition);
				intent.putExtra("isdel", false);
				activity.startActivity(intent);

			}
		});

		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {

		MyLog.v(TAG, "getGroup()");

		return datas.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		MyLog.v(TAG, "getGroupCount()");

		// Uses the cached size rather than datas.size(); see refreshData.
		return size;
	}

	@Override
	public long getGroupId(int groupPosition) {

		MyLog.v(TAG, "getGroupId()");

		return groupPosition;
	}

	/**
	 * convertView is ignored and a fresh layout is inflated on every call, chosen by the expanded
	 * state, so the holder tagged here is never read back.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		MyLog.v(TAG, "getGroupView() : isExpanded = " + isExpanded);

		View view;

		if (isExpanded) {

			view = View.inflate(parent.getContext(), R.layout.activity_item_close, null);

		} else {

			view = View.inflate(parent.getContext(), R.layout.activity_item, null);
		}

		GroupHolder holder = new GroupHolder();

		holder.imageIV = (ImageView) view.findViewById(R.id.image);
		holder.titleTV = (TextView) view.findViewById(R.id.title);
		holder.contentTV = (TextView) view.findViewById(R.id.comment);

		holder.dou0IV = (ImageView) view.findViewById(R.id.dou0);
		holder.dou1IV = (ImageView) view.findViewById(R.id.dou1);
		holder.dou2IV = (ImageView) view.findViewById(R.id.dou2);
		holder.dou3IV = (ImageView) view.findViewById(R.id.dou3);
		holder.dou4IV = (ImageView) view.findViewById(R.id.dou4);

		holder.numOfGroupTV = (TextView) view.findViewById(R.id.custom_num);
		holder.huodongTV2 = (TextView) view.findViewById(R.id.huodongTV);

		view.setTag(holder);

		// activityTypeDesc is dereferenced directly, so a group without it throws.
		holder.huodongTV2.setText(datas.get(groupPosition).get("activityTypeDesc").toString());

		bitmapUtils.display(holder.imageIV, "" + datas.get(groupPosition).get("picture"));
		holder.titleTV.setText("" + datas.get(groupPosition).get("name"));
		holder.contentTV.setText("" + datas.get(groupPosition).get("description"));
		// A sold count of 0 hides the counter; for example 3 shows "3人消费".
		int soldcount = (int) ((Double) datas.get(groupPosition).get("soldCount")).doubleValue();
		if (soldcount==0) {
			holder.numOfGroupTV.setVisibility(View.GONE);
		} else {
			holder.numOfGroupTV.setVisibility(View.VISIBLE);
			holder.numOfGroupTV.setText(new StringBuilder().append(soldcount).append("人消费").toString());
		}

		// The store's averageRate is divided by 20 and snapped; a missing rate or one outside the
		// range makes starnumber return 0, which is drawn as five full stars. Example: 74 gives
		// 3.7, snapped to 4, so four filled positions.
		if(MerchantsActivity.merchantsActivity!=null&&MerchantsActivity.merchantsActivity.storeData!=null) {
			if (starnumber((double)(MerchantsActivity.merchantsActivity.storeData.get("averageRate") == null?0.0:MerchantsActivity.merchantsActivity.storeData.get("averageRate"))/20)==0) {
				setRateValue(5.0, holder.dou0IV, holder.dou1IV, holder.dou2IV, holder.dou3IV, holder.dou4IV);
			}else{
				setRateValue(starnumber((double)MerchantsActivity.merchantsActivity.storeData.get("averageRate")/20), holder.dou0IV, holder.dou1IV, holder.dou2IV, holder.dou3IV, holder.dou4IV);
			}
		}

		return view;
	}

	@Override
	public boolean isEmpty() {

		// Reports non-empty even when datas has no groups.
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {

		MyLog.v(TAG, "onGroupCollapsed() : groupPosition = " + groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {

		MyLog.v(TAG, "onGroupExpanded() : groupPosition = " + groupPosition);
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Children cannot be selected; interaction goes through the click listeners set in
		// getChildView.
		return false;
	}

	/**
	 * Tags the footer with itemId under the R.id.footer key before sending, so the response can
	 * tell whether the footer was rebound to another activity in the meantime. footer and footerLL
	 * are the same view at the only call site. Without a network only a toast is shown and no
	 * request is made.
	 */
	private void getComments(final LinearLayout footer, final int itemId, final LinearLayout footerLL) {

		MyLog.v(TAG, "getComments()");

		footer.setTag(R.id.footer, itemId);

		if (!XutilsHttpClient.isNetWorkAvaiable(activity)) {

			CustomToast.show(activity, R.drawable.toast_worning, activity.getResources().getString(R.string.please_check_network));

		} else {

			// ProgressDialog.show displays the dialog right away; later requests reuse it and
			// onStart shows it again.
			if (progress == null) {

				progress = ProgressDialog.show(activity, null, activity.getString(R.string.waiting));
				progress.setCancelable(true);
			}

			String url = "http://203.0.113.10:80/mobile/api/v1/store/%s/type/%s/item/%s/comments?page=%s&pageSize=%s";
			// The request is built from the static MerchantsActivity.storeId, type "9", this item
			// id and the fixed page and pageSize.
			url = String.format(url, String.valueOf(MerchantsActivity.storeId), "9", itemId+"", page, pageSize);

			MyLog.v(TAG, "url = " + url);

			XutilsHttpClient.getInstance(activity).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					MyLog.v(TAG, responseInfo.result);

					if (activity != null) {

						// The dialog is dismissed before the staleness check so it also closes
						// when the response is dropped.
						progress.dismiss();

						// A response whose itemId no longer matches the footer's tag belongs to a
						// recycled footer and is ignored.
						if (!Integer.valueOf(itemId).equals(footer.getTag(R.id.footer))) {
							return;
						}

						String result = responseInfo.result;

						@SuppressWarnings("unchecked")
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(result);

						if (resultMap != null) {

							// Only status 1 fills the comments; any other status shows the
							// server's message in a toast.
							if ((int) ((Double) resultMap.get("status")).doubleValue() == 1) {

								@SuppressWarnings("unchecked")
								List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("comments");

								// With fewer than two comments in total, e.g. 1, the "more
								// comments" entry is hidden; with 5 it is shown.
								int totalCount = (int) Double.parseDouble(""+resultMap.get("totalCount"));

								if (totalCount< 2) {
									//隐藏更多评论
									((RelativeLayout) footerLL.findViewById(R.id.more_comments)).setVisibility(View.GONE);
								} else {
									//显示更多评论
									((RelativeLayout)footerLL.findViewById(R.id.more_comments)).setVisibility(View.VISIBLE);

								}

								// The first comment fills the comment0 slot; an empty list hides
								// it.
								if (dataList.size() > 0) {

									LinearLayout comments0 = (LinearLayout) footer.findViewById(R.id.comment0);
									comments0.setVisibility(View.VISIBLE);

									// A missing member name is shown as the anonymous label.
									if((dataList.get(0).get("memberName")+"").equals("null")){
										((TextView) comments0.findViewById(R.id.user_name)).setText("匿名用户");
									}else{
										((TextView) comments0.findViewById(R.id.user_name)).setText(""+dataList.get(0).get("memberName"));
									}

									// parse reads only the leading year-month-day part, so a
									// longer timestamp is shortened to that part; if parsing fails
									// the raw text is shown instead.
									SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
									Date date = null;
									try {
										date = sDateFormat.parse((String) dataList.get(0).get("createdDate"));
									} catch (ParseException e) {
										e.printStackTrace();
									}
									((TextView) comments0.findViewById(R.id.date)).setText(date != null ? sDateFormat.format(date) : ""+ dataList.get(0).get("createdDate"));

									((TextView) comments0.findViewById(R.id.comments)).setText("" + dataList.get(0).get("comment"));

									// averageRate must be a Double here; a missing value throws.
									double averageRate = (double) dataList.get(0).get("averageRate");

									ImageView rate0 = (ImageView) comments0.findViewById(R.id.dou0);
									ImageView rate1 = (ImageView) comments0.findViewById(R.id.dou1);
									ImageView rate2 = (ImageView) comments0.findViewById(R.id.dou2);
									ImageView rate3 = (ImageView) comments0.findViewById(R.id.dou3);
									ImageView rate4 = (ImageView) comments0.findViewById(R.id.dou4);

									TextView score = (TextView) comments0.findViewById(R.id.store_item_score);
									// The score is the rate divided by 20, rounded to one decimal:
									// 74 gives 3.7.
									score.setText(Math.round(averageRate / 20 * 10) / 10.0 + "");

									setRateValue(starnumber(averageRate / 20), rate0, rate1, rate2, rate3, rate4);

									bitmapUtils.display(comments0.findViewById(R.id.image), (String) dataList.get(0).get("picture"));
								} else {
									footer.findViewById(R.id.comment0).setVisibility(View.GONE);
								}

								// The second comment fills comment1 in the same way; with fewer
								// than two comments that slot is hidden.
								if (dataList.size() > 1) {

									LinearLayout comments1 = (LinearLayout) footer.findViewById(R.id.comment1);
									comments1.setVisibility(View.VISIBLE);

									if((dataList.get(1).get("memberName")+"").equals("null")){
										((TextView) comments1.findViewById(R.id.user_name)).setText("匿名用户");
									}else{
										((TextView) comments1.findViewById(R.id.user_name)).setText(""+dataList.get(1).get("memberName"));
									}

									SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
									Date date = null;
									try {
										date = sDateFormat.parse((String) dataList.get(1).get("createdDate"));
									} catch (ParseException e) {
										e.printStackTrace();
									}
									((TextView) comments1.findViewById(R.id.date)).setText(date != null ? sDateFormat.format(date) : ""+ dataList.get(1).get("createdDate"));

									((TextView) comments1.findViewById(R.id.comments)).setText("" + dataList.get(1).get("comment"));

									double averageRate = (double) dataList.get(1).get("averageRate");

									ImageView rate0 = (ImageView) comments1.findViewById(R.id.dou0);
									ImageView rate1 = (ImageView) comments1.findViewById(R.id.dou1);
									ImageView rate2 = (ImageView) comments1.findViewById(R.id.dou2);
									ImageView rate3 = (ImageView) comments1.findViewById(R.id.dou3);
									ImageView rate4 = (ImageView) comments1.findViewById(R.id.dou4);

									TextView score = (TextView) comments1.findViewById(R.id.store_item_score);
									score.setText(Math.round(averageRate / 20 * 10) / 10.0 + "");

									setRateValue(starnumber(averageRate / 20), rate0, rate1, rate2, rate3, rate4);

									bitmapUtils.display(comments1.findViewById(R.id.image), (String) dataList.get(1).get("picture"));
								} else {
									footer.findViewById(R.id.comment1).setVisibility(View.GONE);
								}

							} else {

								// The server's message is logged and shown in a toast; the footer
								// keeps its previous comments.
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

						// Shows the shared dialog when the request starts.
						progress.show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {

					MyLog.v(TAG, "onFailure() : msg = " + msg);

					if (activity != null) {

						// On failure only the dialog is closed; no message is shown and the footer
						// keeps its earlier content.
						progress.dismiss();

					}
				}

				// The calls inside onSuccess resolve to this copy in the callback, not to the
				// adapter's setRateValue, so changes to one do not affect the other.
				private void setRateValue(double averageRate, final ImageView rate0, final ImageView rate1, final ImageView rate2, final ImageView rate3, final ImageView rate4) {

					// Thresholds rise in half steps: each whole unit fills one more position, and
					// a half unit puts the _3 drawable at the next position.
					if (averageRate <= 0) {

						rate0.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);

					} else if (averageRate <= 0.5) {

						rate0.setBackgroundResource(R.drawable.pingjiaxingji_3);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);
					} else if (averageRate <= 1) {

						rate0.setBackgroundResource(R.drawable.pingjiaxingji);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);

					} else if (averageRate <= 1.5) {
						rate0.setBackgroundResource(R.drawable.pingjiaxingji);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji_3);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);

					} else if (averageRate <= 2) {

						rate0.setBackgroundResource(R.drawable.pingjiaxingji);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);

					} else if (averageRate <= 2.5) {

						rate0.setBackgroundResource(R.drawable.pingjiaxingji);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji_3);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);

					} else if (averageRate <= 3) {

						rate0.setBackgroundResource(R.drawable.pingjiaxingji);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);

					} else if (averageRate <= 3.5) {
						rate0.setBackgroundResource(R.drawable.pingjiaxingji);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji_3);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);

					} else if (averageRate <= 4) {

						rate0.setBackgroundResource(R.drawable.pingjiaxingji);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);

					} else if (averageRate <= 4.5) {
						rate0.setBackgroundResource(R.drawable.pingjiaxingji);
						rate1.setBackgroundResource(R.drawable.pingjiaxingji);
						rate2.setBackgroundResource(R.drawable.pingjiaxingji);
						rate3.setBackgroundResource(R.drawable.pingjiaxingji);
						rate4.setBackgroundResource(R.drawable.pingjiaxingji_3);

					} else if (averageRate <= 5) {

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
	 * Draws four rating rows from the store data: average, environment, service and product, each
	 * with its own five images and score text. For each, a missing value or one whose divided rate
	 * falls outside the snapped range is shown as five stars and "5.0".
	 */
	private void getAllcomm(final LinearLayout footerLL,Map<String, Object> datas){

		double averageRate = (double)(datas.get("averageRate") == null?0.0:datas.get("averageRate"));

		ImageView rate0 = (ImageView) footerLL.findViewById(R.id.dou0);
		ImageView rate1 = (ImageView) footerLL.findViewById(R.id.dou1);
		ImageView rate2 = (ImageView) footerLL.findViewById(R.id.dou2);
		ImageView rate3 = (ImageView) footerLL.findViewById(R.id.dou3);
		ImageView rate4 = (ImageView) footerLL.findViewById(R.id.dou4);

		if (starnumber(averageRate/20)==0) {
			setRateValue(5.0, rate0, rate1, rate2, rate3, rate4);
			((TextView) footerLL.findViewById(R.id.total_score)).setText("5.0");
		}else{
			setRateValue(starnumber(averageRate/20), rate0, rate1, rate2, rate3, rate4);
			// Example: an averageRate of 74 draws four stars and shows "3.7".
			averageRate = Math.round(averageRate / 20 * 10) / 10.0;
			((TextView) footerLL.findViewById(R.id.total_score)).setText(averageRate + "");
		}


		double environmentRate = (double)(datas.get("environmentRate") == null?0.0:datas.get("environmentRate"));
		rate0 = (ImageView) footerLL.findViewById(R.id.dou00);
		rate1 = (ImageView) footerLL.findViewById(R.id.dou01);
		rate2 = (ImageView) footerLL.findViewById(R.id.dou02);
		rate3 = (ImageView) footerLL.findViewById(R.id.dou03);
		rate4 = (ImageView) footerLL.findViewById(R.id.dou04);

		if (starnumber(environmentRate/20)==0) {
			setRateValue(5.0, rate0, rate1, rate2, rate3, rate4);
			((TextView) footerLL.findViewById(R.id.score0)).setText("5.0");
		}else{
			setRateValue(starnumber(environmentRate/20), rate0, rate1, rate2, rate3, rate4);
			((TextView) footerLL.findViewById(R.id.score0)).setText(Math.round(environmentRate / 20 * 10) / 10.0 + "");
		}

		double serviceRate = (double)(datas.get("serviceRate") == null?0.0:datas.get("serviceRate"));
		rate0 = (ImageView) footerLL.findViewById(R.id.dou10);
		rate1 = (ImageView) footerLL.findViewById(R.id.dou11);
		rate2 = (ImageView) footerLL.findViewById(R.id.dou12);
		rate3 = (ImageView) footerLL.findViewById(R.id.dou13);
		rate4 = (ImageView) footerLL.findViewById(R.id.dou14);

		if (starnumber(serviceRate/20)==0) {
			setRateValue(5.0, rate0, rate1, rate2, rate3, rate4);
			((TextView) footerLL.findViewById(R.id.score1)).setText("5.0");
		}else{
			setRateValue(starnumber(serviceRate/20), rate0, rate1, rate2, rate3, rate4);
			((TextView) footerLL.findViewById(R.id.score1)).setText(Math.round(serviceRate / 20 * 10) / 10.0 +"");
		}

		double productRate = (double)(datas.get("productRate") == null?0.0:datas.get("productRate"));
		rate0 = (ImageView) footerLL.findViewById(R.id.dou20);
		rate1 = (ImageView) footerLL.findViewById(R.id.dou21);
		rate2 = (ImageView) footerLL.findViewById(R.id.dou22);
		rate3 = (ImageView) footerLL.findViewById(R.id.dou23);
		rate4 = (ImageView) footerLL.findViewById(R.id.dou24);

		if (starnumber(productRate/20)==0) {
			((TextView) footerLL.findViewById(R.id.score2)).setText("5.0");
			setRateValue(5.0, rate0, rate1, rate2, rate3, rate4);
		}else{
			((TextView) footerLL.findViewById(R.id.score2)).setText(Math.round(productRate / 20 * 10) / 10.0 + "");
			setRateValue(starnumber(productRate/20), rate0, rate1, rate2, rate3, rate4);
		}
	}

	//将0~5分向上取整到半星，超出范围返回0
	public double starnumber(double d){
		// Rounds a value in (0, 5] up to the next half step: 3.2 gives 3.5, 3.5 stays 3.5, 4.6
		// gives 5; values at or below 0, above 5, or NaN give 0, which callers treat as "show five
		// stars".
		return d > 0 && d <= 0.5 ? 0.5 : d > 0.5 && d <= 1 ? 1 : d > 1 && d <= 1.5 ? 1.5 : d > 1.5 && d <= 2 ? 2 : d > 2 && d <= 2.5 ? 2.5 : d > 2.5 && d <= 3 ? 3
				:d > 3 && d <= 3.5 ? 3.5 : d > 3.5 && d <= 4 ? 4 : d > 4 && d <= 4.5 ? 4.5 : d > 4.5 && d <= 5 ? 5 :0;
	}

    /**
     * Sets each of the five images to the filled drawable, the _3 drawable for a half step or the
     * _1 drawable; a value above 5 matches no branch and leaves the images as they were. Example:
     * 2.5 fills two positions and puts _3 on the third.
     */
    private void setRateValue(double averageRate,final ImageView rate0,final ImageView rate1,final ImageView rate2,final ImageView rate3,final ImageView rate4){
        if (averageRate <= 0) {

            rate0.setBackgroundResource(R.drawable.pingjiaxingji_1);
            rate1.setBackgroundResource(R.drawable.pingjiaxingji_1);
            rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
            rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
            rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);

        } else if (averageRate <= 0.5) {

            rate0.setBackgroundResource(R.drawable.pingjiaxingji_3);
            rate1.setBackgroundResource(R.drawable.pingjiaxingji_1);
            rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
            rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
            rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);

		} else if (averageRate <= 1) {

			rate0.setBackgroundResource(R.drawable.pingjiaxingji);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);

		} else if (averageRate <= 1.5) {

			rate0.setBackgroundResource(R.drawable.pingjiaxingji);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji_3);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);

		} else if (averageRate <= 2) {

			rate0.setBackgroundResource(R.drawable.pingjiaxingji);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);

		} else if (averageRate <= 2.5) {

			rate0.setBackgroundResource(R.drawable.pingjiaxingji);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji_3);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);

		} else if (averageRate <= 3) {

			rate0.setBackgroundResource(R.drawable.pingjiaxingji);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji_1);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);

		} else if (averageRate <= 3.5) {

			rate0.setBackgroundResource(R.drawable.pingjiaxingji);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji_3);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);

		} else if (averageRate <= 4) {

			rate0.setBackgroundResource(R.drawable.pingjiaxingji);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji_1);

		} else if (averageRate <= 4.5) {

			rate0.setBackgroundResource(R.drawable.pingjiaxingji);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji_3);


		} else if (averageRate <= 5) {

			rate0.setBackgroundResource(R.drawable.pingjiaxingji);
			rate1.setBackgroundResource(R.drawable.pingjiaxingji);
			rate2.setBackgroundResource(R.drawable.pingjiaxingji);
			rate3.setBackgroundResource(R.drawable.pingjiaxingji);
			rate4.setBackgroundResource(R.drawable.pingjiaxingji);

		}
	}

	/**
	 * Filled on each getGroupView call and set as the view's tag, but no code here reads it back
	 * because group views are never reused.
	 */
	private final class GroupHolder {

		ImageView imageIV;

		TextView titleTV;

		TextView contentTV;

		ImageView dou0IV;
		ImageView dou1IV;
		ImageView dou2IV;
		ImageView dou3IV;
		ImageView dou4IV;

		TextView huodongTV2;

		TextView numOfGroupTV;
	}

	/**
	 * Cached once per inflated child row so recycled rows skip the findViewById lookups.
	 */
	private final class ChildHolder {

		RelativeLayout weiGuanWangRel;

		LinearLayout headerLL;

		TextView titleTV;
		ImageView imageTV;
		//更多评价
		RelativeLayout moreAppraise;

		LinearLayout footerLL;
	}
}
