/*
 * Binds assessment maps to rows. Each row shows the member name, the goods name between # marks
 * (hidden when isgoodsAssement is set), the creation date cut to yyyy-MM-dd, the comment text, a
 * star rating from consistentLevel, a grid of comment images and a verdict label. The numeric
 * fields are cast straight to Double and the image list to List<String>, so maps must carry those
 * types. starnumber rounds the rating to half stars the same way as in StoreAppraiseAdapter.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.AbGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StoreAssementAdapter extends BaseAdapter {

	/**
	 * The tag and the constructor's log message use ConusmptionOrderAdapter's names, so this class
	 * logs under that name.
	 */
	private String TAG = ConusmptionOrderAdapter.class.getSimpleName();

	private List<Map<String, Object>> datas;
	private int size;
	private Activity activity;

	/**
	 * 图片加载器
	 */
	public BitmapUtils bitmapUtils;

	/**
	 * 是否是商品评论
	 */
	private boolean isgoodsAssement;

	/**
	 * isgoodsAssement is fixed for the adapter's lifetime and decides whether rows show the goods
	 * name.
	 */
	public StoreAssementAdapter(Activity activity, List<Map<String, Object>> datas, boolean isgoodsAssement) {
		MyLog.v(TAG, "ConusmptionAdapter()");
		this.activity = activity;
		this.datas = datas;
		size = datas.size();
		bitmapUtils = new BitmapUtils(activity);
		// store_goods_icon is used as the placeholder while loading and on failure.
		bitmapUtils.configDefaultLoadingImage(R.drawable.store_goods_icon);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.store_goods_icon);
		this.isgoodsAssement = isgoodsAssement;
	}

	/**
	 * 刷新数据
	 */
	public void refreshData(List<Map<String, Object>> datas) {
		this.datas = datas;
		size = datas.size();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyLog.v(TAG, "getView() : position = " + position + ", convertView = " + convertView);

		Map<String, Object> dataMap = datas.get(position);

		Holder holder;

		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_store_assement, null);
			holder = new Holder();

			holder.customerNameTv = (TextView) convertView.findViewById(R.id.customer_name_tv);
			holder.goodsnameTv = (TextView) convertView.findViewById(R.id.goodsname_tv);
			holder.storeRat = (RatingBar) convertView.findViewById(R.id.store_rat);
			holder.createDtTv = (TextView) convertView.findViewById(R.id.createDt_tv);
			holder.commentContentTv = (TextView) convertView.findViewById(R.id.commentContent_tv);
			holder.imgGridView = (AbGridView) convertView.findViewById(R.id.select_display_img);
			holder.zanTv = (TextView) convertView.findViewById(R.id.zan_tv);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// memberName must be a String or null, or the cast throws ClassCastException.
		holder.customerNameTv.setText((String) dataMap.get("memberName"));
		holder.goodsnameTv.setText("#" + (String) dataMap.get("goodsName") + "#");

		// SimpleDateFormat.parse reads a leading yyyy-MM-dd and ignores trailing text, so
		// formatting the result again drops any time part.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sDateFormat.parse((String) dataMap.get("createDt"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// When parsing fails, date stays null and the row shows empty text instead of the raw
		// value.
		holder.createDtTv.setText(date != null ? sDateFormat.format(date) : "");

		holder.commentContentTv.setText((String) dataMap.get("commentContent"));

		// Both casts unbox, so a missing key throws NullPointerException and a value that is not a
		// Double throws ClassCastException.
		double comprehensive = (Double) dataMap.get("comprehensive");
		double consistentLevel = (Double) dataMap.get("consistentLevel");

		// consistentLevel is used directly on the 0–5 scale, with no division by 20. For example,
		// 3.2 gives 3.5 stars.
		holder.storeRat.setRating(starnumber((float) consistentLevel));

		// A new ImgAdapter is built on each bind, so a recycled row's grid always shows the
		// current map's image list.
		List<String> commentIconUrl = (List<String>) dataMap.get("commentIconUrl");
		holder.imgGridView.setAdapter(new ImgAdapter(activity, commentIconUrl));
		// comprehensive 1 shows 差评 and 2 shows 一般. Any other value, including 0, shows 赞.
		if (comprehensive == 1) {
			holder.zanTv.setText("差评");
		} else if (comprehensive == 2) {
			holder.zanTv.setText("一般");
		} else {
			holder.zanTv.setText("赞");
		}
		
		// There is no branch that makes the name visible again. Because isgoodsAssement never
		// changes, every row of an adapter is treated the same, so recycled rows stay consistent.
		if(isgoodsAssement){
			holder.goodsnameTv.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 根据分数得到星星
	 */
	public float starnumber(float m) {
		// A value of 4.2 falls in (4, 4.5] and gives 4.5. A value of 0 or anything above 5 gives
		// 0.
		float n = 0;
		if (m > 0 && m <= 0.5) {
			n = 0.5f;
		} else if (m > 0.5 && m <= 1) {
			n = 1.0f;
		} else if (m > 1 && m <= 1.5) {
			n = 1.5f;
		} else if (m > 1.5 && m <= 2) {
			n = 2.0f;
		} else if (m > 2 && m <= 2.5) {
			n = 2.5f;
		} else if (m > 2.5 && m <= 3) {
			n = 3.0f;
		} else if (m > 3 && m <= 3.5) {
			n = 3.5f;
		} else if (m > 3.5 && m <= 4) {
			n = 4.0f;
		} else if (m > 4 && m <= 4.5) {
			n = 4.5f;
		} else if (m > 4.5 && m <= 5) {
			n = 5.0f;
		} else {
			n = 0.0f;
		}
		return n;
	}

	/**
	 * Row views found once at inflation and reused through the row's tag.
	 */
	private final class Holder {
		TextView customerNameTv;//用户名称
		TextView goodsnameTv;//商品名称
		RatingBar storeRat;
		TextView createDtTv;//评论时间
		TextView commentContentTv;//评论文字
		AbGridView imgGridView;
		TextView zanTv;
	}
}
