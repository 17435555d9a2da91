/*
 * Shows one row per redeemable code of an order, each with the code text and a QR image. The QR
 * image encodes a JSON object holding the code, the current price and an order kind; type 1 marks
 * a group-buy order and any other value a voucher. The price is read from a static instance field
 * of the matching detail activity, so it is filled in only while that static reference is set.
 * Rows reuse views through a Holder tag, and refreshData swaps the list and its cached size
 * together.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.CashCouponDetailActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.MyGroupOrderDetailActivity;
import com.solmeno.circle.utils.ExtUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.utils.UIUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeAdapter extends BaseAdapter
{
	private String TAG = QRCodeAdapter.class.getSimpleName();

	private List<Map<String, Object>> datas;
	private Activity activity;
	private int size;

	/**
	 * A value of 1 selects the group-buy label and price source; any other value selects the
	 * voucher ones.
	 */
	private int type;

	public QRCodeAdapter(Activity activity, List<Map<String, Object>> datas, int type)
	{
		MyLog.v(TAG, "ConusmptionAdapter()");
		this.activity = activity;
		this.datas = datas;
		this.type = type;
		this.size = datas.size();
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
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		MyLog.v(TAG, "getView() : position = " + position + ", convertView = " + convertView);
		Holder holder = null;
		final Map<String, Object> dataMap = datas.get(position);
		if (null == convertView) {
			convertView = View.inflate(parent.getContext(), R.layout.item_life_order_detail, null);

			holder = new Holder();
			holder.QR2code = (ImageView) convertView.findViewById(R.id.QR2code);
			holder.confirm_code = (TextView) convertView.findViewById(R.id.confirm_code);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The code is displayed through StringUtils.splitby4, but the raw string is what goes into
		// the QR payload.
		holder.confirm_code.setText(StringUtils.splitby4((String) dataMap.get("code")));

		String ordername = "";
		String paymoney = "";
		if (type == 1) {
			ordername = "团购";
			// When the static activity reference is null, the price stays an empty string inside
			// the JSON.
			if(MyGroupOrderDetailActivity.myGroupOrderDetailActivity != null){

				paymoney = MyGroupOrderDetailActivity.myGroupOrderDetailActivity.currentPrice+"";
			}
		} else {
			ordername = "代金券";
			if(CashCouponDetailActivity.cashCouponDetailActivity !=null){
				paymoney = CashCouponDetailActivity.cashCouponDetailActivity.currentPrice+"";
			}
		}
		String result = "";
		try {
			// If building the JSON fails, result stays empty, and that empty string is still
			// passed to the QR encoder.
			result = StringToJson((String)dataMap.get("code"), paymoney, ordername);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The bitmap is regenerated on every bind, 350dp square, converted to pixels for the
		// device.
		holder.QR2code.setImageBitmap(ExtUtil.string2QRCode(result, UIUtil.Dp2Px(activity, 350), UIUtil.Dp2Px(activity, 350)));

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
			}
		});

		return convertView;
	}

	/**
	 * Builds a JSON object with the keys confirmationCode, ordermoney and ordername, all as string
	 * values; JSONObject.put removes a key whose value is null, so a null code leaves
	 * confirmationCode out.
	 */
	private String StringToJson(String confirmationCode, String ordermoney, String ordername) throws JSONException
	{
		JSONObject member1 = new JSONObject();
		member1.put("confirmationCode", confirmationCode);
		member1.put("ordermoney", ordermoney);
		member1.put("ordername", ordername);
		return member1.toString();
	}

	private final class Holder
	{
		ImageView QR2code;
		TextView confirm_code;
	}
}
