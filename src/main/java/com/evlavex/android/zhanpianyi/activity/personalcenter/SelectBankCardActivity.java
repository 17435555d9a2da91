/*
 * Shows the banks stored in the app's metadata database as a list and hands the one the user taps
 * back to the calling activity. onCreate reads every row of the bank table into mBankList before
 * building the list, because the adapter sizes and fills its rows straight from that list. Each
 * row shows the bank name and, for known ids, a fixed icon. Tapping a row puts that bank's name
 * and id into the result intent and finishes the activity.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.models.mine.BankCard;
import com.evlavex.android.zhanpianyi.utils.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择开户行
 */
public class SelectBankCardActivity extends BaseBackActivity {
	
	/**
	 * Filled once by initBanklistData in table order. The adapter reads it by position, so it must
	 * exist before the adapter is attached.
	 */
	private List<BankCard> mBankList;
	/**
	 * Set in onCreate before the list exists. getView inflates every new row through it.
	 */
	private LayoutInflater mInflater = null;
	
	private Context context;
	private ListView listView;
	private TextView titleText;

	private String[] banks;
	private int[] imgIds;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bank);
		context = this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Must run before findView, because the adapter attached there calls mBankList.size() as
		// soon as the list lays out.
		initDate();
		findView();
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("选择开户行");
		findView(R.id.left_title_img).setOnClickListener(this);
		
		listView = (ListView) findView(R.id.list_bank);
		listView.setAdapter(new BankSelectAdapter());
	}

	private void initDate() {
		initBanklistData();
	}

	/**
	 * 初始化银行列表数据
	 * */
	private void initBanklistData() {
		SQLiteDatabase metaDb = DBUtil.getAppMetaDB(context);
		mBankList = new ArrayList<BankCard>();
		// Only the id and name columns are read, both as strings. A numeric id 8 therefore arrives
		// as "8" and matches the string tests in getView.
		Cursor c = metaDb.rawQuery("SELECT * FROM bank", null);
		int keycol = 0 ;
		int valuecol = 0 ;
		// A null cursor or an empty table leaves mBankList empty, so the list simply shows no
		// rows.
		if ( c != null && c.getCount() != 0) 
		{	c.moveToFirst(); 
			keycol = c.getColumnIndex("id");
			valuecol = c.getColumnIndex("name");
			do
			{	
				BankCard bankCard = new BankCard();
				bankCard.setId(c.getString(keycol));
				bankCard.setBankname(c.getString(valuecol));
				mBankList.add(bankCard);
			}while(c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		// The handle is closed after the cursor, so nothing else in this activity can go on using
		// it.
		metaDb.close();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_title_img: finish(); break;
		}
	}
	
	/**
	 * Rows are recycled, so each getView call rewrites the name, icon and click target of whatever
	 * view it receives.
	 */
	class BankSelectAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mBankList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.item_bank_select, null);
			}
			TextView bankName = (TextView) convertView.findViewById(R.id.bank_name);
			ImageView bankIcon = (ImageView) convertView.findViewById(R.id.bank_icon);
			// Final so the click listener below can capture this row's bank.
			final BankCard zpyBankCard = mBankList.get(position);
			bankName.setText(zpyBankCard.getBankname());
			// Ids 1 to 19 and 21 to 26 each pick one fixed drawable. The tests are independent and
			// at most one can match. An id with no branch sets no background, so a reused view
			// keeps whatever background it already had.
			if(zpyBankCard.getId().equals("8"))
			{
				bankIcon.setBackgroundResource(R.drawable.huaxiabank_icon);
			}
			if(zpyBankCard.getId().equals("10"))
			{
				bankIcon.setBackgroundResource(R.drawable.jiangsubank_icon);
			}
			if(zpyBankCard.getId().equals("7"))
			{
				bankIcon.setBackgroundResource(R.drawable.zhongguomingshengbank_icon);
			}
			if(zpyBankCard.getId().equals("9"))
			{
				bankIcon.setBackgroundResource(R.drawable.shanghaipufabank_icon);
			}
			if(zpyBankCard.getId().equals("6"))
			{
				bankIcon.setBackgroundResource(R.drawable.zhongguozhaoshangbank_icon);
			}
			if(zpyBankCard.getId().equals("4"))
			{
				bankIcon.setBackgroundResource(R.drawable.zhongguogongshangbank_icon);
			}
			if(zpyBankCard.getId().equals("2"))
			{
				bankIcon.setBackgroundResource(R.drawable.zhongguojianshe_icon);
			}
			if(zpyBankCard.getId().equals("5"))
			{
				bankIcon.setBackgroundResource(R.drawable.jiaotongbank_icon);
			}
			if(zpyBankCard.getId().equals("3"))
			{
				bankIcon.setBackgroundResource(R.drawable.zhongguonongyebank_icon);
			}
			if(zpyBankCard.getId().equals("1"))
			{
				bankIcon.setBackgroundResource(R.drawable.zhongguobank_icon);
			}
			if(zpyBankCard.getId().equals("11"))
			{
				bankIcon.setBackgroundResource(R.drawable.bank_icon_11);
			}
			if(zpyBankCard.getId().equals("12"))
			{
				bankIcon.setBackgroundResource(R.drawable.bank_icon_12);
			}
			if(zpyBankCard.getId().equals("13"))
			{
				bankIcon.setBackgroundResource(R.drawable.bank_icon_13);
			}
			if(zpyBankCard.getId().equals("14"))
			{
				bankIcon.setBackgroundResource(R.drawable.bank_icon_14);
			}
			if(zpyBankCard.getId().equals("15"))
			{
				bankIcon.setBackgroundResource(R.drawable.bank_icon_15);
			}
			if(zpyBankCard.getId().equals("16"))
			{
				bankIcon.setBackgroundResource(R.drawable.bank_icon_16);
			}
			if(zpyBankCard.getId().equals("17"))
			{
				bankIcon.setBackgroundResource(R.drawable.bank_icon_17);
			}
			if(zpyBankCard.getId().equals("18"))
			{
				bankIcon.setBackgroundResource(R.drawable.bank_icon_18);
			}
			if(zpyBankCard.getId().equals("19"))
			{
				bankIcon.setBackgroundResource(R.drawable.bank_icon_19);
			}
			if(zpyBankCard.getId().equals("21"))
			{
				bankIcon.setBackgroundResource(R.drawable.bank_icon_21);
			}
			if(zpyBankCard.getId().equals("22"))
			{
				bankIcon.setBackgroundResource(R.drawable.bank_icon_22);
			}
			if(zpyBankCard.getId().equals("23"))
			{
				bankIcon.setBackgroundResource(R.drawable.bank_icon_23);
			}
			if(zpyBankCard.getId().equals("24"))
			{
				bankIcon.setBackgroundResource(R.drawable.bank_icon_24);
			}
			if(zpyBankCard.getId().equals("25"))
			{
				bankIcon.setBackgroundResource(R.drawable.bank_icon_25);
			}
			if(zpyBankCard.getId().equals("26"))
			{
				bankIcon.setBackgroundResource(R.drawable.bank_icon_26);
			}
			// A new listener is set on every call, so a recycled row always reports the bank it
			// now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("name",zpyBankCard.getBankname());  
					intent.putExtra("id",zpyBankCard.getId());  
					// Result code 0 is the value of Activity.RESULT_CANCELED, the same code a
					// plain back press gives. Only the "name" and "id" extras tell a choice apart
					// from leaving without one.
					setResult(0, intent);  
					finish();
				}
			});
			return convertView;
		}
		
	}

}
