/*
 * Full-screen pager for previewing photos and toggling which ones are selected. A PhotoSelectList
 * comes from the activity's intent or from saved state. setUpView builds the pager over every
 * photo, or in preview mode over only the selected ones. The checkbox edits the shared
 * PhotoSelectBean objects and keeps a running selected count capped at photoDefaultNum. The back
 * text, back key and send button all put the same list into the activity result: the back paths
 * use RESULT_FIRST_USER and send uses RESULT_CANCELED.
 */
package com.solmeno.frame.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solmeno.frame.ui.CircleViewPager;
import com.solmeno.frame.ui.fragment.BaseFragment;
import com.solmeno.frame.util.LogUtil;
import com.evlavex.android.zhanpianyi.R;

import java.util.ArrayList;

/**
 * 图片预览
 */
public class PhotoShowFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Upper bound on selected photos; the max_pic extra replaces it when present.
	 */
	private int photoDefaultNum =9;
	private TextView tvBack = null;
	private CheckBox cbPhotoSelect = null;
	private CircleViewPager viewPager = null;
	private Button btnPhotoSend = null;
	private TextView tvPhotoCount = null;
	private ImagePagerAdapter pagerAdapter = null;
	private PhotoSelectList list = null;
	private ArrayList<PhotoSelectBean> photoList = null;
	/**
	 * Beans shown by the pager: either photoList itself or a filtered list holding the same bean
	 * objects, so setSelected through data also changes the beans inside list.
	 */
	private ArrayList<PhotoSelectBean> data = null;
	/**
	 * Index into data, not photoList, of the page on screen; onPageSelected updates it.
	 */
	private int pos = 0;
	/**
	 * Running selected count, seeded from list.getCount() and written back to list after every
	 * checkbox change.
	 */
	private int count;
	/**
	 * When true the pager shows only already selected photos, so page indices count among those
	 * alone.
	 */
	private boolean isPreView = false;
	private String btnDefaultText = "发送";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Intent extras are read only on first creation. After recreation list, pos, isPreView,
		// photoDefaultNum and btnDefaultText are restored from the saved state.
		if(null == savedInstanceState){
			if(null != getActivity().getIntent()){
				Intent i = getActivity().getIntent();
				list = (PhotoSelectList) i.getSerializableExtra("photoList");
				pos = i.getIntExtra("pos", 0);
				isPreView = i.getBooleanExtra("isPreView", false);
				// max_pic and right_btn_text keep their field defaults unless the extra is
				// present.
				if(i.hasExtra("max_pic")){
					photoDefaultNum=i.getIntExtra("max_pic", 9);
				}
				if(i.hasExtra("right_btn_text")){
					btnDefaultText = i.getStringExtra("right_btn_text");
				}
			}
		}else{
			list = (PhotoSelectList) savedInstanceState.getSerializable("photoList");
			pos = savedInstanceState.getInt("pos");
			isPreView = savedInstanceState.getBoolean("isPreView", false);
			photoDefaultNum = savedInstanceState.getInt("max_pic", photoDefaultNum);
			btnDefaultText = savedInstanceState.getString("right_btn_text");
		}
	}
	@Override
	protected int getInflateLayout() {
		return R.layout.chat_frag_photo_show;
	}

	/**
	 * Builds one ImageDetailFragment per bean from its URI; as a FragmentStatePagerAdapter it may
	 * destroy off-screen page fragments and keep only their saved state.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private ArrayList<PhotoSelectBean> uriData;
		private Context context;
		
		public ImagePagerAdapter(FragmentManager fm, ArrayList<PhotoSelectBean> uriData,Context context) {
			super(fm);
			this.uriData = uriData;
			this.context=context;
		}

		@Override
		public int getCount() {
			// Reads the size live from the list passed in, which is data.
			return uriData.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = uriData.get(position).getUri();
			return ImageDetailFragment.newInstance(url,context);
		}

	}

	@Override
	protected void setUpView(View view) {
		tvBack = (TextView) view.findViewById(com.baidu.navisdk.R.id.bnav_rg_route_info_panel);
		cbPhotoSelect = (CheckBox) view.findViewById(R.id.cb_photo_select);
		viewPager = (CircleViewPager) view.findViewById(R.id.id_viewpager);
		btnPhotoSend = (Button) view.findViewById(R.id.btn_send);
		tvPhotoCount = (TextView) view.findViewById(R.id.tv_count);
		btnPhotoSend.setOnClickListener(this);
		btnPhotoSend.setText(btnDefaultText);
		photoList = list.getList();
		if (!isPreView) {
			data = photoList;
		} else {
			data = new ArrayList<PhotoSelectBean>();
			for (PhotoSelectBean photo : photoList) {
				if (photo.isSelected())
					data.add(photo);
			}
		}
		count = list.getCount();
		// pos is used as an index into data, so in preview mode it counts among the selected
		// photos only.
		if (data.get(pos).isSelected()) {
			cbPhotoSelect.setChecked(true);
		} else {
			cbPhotoSelect.setChecked(false);
		}
		// Zero or less hides the counter and makes send unclickable; the checkbox listener repeats
		// this block so the bar matches count after each toggle.
		if (count <= 0) {
			tvPhotoCount.setVisibility(View.GONE);
			btnPhotoSend.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_pressed);
			btnPhotoSend.setClickable(false);
		} else {
			tvPhotoCount.setVisibility(View.VISIBLE);
			tvPhotoCount.setText(String.valueOf(count));
			btnPhotoSend.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_normal_night);
			btnPhotoSend.setClickable(true);
		}
		pagerAdapter = new ImagePagerAdapter(getFragmentManager(), data,
				getActivity());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setEnableScroll(true);
		// Called after setAdapter so the pager has pages to move to.
		viewPager.setCurrentItem(pos);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				LogUtil.d("zzz", "page:" + i);
				// Keeps pos on the visible page so the checkbox listener edits the bean being
				// shown.
				pos = i;
				// setChecked fires the checkbox listener only on a change, and since the new state
				// matches the bean, neither selection nor count changes; only the bar is refreshed
				// and count is rewritten to list.
				if (data.get(i).isSelected()) {
					cbPhotoSelect.setChecked(true);
				} else {
					cbPhotoSelect.setChecked(false);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		cbPhotoSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (!data.get(pos).isSelected()) {
						// With photoDefaultNum 9, a pick at count 8 goes through to 9; at count 9
						// the toast shows and the box is unchecked. That nested unchecked call
						// finds the bean unselected, so count stays 9.
						if (count > photoDefaultNum-1) {
							Toast.makeText(getActivity(),"你最多只能选择"+photoDefaultNum+"张图片~", Toast.LENGTH_SHORT).show();
							cbPhotoSelect.setChecked(false);
							return;
						}
						data.get(pos).setSelected(true);
						count++;
					}
				} else {
					if (data.get(pos).isSelected()) {
						data.get(pos).setSelected(false);
						count--;
					}
				}
				if (count <= 0) {
					tvPhotoCount.setVisibility(View.GONE);
					btnPhotoSend.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_pressed);
					btnPhotoSend.setClickable(false);
					
				} else {
					tvPhotoCount.setVisibility(View.VISIBLE);
					tvPhotoCount.setText(String.valueOf(count));
					btnPhotoSend.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_normal_night);
					btnPhotoSend.setClickable(true);
				}
				// Stores the new count in list so the list returned to the caller carries it.
				list.setCount(count);
			}
		});
		
		tvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Back text returns the edited list under key list with RESULT_FIRST_USER, then
				// closes the activity.
				Intent i = new Intent();
				i.putExtra("list", list);
				getActivity().setResult(Activity.RESULT_FIRST_USER, i);
				getActivity().finish();
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("photoList", list);
		// Saves the pager's current item; pos tracks the same page through onPageSelected.
		outState.putInt("pos", viewPager.getCurrentItem());
		outState.putBoolean("isPreView", isPreView);
		outState.putInt("max_pic", photoDefaultNum);
		outState.putString("right_btn_text", btnDefaultText);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", list);
			data.putExtras(bundle);
			// Send returns the list in a bundle under key list, with a different result code from
			// the back paths.
			getActivity().setResult(Activity.RESULT_CANCELED, data);
			getActivity().finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Not a Fragment override, so it runs only when called directly. Back sets the result but does
	 * not finish, and true is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.putExtra("list", list);
			getActivity().setResult(Activity.RESULT_FIRST_USER, i);
		}
		return true;
	}
	
}
