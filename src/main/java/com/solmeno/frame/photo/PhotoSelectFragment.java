/*
 * Hosts the photo picker screen. It gathers device images through AlbumHelper into an all-images
 * album plus one album per bucket, and shows the chosen album in a grid backed by
 * PhotoSelectAdapter. It acts as the adapter's delegate to track the selection. Tapping a cell or
 * Preview opens ActMyPhotoShow with request code 0, whose result either syncs checks back into the
 * grid or finishes this screen. Send returns the selection, in check order, under the extra "list"
 * with RESULT_OK, and the album button opens a popup that swaps the grid's beans while the
 * selection carries over.
 */
package com.solmeno.frame.photo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmeno.circle.ApplicationUtil;
import com.solmeno.circle.utils.AndroidUtil;
import com.solmeno.frame.ui.PopwindowManager;
import com.solmeno.frame.ui.fragment.BaseFragment;
import com.solmeno.frame.util.ListUtils;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.utils.DipUtil;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PhotoSelectFragment extends BaseFragment implements View.OnClickListener, PhotoSelectAdapter.PhotoSelectDelegate {

	private ImageView ivBack = null;
	private Button btnPopAlbum = null;
	private Button btnPreview = null;
	private Button btnSend = null;
	private GridView gvPhotoSelect = null;
	private PhotoSelectAdapter adapter = null;
	private TextView tvCount = null;

	/**
	 * list wraps the beans currently in the grid together with their count. allList is the
	 * adapter's ordered selection, received through setAllSelectList.
	 */
	private ArrayList<PhotoSelectBean> data = null;
	private PhotoSelectList list = null;
	private PhotoSelectList allList = null;

	private RelativeLayout rlBottom;

	private AlbumHelper helper;
	private List<PhotoAlbumBean> albumList;
	private PopupWindow popAlbumWidow = null;
	private PhotoAlbumAdapter albumAdapter;

	/**
	 * Defaults for the selection limit and the send button label. setUpView replaces them with the
	 * max_pic and right_btn_text extras when present.
	 */
	private int photoDefaultNum = 9;
	private String btnDefaultText = "发送";

	@Override
	protected int getInflateLayout() {
		return R.layout.chat_frag_photo_select;
	}

	@Override
	protected void setUpView(View view) {
		if (getActivity().getIntent() != null) {
			Intent intent = getActivity().getIntent();
			if (intent.hasExtra("max_pic")) {
				this.photoDefaultNum = intent.getIntExtra("max_pic", 9);
			}
			if (intent.hasExtra("right_btn_text")) {
				this.btnDefaultText = intent.getStringExtra("right_btn_text");
			}
		}
		// The shared helper is initialised with the application context before any bucket list is
		// read.
		helper = AlbumHelper.getInstance();
		helper.init(ApplicationUtil.getApplicationContext());

		// 获取全部图片
		albumList = new ArrayList<PhotoAlbumBean>();
		PhotoAlbumBean pa = new PhotoAlbumBean();
		List<PhotoSelectBean> allBean = new ArrayList<PhotoSelectBean>();
		// The combined album lists every bucket's images one after another. It is first in
		// albumList and marked selected, so the grid shows it initially, and every bucket is
		// deselected.
		List<PhotoAlbumBean> dataList = helper.getImagesBucketList(true);
		// The image count comes from the helper's total rather than from the size of allBean.
		pa.imageNum = AlbumHelper.getInstance().getTotalCount();

		pa.setAlbumName("全部图片");
		pa.setSelected(true);

		for (int i = 0; i < dataList.size(); i++) {
			allBean.addAll(dataList.get(i).getImageList());
			dataList.get(i).setSelected(false);
		}
		pa.setImageList(allBean);
		albumList.add(pa);
		albumList.addAll(dataList);

		ivBack = (ImageView) view.findViewById(com.baidu.navisdk.R.id.bnav_rg_route_info_panel);
		this.setBackButton(ivBack);

		gvPhotoSelect = (GridView) view.findViewById(R.id.gv_photo_select);
		btnPreview = (Button) view.findViewById(R.id.btn_preview);
		btnSend = (Button) view.findViewById(R.id.btn_send);
		btnSend.setText(btnDefaultText);
		btnSend.setClickable(false);
		tvCount = (TextView) view.findViewById(R.id.tv_count);
		tvCount.setVisibility(View.GONE);
		btnPopAlbum = (Button) view.findViewById(R.id.btn_pop_album);
		rlBottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);

		// list is the single object shared with the adapter and passed to the viewer. Album
		// switches and viewer results change its contents rather than replacing it.
		list = new PhotoSelectList();
		data = (ArrayList<PhotoSelectBean>) albumList.get(0).getImageList();
		// The grid shows the bean list as returned by ListUtils.invertList and starts with nothing
		// selected.
		data = (ArrayList<PhotoSelectBean>) ListUtils.invertList(data);
		list.setList(data);
		list.setCount(0);

		adapter = new PhotoSelectAdapter(getActivity(), list, photoDefaultNum);
		adapter.setPhotoSelectDelegate(this);
		gvPhotoSelect.setAdapter(adapter);

		int windowsWidth = 0;
		// getVerticalSpacing needs API 16, so older versions subtract a fixed 2 dp per side
		// instead. Example: a 1080 px window with 6 px spacing gives (1080 - 12) / 3 = 356 px per
		// column.
		if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
			windowsWidth = AndroidUtil.getWindowsWidth(getActivity()) - gvPhotoSelect.getVerticalSpacing() * 2;
		} else {
			windowsWidth = AndroidUtil.getWindowsWidth(getActivity()) - DipUtil.dip2px(getActivity(), 2.0F) * 2;
		}
		int gvColumnWidth = windowsWidth / 3;
		gvPhotoSelect.setColumnWidth(gvColumnWidth);

		gvPhotoSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Opens the viewer at the tapped position over the whole grid list, together with the
			// limit and the button label.
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("photoList", list);
				Intent intent = new Intent(getActivity(), ActMyPhotoShow.class);
				intent.putExtra("pos", position);
				intent.putExtra("isPreView", false);
				intent.putExtras(bundle);
				intent.putExtra("max_pic", photoDefaultNum);
				intent.putExtra("right_btn_text", btnDefaultText);
				startActivityForResult(intent, 0);
			}
		});
		btnPreview.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnPopAlbum.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_preview:
				// Preview checks list's count, which the adapter updates on each checkbox change.
				if (list.getCount() <= 0) {
					showShortToast("您还未选择照片~");
					break;
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("photoList", list);
				Intent intent = new Intent(getActivity(), ActMyPhotoShow.class);
				intent.putExtra("isPreView", true);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
				break;
			case R.id.btn_send:
				// allList stays null until the first checkbox or list change reaches setAllSelectList.
				if (allList == null || ListUtils.isEmpty(allList.getList())) {
					showShortToast("您还未选择照片~");
					break;
				}
				// 发送照片
				Intent data = new Intent();
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("list", allList);
				data.putExtras(bundle1);
				// The selection is handed back as a serializable extra, and the host activity
				// finishes.
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
				break;
			case R.id.btn_pop_album:
				showAlbumPop();
				break;
		}
	}

	private void showAlbumPop() {
		// A fresh album adapter is built each time the popup opens, showing albumList with its
		// current selected flags.
		albumAdapter = new PhotoAlbumAdapter(getActivity(), albumList);
		popAlbumWidow = PopwindowManager.getAlbumPopWindow(getActivity(), albumAdapter, new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// Empty albums are ignored, and the popup stays open.
				if (!ListUtils.isEmpty(albumList.get(position).getImageList())) {
					// list keeps its count while its beans are swapped. adapter.setList then
					// reloads the adapter's count from it and reconciles the ordered selection.
					list.setList((ArrayList<PhotoSelectBean>) albumList.get(position).getImageList());
					adapter.setList(list);
					adapter.notifyDataSetChanged();

					// Only the tapped album remains marked selected.
					for (int i = 0; i < albumList.size(); i++) {
						if (i == position) {
							albumList.get(i).setSelected(true);
						} else {
							albumList.get(i).setSelected(false);
						}
					}
					albumAdapter.notifyDataSetChanged();
					popAlbumWidow.dismiss();
				}

			}
		});

		// Anchored at the bottom-left with a y offset equal to the bottom bar's height, so the
		// popup sits just above that bar.
		this.popAlbumWidow.showAtLocation(gvPhotoSelect, Gravity.BOTTOM | Gravity.LEFT, 0, rlBottom.getHeight());
	}

	public void showSelectAction(int count) {
		// A count of zero or less hides the badge and greys out and disables Preview and Send.
		// Otherwise it shows the count and enables both.
		if (count <= 0) {
			tvCount.setVisibility(View.GONE);
			btnPreview.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_selector);
			btnPreview.setTextColor(Color.parseColor("#cecece"));
			btnPreview.setClickable(false);
			btnSend.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_pressed);
			btnSend.setClickable(false);
		} else {
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(String.valueOf(count));
			btnPreview.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_pressed_night);
			btnPreview.setTextColor(Color.parseColor("#666666"));
			btnPreview.setClickable(true);
			btnSend.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_normal_night);
			btnSend.setClickable(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_FIRST_USER means the viewer returned an edited list. It holds copies in the same
		// order, so their checks go onto the beans shown here, which the albums share; the list
		// then drives the adapter and buttons. data is read without a null check here.
		if (requestCode == 0 && adapter != null && resultCode == Activity.RESULT_FIRST_USER) {
			// This local shadows the field. Flags are copied by index onto this.list, and the
			// local is then pointed at the field.
			PhotoSelectList list = (PhotoSelectList) data.getSerializableExtra("list");
			for (int i = 0; i < list.getList().size(); i++) {
				this.list.getList().get(i).setSelected(list.getList().get(i).isSelected());
			}
			this.list.setCount(list.getCount());
			list = this.list;
			adapter.setList(list);
			adapter.notifyDataSetChanged();

			// Same button states as showSelectAction, driven by the count the viewer returned.
			if (list.getCount() <= 0) {
				tvCount.setVisibility(View.GONE);
				btnPreview.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_selector);
				btnPreview.setTextColor(Color.parseColor("#cecece"));
				btnPreview.setClickable(false);
				btnSend.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_pressed);
				btnSend.setClickable(false);
			} else {
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText(String.valueOf(list.getCount()));
				btnPreview.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_pressed_night);
				btnPreview.setTextColor(Color.parseColor("#666666"));
				btnPreview.setClickable(true);
				btnSend.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomout_prj_center_normal_night);
				btnSend.setClickable(true);
			}
		} else if (requestCode == 0 && resultCode == Activity.RESULT_CANCELED && data != null && data.getSerializableExtra("list") != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", data.getSerializableExtra("list"));
			intent.putExtras(bundle);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}

	/**
	 * Called after every checkbox or list change with the adapter's own selection list, not a copy.
	 */
	public void setAllSelectList(PhotoSelectList allList) {
		this.allList = allList;
	}
}
