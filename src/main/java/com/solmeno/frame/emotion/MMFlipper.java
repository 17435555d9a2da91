/*
 * Shows a paged picker of emotions in a vertical layout: a ViewPager whose pages are grids of
 * emotion images, above a row of indicator dots that follow the current page. The first call to
 * initControl or reArraygePage builds the view. Later calls to reArraygePage swap the list and
 * mode by installing a new pager adapter and rebuilding the dots. Each real page holds a GridView
 * backed by AdapterEmo, which covers a slice of emotionList given by an offset and a count. Taps
 * carry the list index in a view tag to onItemClick, which reports either a selection or a delete
 * to the registered OnFaceSelectedListener.
 */
package com.solmeno.frame.emotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.solmeno.circle.ui.widget.FixedSpeedScroller;
import com.solmeno.frame.util.DisplayUtil;
import com.solmeno.frame.util.LogUtil;

import java.lang.reflect.Field;
import java.util.List;

public class MMFlipper extends LinearLayout {

	/**
	 * Page capacities and column counts for the two modes. A normal page shows 20 emotions plus a
	 * delete cell, so its 21 cells fill three rows of 7.
	 */
	private static final int EMO_COUNT_NORMAL_EACH_PAGE_MAX = 20;
	private static final int EMO_COUNT_GIF_EACH_PAGE_MAX = 8;
	private static final int EMO_COUNT_NORMAL_EACH_COLUMN = 7;
	private static final int EMO_COUNT_GIF_EACH_COLUMN = 4;
	private static final String TAG = "MMFlipper";
	private PagerAdapterEmo mAdapterEmo;
	private ViewPager mViewPager;
	private LinearLayout indexerGroup;
	/**
	 * Zero-based index of the highlighted dot in indexerGroup, which is the pager position minus
	 * one because of the leading dummy page.
	 */
	private int currentPage = 0;
	/**
	 * Set by initView so that the view hierarchy is built only once.
	 */
	private boolean init = false;
	private FixedSpeedScroller mScroller;

	/**
	 * Starts as EmotionUtil's shared list; reArraygePage compares against it by reference, not by
	 * content.
	 */
	private List<Emotion> emotionList = EmotionUtil.emotionSearchList;
	private boolean gifEmo = false;
	
	private PopupWindow mEmoPopupWindow;
	private ImageView mEmoView;
	private TextView mEmoParse;
	private View mEmoPopView;

	public interface OnFaceSelectedListener {
		public void onDeleteClicked();

		public void onFaceSelected(Emotion faceObject, boolean isEmoji);
	}

	public MMFlipper(Context context) {
		super(context);
	}

	public MMFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public MMFlipper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Later calls do nothing, so switching to another list has to go through reArraygePage.
	 */
	public void initControl() {
		if (!init) {
			initView();
		}
	}

	private int getEmoCoutEachPageMax() {
		return gifEmo ? EMO_COUNT_GIF_EACH_PAGE_MAX
				: EMO_COUNT_NORMAL_EACH_PAGE_MAX;
	}

	private int getEmoCoutEachColumn() {
		return gifEmo ? EMO_COUNT_GIF_EACH_COLUMN : EMO_COUNT_NORMAL_EACH_COLUMN;
	}

