/*
 * Renders a ranking list of members, each row with rank, avatar, nickname and summed amount in
 * yuan, and highlights the row whose memberId equals the one given to the constructor. The first
 * three positions get an orange rank; the current member's row gets a tag icon and a red rank and
 * amount. Text colours captured from the layout when a row is inflated are restored on rows that
 * need no highlight, so recycled views don't keep an earlier row's colour.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.widget.CircleImageView;

import java.util.List;
import java.util.Map;

public class RichListAdapter extends BaseAdapter
{
	private String TAG = OrderManagerAdapter.class.getSimpleName();

	private List<Map<String, Object>> datas;
	private Context context;
	private int size;
	public BitmapUtils bitmapUtils;
	/**
	 * Id of the member whose own row is highlighted, compared against each row's memberId after
	 * truncation to int.
	 */
	private int memberId;

	public RichListAdapter(Context context, List<Map<String, Object>> datas, int memberId)
	{
		this.context = context;
		this.datas = datas;
		this.memberId = memberId;
		this.size = datas.size();

		this.bitmapUtils = new BitmapUtils(context);

		this.bitmapUtils.configDefaultLoadingImage(R.drawable.default_face);
		this.bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_face);
	}

	public void refreshData(List<Map<String, Object>> datas)
	{
		this.datas = datas;
		this.size = datas.size();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return size;
	}

	@Override
	public Object getItem(int position)
	{
		return datas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Holder holder = null;
		if (null == convertView) {
			convertView = View.inflate(parent.getContext(), R.layout.rich_list_item, null);
			holder = new Holder();
			holder.rankingView = (TextView) convertView.findViewById(R.id.item_rich_ranking);// 排名
			holder.nickNameView = (TextView) convertView.findViewById(R.id.item_rich_nickname);// 昵称
			holder.richSumbView = (TextView) convertView.findViewById(R.id.item_rich_sumb);
			holder.avatarImg = (CircleImageView) convertView.findViewById(R.id.item_rich_avatar);// 头像

			holder.richTageImg = (ImageView) convertView.findViewById(R.id.rich_tage_img);
			// The layout's original colours are saved once per inflated view, so that later binds
			// can undo a highlight.
			holder.rankingColors = holder.rankingView.getTextColors();
			holder.sumbColors = holder.richSumbView.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final Map<String, Object> richItemMap = datas.get(position);

		// Values pass through String before parsing, so both numbers and numeric text work; "5.0"
		// becomes 5.
		int rank = (int) Double.parseDouble(richItemMap.get("rank")+"");
		this.bitmapUtils.display(holder.avatarImg, richItemMap.get("avatar")+"");

		// The colour here follows list position, not the rank value: positions 0, 1 and 2 are
		// orange.
		if (position <= 2) {
			holder.rankingView.setTextColor(Color.parseColor("#F87000"));
		} else {
			holder.rankingView.setTextColor(holder.rankingColors);
		}

		int listMemberId = (int) Double.parseDouble(richItemMap.get("memberId")+"");
		// The member highlight is applied after the top-three colour and overrides it, so the
		// member's row at position 1 shows a red rank.
		if (memberId == listMemberId) {

			holder.richTageImg.setVisibility(View.VISIBLE);
			holder.rankingView.setTextColor(context.getResources().getColor(R.color.app_red));
			holder.richSumbView.setTextColor(context.getResources().getColor(R.color.app_red));
		} else {

			holder.richTageImg.setVisibility(View.GONE);
			// Only the amount colour is reset here; the rank keeps the colour chosen by position
			// above.
			holder.richSumbView.setTextColor(holder.sumbColors);
		}
		holder.rankingView.setText(rank + "");
		holder.nickNameView.setText(richItemMap.get("nickname")+"");
		// The sum is shown as its plain text with 元 appended, so a Double value of 12.5 appears as
		// "12.5元".
		holder.richSumbView.setText(richItemMap.get("sum") + "元");
		return convertView;
	}

	class Holder
	{
		TextView rankingView;// 名次
		TextView nickNameView;// 昵称
		TextView richSumbView;
		CircleImageView avatarImg;// 头像

		ImageView richTageImg;
		ColorStateList rankingColors;
		ColorStateList sumbColors;
	}

}
