/*
 * Binds a list of coupon records, each a map keyed by field name, to an expandable list in which
 * every group is one coupon and has exactly one child showing that coupon's full details. The
 * group count is cached from the list, and refreshData swaps the list and tells the view to
 * redraw. Group rows are rebuilt on every call from one of two layouts chosen by expansion state,
 * and show price, a short scope label, a stacking label and the validity dates. Child rows are
 * recycled through a tagged holder and fill in limits, usage text, rule bullets and up to two
 * store commitments. Numeric fields are parsed from their string form as doubles and truncated to
 * int.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.utils.MyLog;

import java.util.List;
import java.util.Map;

public class StoreCashCouponAdapter extends BaseExpandableListAdapter
{
	private String TAG = ActivityAdapter.class.getSimpleName();
	private List<Map<String, Object>> datas;
	private Activity activity;
	/**
	 * Set from datas.size() only in the constructor and refreshData, and returned by
	 * getGroupCount, so changes made to the list in place are not counted until refreshData is
	 * called.
	 */
	private int size;
	
	public StoreCashCouponAdapter(Activity activity,List<Map<String, Object>> datas)
	{
		MyLog.v(TAG, "StoreCashCouponAdapter()");
		this.activity = activity;
		this.datas = datas;
		this.size = datas.size();
		MyLog.v(TAG, "size = "+size);
	}
	/**
	 * The new list must be non-null because size() is called on it; notifyDataSetChanged makes the
	 * list view re-query counts and rebuild its rows.
	 */
	public void refreshData(List<Map<String, Object>> datas)
	{
		this.datas = datas;
		this.size = datas.size();
		notifyDataSetChanged();
	}
	public Object getChild(int groupPosition, int childPosition)
	{
		MyLog.v(TAG, "getChild()");
		return null;
	}

	public long getChildId(int groupPosition, int childPosition)
	{
		MyLog.v(TAG, "getChildId()");
		return childPosition;
	}

	/**
	 * Each group has a single child, so childPosition is always 0 and the child view reads only
	 * the group's record.
	 */
	public int getChildrenCount(int groupPosition)
	{
		MyLog.v(TAG, "getChildrenCount()");
		return 1;
	}

	/**
	 * A recycled convertView already carries its ChildHolder as its tag, so the findViewById
	 * lookups run only when a fresh layout is inflated.
	 */
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent)
	{
		MyLog.v(TAG, "getChildView()");
		ChildHolder holder;
		if (convertView == null)
		{
			convertView = View.inflate(parent.getContext(),R.layout.cashcoupon_child_item, null);
			holder = new ChildHolder();
			holder.tv0 = (TextView) convertView.findViewById(R.id.tv0);
			holder.tv00 = (TextView) convertView.findViewById(R.id.tv00);
			holder.now_cost= (TextView) convertView.findViewById(R.id.now_cost);
			holder.prime_cost = (TextView) convertView.findViewById(R.id.prime_cost);
			holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
			holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
			holder.tv5 = (TextView) convertView.findViewById(R.id.tv5);
			holder.tv6 = (TextView) convertView.findViewById(R.id.tv6);
			holder.tv7 = (TextView) convertView.findViewById(R.id.tv7);
			holder.tv71 = (TextView) convertView.findViewById(R.id.tv71);
			holder.tv77 = (RelativeLayout) convertView.findViewById(R.id.tv77);
			holder.facility_ll = (LinearLayout) convertView.findViewById(R.id.facility_ll);
			holder.facility0 = (TextView) convertView.findViewById(R.id.facility0);
			holder.facility1 = (TextView) convertView.findViewById(R.id.facility1);
			holder.facility2 = (TextView) convertView.findViewById(R.id.facility2);
			holder.facility3 = (TextView) convertView.findViewById(R.id.facility3);
			holder.pointIV0 = (ImageView) convertView.findViewById(R.id.pointIV0);
			holder.pointIV1 = (ImageView) convertView.findViewById(R.id.pointIV1);
			holder.pointIV2 = (ImageView) convertView.findViewById(R.id.pointIV2);
			holder.pointIV3 = (ImageView) convertView.findViewById(R.id.pointIV3);
			convertView.setTag(holder);
		}else 
		{
			holder = (ChildHolder) convertView.getTag();
		}
		
		holder.tv0.setText(""+datas.get(groupPosition).get("name"));
		// The value's toString must parse as a double, for example "3.0" gives 3; 0 is shown as no
		// purchase limit and any other value as a per-person limit of that many coupons.
		int sincount2 = (int)
		Double.parseDouble(datas.get(groupPosition).get("singleLimit").toString());
		if(sincount2==0){
			holder.tv00.setText("购买限制：  无限制");
		}else{
			holder.tv00.setText("购买限制：  每人限购"+sincount2+"张");
		}
		
		holder.now_cost.setText("￥"+datas.get(groupPosition).get("currentPrice"));
		holder.prime_cost.setText("￥"+datas.get(groupPosition).get("originalPrice"));
		// setFlags replaces all of the paint's flags with strike-through rather than adding it to
		// the existing flags.
		holder.prime_cost.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		holder.tv2.setText("有效期： "+datas.get(groupPosition).get("startDate")+"至"+datas.get(groupPosition).get("endDate"));
		// Prefixing with "" turns a missing key or a null value into the text "null", so both ""
		// and "null" mean there is no extra note; otherwise the note is added in parentheses, e.g.
		// "weekdays" and "9-18" give "weekdays(9-18)".
		String useDurationOther = ""+datas.get(groupPosition).get("useDurationOther");
		if(useDurationOther.equals("")||useDurationOther.equals("null")){
			holder.tv3.setText("使用时间：  "+datas.get(groupPosition).get("useDurationDesc"));
		}else{
			holder.tv3.setText("使用时间：  "+datas.get(groupPosition).get("useDurationDesc")+"("+datas.get(groupPosition).get("useDurationOther")+")");
		}
		
		
		int sincount = (int)
		Double.parseDouble(datas.get(groupPosition).get("overlayLimit").toString());
		if(sincount==0){
			holder.tv4.setText("使用限制：  无限制");
		}else{
			holder.tv4.setText("使用限制： 每次可使用"+sincount+"张");
		}
		
		
		String usescope = ""+datas.get(groupPosition).get("useScopeOther");
		if(usescope.equals("")||usescope.equals("null")){
		holder.tv5.setText("适用范围：  "+datas.get(groupPosition).get("useScopeDesc"));
		}else{
			holder.tv5.setText("适用范围：  "+datas.get(groupPosition).get("useScopeDesc")+"("+datas.get(groupPosition).get("useScopeOther")+")");
		}
		
		
		String reserveInfoOther = ""+datas.get(groupPosition).get("reserveInfoOther");
		if(reserveInfoOther.equals("")||reserveInfoOther.equals("null")){
		holder.tv6.setText("预约信息：  "+datas.get(groupPosition).get("reserveInfoDesc"));
		}else{
			holder.tv6.setText("预约信息：  "+datas.get(groupPosition).get("reserveInfoDesc")+"("+datas.get(groupPosition).get("reserveInfoOther")+")");
		}
		
		// The container is made visible again first, because a recycled row may have been hidden
		// for an earlier coupon.
		holder.tv77.setVisibility(View.VISIBLE);
		String usedesc = ""+datas.get(groupPosition).get("useRuleOther");
		// When useRuleOther has text it becomes a final bullet after the list entries, and the
		// container stays visible.
		if(!usedesc.equals("")&&!usedesc.equals("null")){
			List<String> useRuleDescList = (List<String>) datas.get(groupPosition).get("useRuleDesc");
			String useRuleDesc = "";
			for (int i = 0; i < useRuleDescList.size(); i++) {
				
				// Null entries are skipped and each kept entry becomes "●entry\n", so ["a", null,
				// "b"] gives "●a\n●b\n".
				if(!(""+useRuleDescList.get(i)).toString().equals("null")){
					useRuleDesc = useRuleDesc+"●"+useRuleDescList.get(i)+"\n";
				}
			}
			holder.tv7.setText(useRuleDesc+"●"+usedesc);
		}else{
		List<String> useRuleDescList = (List<String>) datas.get(groupPosition).get("useRuleDesc");
		String useRuleDesc = "";
		for (int i = 0; i < useRuleDescList.size(); i++) {
			
			if(!(""+useRuleDescList.get(i)).toString().equals("null")){
				useRuleDesc = useRuleDesc+"●"+useRuleDescList.get(i)+"\n";
			}
		}
		holder.tv7.setText(useRuleDesc);
		// Only this branch hides the container, when the list is empty or every entry is null.
		if(useRuleDesc.equals("null")||useRuleDesc.equals("")){
		holder.tv77.setVisibility(View.GONE);
		}
		
		
		
		}
		
		
		// Only the first two commitments are written; the third and fourth slots are left as they
		// are.
		List<String> facilitys = (List<String>) datas.get(groupPosition).get("storeCommitments");
		if(facilitys.size()>0){
			holder.pointIV0.setVisibility(View.VISIBLE);
			holder.facility0.setVisibility(View.VISIBLE);
			holder.facility0.setText(facilitys.get(0));
		}
		// The second slot is hidden explicitly, so a recycled row that showed two commitments does
		// not keep a stale one.
		if(facilitys.size()>1){
			holder.pointIV1.setVisibility(View.VISIBLE);
			holder.facility1.setVisibility(View.VISIBLE);
			holder.facility1.setText(facilitys.get(1));
		}else{
			holder.pointIV1.setVisibility(View.GONE);
			holder.facility1.setVisibility(View.GONE);
		}
		// With no commitments the whole block is hidden, which also covers the first slot whose
		// visibility was not reset above.
		if(facilitys.size()==0){
			holder.facility_ll.setVisibility(View.GONE);
		}else{
			holder.facility_ll.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public Object getGroup(int groupPosition)
	{
		MyLog.v(TAG, "getGroup()");
		return datas.get(groupPosition);
	}

	public int getGroupCount()
	{
		MyLog.v(TAG, "getGroupCount()");
		return size;
	}

	public long getGroupId(int groupPosition)
	{
		MyLog.v(TAG, "getGroupId()");
		return groupPosition;
	}

	/**
	 * convertView is ignored and a new view is inflated on each call, since the layout depends on
	 * isExpanded: the close layout when expanded, the item layout otherwise.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent)
	{
		MyLog.v(TAG, "getGroupView()");
		View view;
		if (isExpanded)
		{
			view = View.inflate(parent.getContext(),R.layout.cashcoupon_item_close, null);
		} else
		{
			view = View.inflate(parent.getContext(),R.layout.cashcoupon_item, null);
		}
		GroupHolder holder = new GroupHolder();
		holder.nowCostTV = (TextView) view.findViewById(R.id.now_cost);
		holder.oldCostTV = (TextView) view.findViewById(R.id.prime_cost);
		holder.textView0 = (TextView) view.findViewById(R.id.textview0);
		holder.textView1 = (TextView) view.findViewById(R.id.textview1);
		holder.textView2 = (TextView) view.findViewById(R.id.textview2);
		holder.textView3 = (TextView) view.findViewById(R.id.textview3);
		view.setTag(holder);
		// The current price is shown here without a currency sign, while the original price gets
		// one.
		holder.nowCostTV.setText(""+datas.get(groupPosition).get("currentPrice"));
		holder.oldCostTV.setText("¥"+datas.get(groupPosition).get("originalPrice"));
		holder.oldCostTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		String yongdesc = ""+datas.get(groupPosition).get("useScopeDesc");
		// Short labels come from exact matches on the full scope description; any other text
		// leaves textView0 with the layout's own content.
		if(yongdesc.equals("全场通用可与其他优惠叠加使用")||yongdesc.equals("除套餐等店内优惠外全场通用")){
			holder.textView0.setText("全场通用");
		}else if(yongdesc.equals("仅部分产品或服务可用")){
			holder.textView0.setText("部分可用");
		}
		int overlaylimit = (int)
		Double.parseDouble(datas.get(groupPosition).get("overlayLimit").toString());
		// Only a limit of exactly 1 gives the not-stackable label; every other value, including 0,
		// which the child row shows as unlimited, gives the stackable label.
		if(overlaylimit==1){
			holder.textView1.setText("不可叠加使用");
		}else{
			holder.textView1.setText("可叠加使用");
		}
		holder.textView2.setText(datas.get(groupPosition).get("startDate")+"至"+datas.get(groupPosition).get("endDate"));
		return view;
	}

	/**
	 * Reports false even when there are no groups.
	 */
	public boolean isEmpty()
	{
		return false;
	}

	public void onGroupCollapsed(int groupPosition)
	{

	}

	public void onGroupExpanded(int groupPosition)
	{

	}

	/**
	 * Ids are plain positions, which can point to a different coupon after refreshData.
	 */
	public boolean hasStableIds()
	{
		return false;
	}

	/**
	 * Detail rows are display only, so the list does not treat them as selectable child items.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return false;
	}

	/**
	 * Holds the child layout's views so a recycled row is filled without repeating the lookups.
	 */
	private final class ChildHolder
	{
		ImageView pointIV0;
		ImageView pointIV1;
		ImageView pointIV2;
		ImageView pointIV3;
		TextView tv0;
		TextView tv00;
		TextView now_cost;
		TextView prime_cost;
		TextView tv2;
		TextView tv3;
		RelativeLayout tv77;
		TextView tv4;
		TextView tv5;
		TextView tv6;
		TextView tv7;
		TextView tv71;
		LinearLayout facility_ll;
		ImageView imageTV;
		LinearLayout headerLL;
		LinearLayout footerLL;
		TextView titleTV;
		TextView facility0;
		TextView facility1;
		TextView facility2;
		TextView facility3;
	}

	/**
	 * Filled for every group row and set as its tag, though getGroupView never reads it back.
	 */
	private final class GroupHolder
	{
		TextView nowCostTV;
		TextView oldCostTV;
		TextView textView0;
		TextView textView1;
		TextView textView2;
		TextView textView3;
	}
}
