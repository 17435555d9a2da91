/*
 * Lays out a post's images in one of three arrangements (a single large image, a 2x2 grid or a
 * grid of up to nine) and opens the image gallery when one is tapped. The child views are looked
 * up once when the view is built and kept in a holder. showImages then hides every image view,
 * chooses the arrangement from the number of full-size URLs and loads thumbnails through the
 * shared image loader. Each click handler passes the full-size URL list and the tapped position to
 * ActCircleImageGallery.
 */
package com.solmeno.circle.ui.adapter.waveitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmeno.circle.ui.activity.ActCircleImageGallery;
import com.solmeno.circle.ui.widget.GImageLoader;
import com.solmeno.frame.ui.pulllistview.ImgLoaderNormalDisplayListener;
import com.evlavex.android.zhanpianyi.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class WaveImagesDisplayer extends LinearLayout {
	private Views views;

	public WaveImagesDisplayer(Context context) {
		super(context);
		initView(context);
	}

	public WaveImagesDisplayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public WaveImagesDisplayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// With a null parent the inflated root gets no layout params from its own XML, and it is
		// attached by addView at the end of this method.
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.circle_view_image_displayer, null);
		views = new Views();
		views.imageViewsForNice = new ArrayList<ImageView>();
		views.imageViewsForFour = new ArrayList<ImageView>();
		views.fourImageContainer = convertView
				.findViewById(R.id.image_container_four);
		views.niceImageContainer = convertView
				.findViewById(R.id.image_container_nice);
		// The order of these adds defines the index mapping: cell i shows the i-th thumbnail, and
		// tapping it opens the gallery at position i.
		views.imageViewsForNice.add((ImageView) convertView
				.findViewById(R.id.image_1_9));
		views.imageViewsForNice.add((ImageView) convertView
				.findViewById(R.id.image_2_9));
		views.imageViewsForNice.add((ImageView) convertView
				.findViewById(R.id.image_3_9));
		views.imageViewsForNice.add((ImageView) convertView
				.findViewById(R.id.image_4_9));
		views.imageViewsForNice.add((ImageView) convertView
				.findViewById(R.id.image_5_9));
		views.imageViewsForNice.add((ImageView) convertView
				.findViewById(R.id.image_6_9));
		views.imageViewsForNice.add((ImageView) convertView
				.findViewById(R.id.image_7_9));
		views.imageViewsForNice.add((ImageView) convertView
				.findViewById(R.id.image_8_9));
		views.imageViewsForNice.add((ImageView) convertView
				.findViewById(R.id.image_9_9));
		views.imageViewsForFour.add((ImageView) convertView
				.findViewById(R.id.image_1_4));
		views.imageViewsForFour.add((ImageView) convertView
				.findViewById(R.id.image_2_4));
		views.imageViewsForFour.add((ImageView) convertView
				.findViewById(R.id.image_3_4));
		views.imageViewsForFour.add((ImageView) convertView
				.findViewById(R.id.image_4_4));
		views.singleImageView = (ImageView) convertView
				.findViewById(R.id.single_image);
		this.addView(convertView);
	}

	/**
	 * The arrangement is chosen by the size of imageUrls, but the cells are filled from
	 * imageUrlsThumbnail. An empty or null imageUrls hides this whole view.
	 */
	public void showImages(final ArrayList<String> imageUrlsThumbnail,
			final ArrayList<String> imageUrls) {
		// Hiding all cells first means that when fewer images follow a larger set, the cells left
		// over from the earlier call stay hidden.
		clearCache(views);
		if (imageUrls != null && imageUrls.size() > 0) {
			this.setVisibility(View.VISIBLE);
			int imageSize = imageUrls.size();
			if (imageSize == 1) { // 单图
				views.singleImageView.setVisibility(View.VISIBLE);
				views.fourImageContainer.setVisibility(View.GONE);
				views.niceImageContainer.setVisibility(View.GONE);
				GImageLoader
						.getInstance()
						.getImageLoader()
						.displayImage(
								imageUrlsThumbnail.get(0),
								views.singleImageView,
								GImageLoader.getInstance().getOptionsForLoadImg(),
								new ImgLoaderNormalDisplayListener());

				views.singleImageView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getContext(),
										ActCircleImageGallery.class);
								intent.putExtra("image_uris", imageUrls);
								intent.putExtra("current_index", 0);
								getContext().startActivity(intent);
							}
						});
			}
			else if (imageSize == 4) {
				// Exactly four images use the 2x2 container. Each thumbnail is shown in the next
				// of the four cells.
				views.singleImageView.setVisibility(View.GONE);
				views.fourImageContainer.setVisibility(View.VISIBLE);
				views.niceImageContainer.setVisibility(View.GONE);
				int curImgIndex = 0;
				for (String imageUrl : imageUrlsThumbnail) {
					views.imageViewsForFour.get(curImgIndex).setVisibility(
							View.VISIBLE);
					GImageLoader
							.getInstance()
							.getImageLoader()
							.displayImage(
									imageUrl,
									views.imageViewsForFour.get(curImgIndex),
									GImageLoader.getInstance().getOptionsForLoadImg(),
									new ImgLoaderNormalDisplayListener());
					// The listener captures this final copy, so each cell keeps its own position
					// after curImgIndex moves on.
					final int index = curImgIndex;
					views.imageViewsForFour.get(curImgIndex)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											WaveImagesDisplayer.this
													.getContext(),
											ActCircleImageGallery.class);
									intent.putExtra("image_uris", imageUrls);
									intent.putExtra("current_index", index);
									WaveImagesDisplayer.this.getContext()
											.startActivity(intent);
								}
							});
					curImgIndex++;
				}
			} else { // 9图
				// Every count other than 1 and 4 comes here. With 6 images, cells 0 to 5 are shown
				// and cells 6 to 8 stay hidden from clearCache.
				views.singleImageView.setVisibility(View.GONE);
				views.fourImageContainer.setVisibility(View.GONE);
				views.niceImageContainer.setVisibility(View.VISIBLE);
				int curImgIndex = 0;
				for (String imageUrl : imageUrlsThumbnail) {
					// With more than nine thumbnails the loop breaks when curImgIndex reaches 9,
					// so only the first nine are shown.
					if (curImgIndex != views.imageViewsForNice.size()) {
						views.imageViewsForNice.get(curImgIndex).setVisibility(
								View.VISIBLE);
						GImageLoader
								.getInstance()
								.getImageLoader()
								.displayImage(
										imageUrl,
										views.imageViewsForNice.get(curImgIndex),
										GImageLoader.getInstance().getOptionsForLoadImg(),
										new ImgLoaderNormalDisplayListener());
						final int index = curImgIndex;
						views.imageViewsForNice
								.get(curImgIndex)
								.setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														WaveImagesDisplayer.this
																.getContext(),
														ActCircleImageGallery.class);
												intent.putExtra("image_uris",
														imageUrls);
												intent.putExtra(
														"current_index", index);
												WaveImagesDisplayer.this
														.getContext()
														.startActivity(intent);
											}
										});
						curImgIndex++;
					} else
						break;
				}
			}
		} else
			this.setVisibility(View.GONE);
	}

	/**
	 * Hides the individual image views only; the visibility of the containers is set by each
	 * branch of showImages.
	 */
	private void clearCache(Views viewsHolder) {
		for (ImageView imageV : viewsHolder.imageViewsForNice) {
			imageV.setVisibility(View.GONE);
		}
		for (ImageView imageV : viewsHolder.imageViewsForFour) {
			imageV.setVisibility(View.GONE);
		}
		viewsHolder.singleImageView.setVisibility(View.GONE);
	}

	/**
	 * Holder for the views found in initView, so showImages needs no further lookups.
	 */
	private class Views {
		private View fourImageContainer;
		private View niceImageContainer;
		private List<ImageView> imageViewsForNice;
		private List<ImageView> imageViewsForFour;
		private ImageView singleImageView;
	}
}