	private void initView() {
		LogUtil.d(TAG, "initView");
		init = true;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// Rounds up to whole pages, e.g. 45 normal emotions / 20 = 2.25, giving 3 pages. An empty
		// or null list gives 0 pages, and the adapter then holds only its two dummy pages.
		final int pageCount = (int) Math
				.ceil(getEmoTotalCount() * 1.0 / getEmoCoutEachPageMax());
		int padding = getResources().getDimensionPixelSize(
				R.string.nsdk_string_navi_to_node_bubble_format);
		View contentView = LayoutInflater.from(getContext()).inflate(
				com.evlavex.android.zhanpianyi.R.layout.chat_view_mmflipper, null);
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(contentView, params);
		mViewPager = (ViewPager) contentView.findViewById(com.evlavex.android.zhanpianyi.R.id.viewPager);
		mAdapterEmo = new PagerAdapterEmo(pageCount);
		mViewPager.setAdapter(mAdapterEmo);
		
		// Replace the pager's scroller through reflection to control the scroll speed
		try {
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller = new FixedSpeedScroller(mViewPager.getContext(), new OvershootInterpolator());
			mField.set(mViewPager, mScroller);
		} catch (Exception e) {
			// If the reflective swap fails, the failure is only printed and the pager keeps its
			// default scroller.
			e.printStackTrace();
		}
		
		indexerGroup = (LinearLayout) contentView
				.findViewById(com.evlavex.android.zhanpianyi.R.id.group_indexer);
		indexerGroup.setGravity(Gravity.CENTER_HORIZONTAL);
		// One dot per real page; the first is pre-selected because the pager opens on the first
		// real page.
		for (int i = 0; i < pageCount; i++) {
			ImageView indexerView = new ImageView(getContext());
			indexerView.setPadding(padding, 0, 0, padding);
			indexerView
					.setImageResource(i == 0 ? com.evlavex.android.zhanpianyi.R.drawable.img_face_group_selected
							: com.evlavex.android.zhanpianyi.R.drawable.img_face_group_unselected);
			indexerGroup.addView(indexerView);
		}

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// The first and last pages are dummies; bounce back to the neighbouring real page
				if (mViewPager.getAdapter().getCount() <= 2) {
					return;
				}
				if (position == 0) {
					mViewPager.setCurrentItem(position + 1, true);
				} else if (position == mViewPager.getAdapter().getCount() - 1) {
					mViewPager.setCurrentItem(position - 1, true);
				} else {
					// On a real page, moves the highlight from the old dot to dot position-1, e.g.
					// selecting pager position 3 highlights dot 2. Any failure is printed instead
					// of thrown.
					try {
						ImageView indexerViewLast = (ImageView) indexerGroup
								.getChildAt(currentPage);
						indexerViewLast
								.setImageResource(com.evlavex.android.zhanpianyi.R.drawable.img_face_group_unselected);
						currentPage = position - 1;
						ImageView indexerView = (ImageView) indexerGroup
								.getChildAt(currentPage);
						indexerView
								.setImageResource(com.evlavex.android.zhanpianyi.R.drawable.img_face_group_selected);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			};

			public void onPageScrollStateChanged(int arg0) {
			};
		});
		// Position 1 is the first real page, which skips the leading dummy.
		mViewPager.setCurrentItem(1);

	}

	/**
	 * Acts only when a different list object is passed, so calling it again with the same list but
	 * another gifEmo value changes nothing. Once the view is built, it swaps in a fresh adapter,
	 * resets currentPage and rebuilds the dots. Otherwise it stores the new fields first, because
	 * initView reads them to size the pages.
	 */
	public void reArraygePage(List<Emotion> emotionList, boolean gifEmo) {
		if (this.emotionList != emotionList) {
			this.emotionList = emotionList;
			this.gifEmo = gifEmo;
			if (init) {
				LogUtil.d(TAG, "reArraygePage");
				final int pageCount = (int) Math.ceil(getEmoTotalCount() * 1.0
						/ getEmoCoutEachPageMax());
				int padding = getResources().getDimensionPixelSize(
						R.string.nsdk_string_navi_to_node_bubble_format);

				currentPage = 0;
				mAdapterEmo = new PagerAdapterEmo(pageCount);
				mViewPager.setAdapter(mAdapterEmo);
				indexerGroup.removeAllViews();
				for (int i = 0; i < pageCount; i++) {
					ImageView indexerView = new ImageView(getContext());
					indexerView.setPadding(padding, 0, 0, padding);
					indexerView
							.setImageResource(i == 0 ? com.evlavex.android.zhanpianyi.R.drawable.img_face_group_selected
									: com.evlavex.android.zhanpianyi.R.drawable.img_face_group_unselected);
					indexerGroup.addView(indexerView);
				}
				mViewPager.setCurrentItem(1);
			} else {
				initView();
			}
		}
	}

	/**
	 * Creates page views lazily and caches them in mListViews by pager position. A page that
	 * scrolls away is detached from the container but stays cached, so returning to it reuses the
	 * same view. Cached views are dropped only during notifyDataSetChanged.
	 */
	private class PagerAdapterEmo extends PagerAdapter {
		private SparseArray<View> mListViews;
		private int pageCount;

		private int emoTotalCount;
		private boolean dataSetChanging = false;

		private PagerAdapterEmo(int pageCount) {
			this.mListViews = new SparseArray<View>();
			// Snapshot of the list size, used to size the last page; setPageCount refreshes it.
			emoTotalCount = getEmoTotalCount();
			this.pageCount = pageCount;
		}

		public int getCount() {
			// One dummy page at each end
			return pageCount + 2;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			if (mListViews.get(position) == null) {
				fillView(position);
			}
			container.addView(mListViews.get(position), 0,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			return mListViews.get(position);
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
			if (dataSetChanging) {
				mListViews.remove(position);
			}
		}

		private View fillView(int position) {
			View layout = null;
			// The two end positions get dummies; real pager position p shows slice p-1.
			if (position == 0 || position == this.getCount() - 1) {
				layout = getDummyView(position);
			} else {
				layout = getEmoGridView(position - 1, position);
			}
			return layout;
		}

		private View getEmoGridView(int position, int realPosInAdapter) {
			// The first list index shown on this page, e.g. page index 2 in normal mode starts at
			// 40.
			int offset = position == 0 ? 0 : position * getEmoCoutEachPageMax();
			int count = getEmoCoutEachPageMax();
			// The last page shows only the remainder: 45 emotions leave 45 % 20 = 5. An exact
			// multiple such as 40 leaves 0, so the page keeps the full 20.
			if (position == this.pageCount - 1) {
				int remind = (this.emoTotalCount % getEmoCoutEachPageMax());
				count = remind != 0 ? remind : count;
			}
			GridView girdView = new GridView(getContext());
			girdView.setNumColumns(getEmoCoutEachColumn());
			int padding = getResources().getDimensionPixelSize(
					R.string.nsdk_string_navi_to_node_bubble_format);
			girdView.setPadding(padding, 0, 0, 0);
			girdView.setVerticalSpacing((int) DisplayUtil.convertDpToPixel(
					getResources()
							.getDimensionPixelSize(
									R.string.nsdk_string_navi_to_node_bubble_format),
					getContext()));
			girdView.setHorizontalSpacing((int) DisplayUtil.convertDpToPixel(
					getResources()
							.getDimensionPixelSize(
									R.string.nsdk_string_navi_to_node_bubble_format),
					getContext()));
			girdView.setCacheColorHint(0);
			girdView.setAdapter(new AdapterEmo(offset, count));
			girdView.setSelector(getResources().getDrawable(
					android.R.color.transparent));
			girdView.setFocusable(true);

			LinearLayout linearLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			linearLayout.addView(girdView, lp);

			// Cached under the pager position rather than the page index, because instantiateItem
			// and destroyItem look it up that way.
			mListViews.put(realPosInAdapter, linearLayout);

			return linearLayout;
		}

		private View getDummyView(int position) {
			TextView dummView = new TextView(getContext());
			// An empty, narrow view that is only briefly visible before onPageSelected bounces
			// back to a real page.
			dummView.setWidth(20);
			mListViews.put(position, dummView);
			return dummView;
		}

		/**
		 * Pages already cached keep their old slices until notifyDataSetChanged evicts them.
		 */
		public void setPageCount(int pageCount) {
			this.emoTotalCount = getEmoTotalCount();
			this.pageCount = pageCount;
		};

		/**
		 * The flag is true only during the super call. In that window getItemPosition reports
		 * POSITION_NONE for every page, and destroyItem drops each page from the cache, so every
		 * page is rebuilt.
		 */
		public void notifyDataSetChanged() {
			dataSetChanging = true;
			super.notifyDataSetChanged();
			dataSetChanging = false;
		};

		public int getItemPosition(Object object) {
			return this.dataSetChanging ? POSITION_NONE : super
					.getItemPosition(object);
		}
	}

	/**
	 * Serves the cells of one page. Cell position maps to list index emoOffSet + position through
	 * getItemId, and that index is stored in a view tag for the touch handlers.
	 */
	private class AdapterEmo extends BaseAdapter {

		private int emoCount;
		private int emoOffSet;
		private int height;

		public AdapterEmo(int emoOffSet, int emoCount) {
			this.emoOffSet = emoOffSet;
			this.emoCount = emoCount;
			// Cell height differs between the GIF and normal modes.
			this.height = getResources().getDimensionPixelSize(
					gifEmo ? R.string.nsdk_string_navi_dist_const
							: R.string.nsdk_string_navi_destination_bubble_format);
		}

		public int getCount() {
			// Normal emotions reserve an extra last cell for the delete button
			return gifEmo ? emoCount : getEmoCoutEachPageMax() + 1;
		}

		public Object getItem(int position) {
			Drawable ret = null;
			// Returns null for cells past the slice, such as the delete cell.
			if (emotionList != null && position < emoCount) {
				Emotion emotion = emotionList.get((int) this.getItemId(position));
				ret = getContext().getResources().getDrawable(
						emotion.getRes());
			}
			return ret;
		}

		public long getItemId(int position) {
			return this.emoOffSet + position;
		}

		public View getView(int position, View conversionView, ViewGroup parent) {
			FrameLayout frameLayout;
			ImageView imageView;
			// Builds a new cell only when there is no view to recycle. The ImageView is stored as
			// the frame's tag so that recycled cells can reach it.
			if (conversionView == null) {
				frameLayout = new FrameLayout(getContext());
				frameLayout.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				frameLayout.setPadding(1, 1, 1, 1);

				imageView = new ImageView(getContext());
				int padding = getResources().getDimensionPixelSize(
						R.string.nsdk_string_navi_to_node_bubble_format);
				imageView.setPadding(padding, padding, padding, padding);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView
						.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_fullview_prj_right_pressed_night);
				imageView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// The listeners read the tag when the event happens instead of capturing a
						// position, because getView retags recycled cells for whichever index they
						// now show.
						long position = (Long) v
								.getTag(R.id.bnav_rg_turn_info_panel);
						MMFlipper.this.onItemClick((int) position);
					}
				});
				imageView.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						// Lifting or cancelling a touch dismisses the preview popup. The handler
						// returns false so that the normal click still fires.
						if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							long position = (Long) v
									.getTag(R.id.bnav_rg_turn_info_panel);
							onItemUp((int) position);
						}
						return false;
					}
				});
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, height);
				params.gravity = Gravity.CENTER;
				frameLayout.addView(imageView, params);
				frameLayout.setTag(imageView);
			} else {
				frameLayout = (FrameLayout) conversionView;
				imageView = (ImageView) conversionView.getTag();
			}
			// There are three kinds of cell. For example, a last normal page with 5 emotions shows
			// emotions in cells 0–4, blank unclickable cells 5–19, and the delete button at cell
			// 20. In GIF mode the count equals emoCount, so only the first kind occurs.
			if (position <= emoCount - 1) {
				imageView.setClickable(true);
				imageView.setTag(R.id.bnav_rg_turn_info_panel, getItemId(position));
				imageView.setImageDrawable((Drawable) getItem(position));
				imageView
						.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_fullview_prj_right_pressed_night);
			} else if (position == getEmoCoutEachPageMax()) {
				imageView.setClickable(true);
				// The tag -1 is the delete marker that onItemClick checks for.
				imageView.setTag(R.id.bnav_rg_turn_info_panel, -1L);
				imageView
						.setImageResource(com.evlavex.android.zhanpianyi.R.drawable.ic_delete);
				imageView.setBackgroundColor(0);
			} else {
				imageView.setTag(R.id.bnav_rg_turn_info_panel, -1L);
				imageView.setClickable(false);
				imageView.setBackgroundColor(0);
			}
			return frameLayout;
		}
		
		
	}
	
	private OnFaceSelectedListener mEmoSelectedListener;

	public void setEmoSelectedListener(OnFaceSelectedListener l) {
		mEmoSelectedListener = l;
	}

	protected  void onDeleteClicked(){
		if(mEmoSelectedListener != null){
			mEmoSelectedListener.onDeleteClicked();
		}
	}
	
	protected void onEmoSelected(Emotion faceObject) {
		if(mEmoSelectedListener != null){
			mEmoSelectedListener.onFaceSelected(faceObject, gifEmo);
		}
	}
	
	/**
	 * Returns true when something was reported. An index outside the list is caught and printed,
	 * and both that case and a null entry return false.
	 */
	protected boolean onItemClick(int position) {
		try {
			// -1 marks the delete button
			if (position == -1) {
				onDeleteClicked();
				return true;
			}
			
			Emotion emotion = emotionList.get(position);
			if (emotion != null) {
				onEmoSelected(emotion);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}
	
	/**
	 * Shows a preview popup centred above the cell, with the description's colons removed.
	 */
	protected void onItemLongClick(View view, int position) {
		try {
			Emotion emotion = emotionList.get(position);
			if (emotion != null) {
				Drawable drawable = getContext().getResources().getDrawable(
						emotion.getRes());
				View bodyView = getEmoPopView();
				mEmoView.setImageDrawable(drawable);
				mEmoParse.setText(emotion.getDesc().replace(":", ""));
				// Measuring with unspecified sizes gives the popup's natural size before it is
				// shown.
				bodyView.measure(0, 0);
				// For example, a cell 60 high with a popup 100 high gives offy = -160. Anchored
				// below the cell, the popup is shifted up by the cell's height plus its own, which
				// places it just above the cell.
				int offx = (view.getWidth() - bodyView.getMeasuredWidth()) / 2;
				int offy = - view.getHeight()
						- bodyView.getMeasuredHeight();
				getEmoPopupWindows(bodyView).showAsDropDown(view,
						offx, offy);
				getEmoPopupWindows(bodyView).update();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Dismisses any visible preview, whichever cell was lifted.
	 */
	private void onItemUp(int position) {
		if (mEmoPopupWindow != null) {
			if (mEmoPopupWindow.isShowing()) {
				mEmoPopupWindow.dismiss();
			}
		}
	}
	
	protected int getEmoTotalCount() {
		return emotionList != null ? emotionList.size() : 0;
	}

	/**
	 * Inflated once and reused. This call also sets mEmoView and mEmoParse, so it must run before
	 * they are used, as onItemLongClick does.
	 */
	private View getEmoPopView() {
		if (mEmoPopView == null) {
			mEmoPopView = LayoutInflater.from(getContext()).inflate(
					com.evlavex.android.zhanpianyi.R.layout.chat_view_dialog_emo_pop_tip, null);
			mEmoView = (ImageView) mEmoPopView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.id_campus_emo_pop);
			mEmoParse = (TextView) mEmoPopView
					.findViewById(com.evlavex.android.zhanpianyi.R.id.id_campus_emo_pop_parse);
		}
		return mEmoPopView;
	}
	
	/**
	 * Created once around the first body it receives; later bodies are ignored, which works
	 * because getEmoPopView always returns the same view. Animation style 0 turns off the show and
	 * dismiss animations.
	 */
	private PopupWindow getEmoPopupWindows(View body) {
		if (mEmoPopupWindow == null) {
			mEmoPopupWindow = new PopupWindow(body, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mEmoPopupWindow.setAnimationStyle(0);
		}
		return mEmoPopupWindow;
	}
}
