/*
 * Renders one commodity-share wave as a row in a personal timeline list. getView inflates the row
 * layout once, caches its child views in a ViewsHolder stored as the view's tag, and reuses that
 * holder when the list recycles the row. The wave body's items are flattened into one string,
 * which is read as a JSON object of goods fields. Those fields choose the caption and at most one
 * picture URL. Tapping the picture opens the image gallery activity with that URL as a one-item
 * list.
 */
package com.solmeno.circle.ui.adapter.waveitem;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.circle.bean.ui.WaveInfo;
import com.solmeno.circle.http.CircleHttpClinet;
import com.solmeno.circle.ui.activity.ActCircleImageGallery;
import com.solmeno.circle.ui.widget.GImageLoader;
import com.solmeno.circle.utils.ContentBodyUtils;
import com.solmeno.frame.ui.pulllistview.ImgLoaderNormalDisplayListener;
import com.evlavex.android.zhanpianyi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pb.circle.Circle;

/**
 * The waveInfo and context fields used throughout come from the WaveItem base, filled by the
 * constructor below.
 */
public class CommodityWaveItemForPersonalTimeline extends WaveItem {
	
	public CommodityWaveItemForPersonalTimeline(WaveInfo waveInfo, Context context) { 
		super(waveInfo, context);
	}
	
	@Override
	public View getView(View convertView) {
		ViewsHolder viewsHolder;
		if (convertView == null) { //initialize
			convertView = LayoutInflater.from(context).inflate(R.layout.circle_view_personal_timeline_content_commodity, null);
			viewsHolder = new ViewsHolder();
			// The add order fixes the list positions: index 0 is image_1, 1 is image_2 and 2 is
			// image_3.
			viewsHolder.imageViews = new ArrayList<ImageView>();
			viewsHolder.imageViews.add((ImageView) convertView.findViewById(R.id.image_1));
			viewsHolder.imageViews.add((ImageView) convertView.findViewById(R.id.image_2));
			viewsHolder.imageViews.add((ImageView) convertView.findViewById(R.id.image_3));
			viewsHolder.singleImageView = (ImageView) convertView.findViewById(R.id.single_image);
			viewsHolder.multiImageContainer = convertView.findViewById(R.id.multi_images_container);
			viewsHolder.imageContainer = convertView.findViewById(R.id.image_container);
			viewsHolder.textContentTextView = (TextView) convertView.findViewById(R.id.text_content);
			// The wave type is stored under its own key, so it does not collide with the holder
			// stored in the default tag on the next line.
			convertView.setTag(R.id.id_type, waveInfo.getWaveType());
			convertView.setTag(viewsHolder);
		} else {
			viewsHolder = (ViewsHolder) convertView.getTag();
			// A recycled row may still show grid images from another wave, so they are hidden
			// before this wave is bound.
			clearViewCache(viewsHolder);
		}
		
		//hide image components if no image
		if(waveInfo.getImageCount() == 0){
			// For example, an entry with an image count of 0 collapses the whole image area here,
			// but initTextComponent sets it visible again when the body text is not empty.
			viewsHolder.imageContainer.setVisibility(View.GONE);
		}else{
			viewsHolder.imageContainer.setVisibility(View.VISIBLE);
		}
		
		//initialize text components
		if(waveInfo.getDBWave() != null && waveInfo.getDBWave().getPBWave() != null){
			// Text is bound only when the stored record and its protobuf wave both exist;
			// otherwise the text view is left as it was.
			initTextComponent(viewsHolder);
		}
		return convertView;
	}

	/**
	 * Resets the text view, the image area and the single image first, because a recycled holder
	 * may still carry another entry's caption, picture and click listener. It then parses the text
	 * and fills in whatever goods fields are present.
	 */
	private void initTextComponent(ViewsHolder viewsHolder) {
		SpannableStringBuilder contentBuilder = ContentBodyUtils.parseTextContent(waveInfo.getDBWave().getPBWave().getBody().getItemsList());
		if (!TextUtils.isEmpty(contentBuilder)) {
			viewsHolder.textContentTextView.setVisibility(View.VISIBLE);
			viewsHolder.textContentTextView.setText("");
			viewsHolder.imageContainer.setVisibility(View.VISIBLE);
			viewsHolder.singleImageView.setVisibility(View.GONE);
			// Clearing the listener keeps a reused row from opening a gallery left over from a
			// previous entry.
			viewsHolder.singleImageView.setOnClickListener(null);
			
			
			// The whole flattened body must be one JSON object. Plain text fails to parse and
			// yields null.
			Map<String, Object> goodsMap = parseGoodsInfo(contentBuilder.toString());
			// A null map means the text was not parsed. The text view is then left visible and
			// empty.
			if (goodsMap != null && goodsMap.size() > 0) {
				
				// Picks the caption. For example, goodsType "share_credit_dayrank" with
				// goodsDescribe "x" shows "x", and goodsType "other" shows goodsName instead. If
				// the chosen key is absent, the caption stays empty.
				if (goodsMap.containsKey("goodsType")) {
					if (goodsMap.get("goodsType").toString().equals("share_credit_countryrank")) {
						if (goodsMap.containsKey("goodsDescribe")) {
							viewsHolder.textContentTextView.setText(goodsMap.get("goodsDescribe").toString());
						}
					}else if (goodsMap.get("goodsType").toString().equals("share_credit_dayrank")) {
						if (goodsMap.containsKey("goodsDescribe")) {
							viewsHolder.textContentTextView.setText(goodsMap.get("goodsDescribe").toString());
						}
					}else {
						if (goodsMap.containsKey("goodsName")) {
							viewsHolder.textContentTextView.setText(goodsMap.get("goodsName").toString());
						}
					}
				}else {
					if (goodsMap.containsKey("goodsName")) {
						viewsHolder.textContentTextView.setText(goodsMap.get("goodsName").toString());
					}
				}
				
				// This list is final so the click listener can capture it. It holds at most one
				// URL.
				final ArrayList<String> listUrl = new ArrayList<String>();
				if (goodsMap.containsKey("goodsPic")) {
					listUrl.add(goodsMap.get("goodsPic").toString());
				}
				
				// Without goodsPic, the single image stays hidden and has no click listener.
				if (!listUrl.isEmpty()) {
					viewsHolder.singleImageView.setVisibility(View.VISIBLE);
					// The URL is used exactly as parsed, with the shared load options and a new
					// display listener on each bind.
					GImageLoader.getInstance().getImageLoader().displayImage(listUrl.get(0), viewsHolder.singleImageView, GImageLoader.getInstance().getOptionsForLoadImg(), new ImgLoaderNormalDisplayListener());
					viewsHolder.singleImageView.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// The picture is the only entry in the list, so the gallery always
							// opens at index 0.
							Intent intent = new Intent(context, ActCircleImageGallery.class);
							intent.putExtra("image_uris", listUrl);
							intent.putExtra("current_index", 0);
							context.startActivity(intent);
						}
						
					});
				}
			}
		}else{
			viewsHolder.textContentTextView.setVisibility(View.GONE);
		}
	}
	
	private void initImageComponent(ViewsHolder viewsHolder) {
		if (waveInfo.getImageCount() == 1) {
			viewsHolder.singleImageView.setVisibility(View.VISIBLE);
			viewsHolder.multiImageContainer.setVisibility(View.GONE);
			for (Circle.PBCircleBody.Item item : waveInfo.getDBWave().getPBWave().getBody().getItemsList()) {
				if (item.hasPicture() && item.getType() == Circle.PBCircleBody.Item.Type.Type_Picture) {
					GImageLoader.getInstance().getImageLoader().displayImage(CircleHttpClinet.CIRCLE_FILE_UPLOAD_URL + item.getPicture().getUrl() + "?w=200", viewsHolder.singleImageView, GImageLoader.getInstance().getOptionsForLoadImg(), new ImgLoaderNormalDisplayListener());
					viewsHolder.singleImageView.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ActCircleImageGallery.class);
							intent.putExtra("image_uris", waveInfo.getImageUrls());
							intent.putExtra("current_index", 0);
							context.startActivity(intent);
						}
					});
				}
			}
		} else {
			viewsHolder.singleImageView.setVisibility(View.GONE);
			viewsHolder.multiImageContainer.setVisibility(View.VISIBLE);
			int curImgIndex = 0;
			for (Circle.PBCircleBody.Item item : waveInfo.getDBWave().getPBWave().getBody().getItemsList()) {
				if (item.hasPicture()) {
					if(curImgIndex >= 3){
						continue;
					}
					viewsHolder.imageViews.get(curImgIndex).setVisibility(View.VISIBLE);
					GImageLoader.getInstance().getImageLoader().displayImage(CircleHttpClinet.CIRCLE_FILE_UPLOAD_URL + item.getPicture().getUrl() + "?w=200", viewsHolder.imageViews.get(curImgIndex), GImageLoader.getInstance().getOptionsForLoadImg(), new ImgLoaderNormalDisplayListener());
					final int index = curImgIndex;
					viewsHolder.imageViews.get(curImgIndex).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ActCircleImageGallery.class);
							intent.putExtra("image_uris", waveInfo.getImageUrls());
							intent.putExtra("current_index", index);
							context.startActivity(intent);
						}
					});
					++curImgIndex;
				}
			}
		}
	}
	
	/**
	 * Hides only the three grid image views. The single image and the text are reset in
	 * initTextComponent instead.
	 */
	private void clearViewCache(ViewsHolder viewsHolder){
		for (ImageView imageView : viewsHolder.imageViews){
			imageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Copies up to six known keys from the JSON object, keeping each value as the JSON library
	 * returns it, such as a String or a Number, and ignores any other key. The text "{}" gives an
	 * empty map, and text that is not a JSON object gives null.
	 */
	protected Map<String, Object> parseGoodsInfo(String text) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
  			JSONObject jsonObject = new JSONObject(text);
  			// The check looks for the key in the parsed object, so a name that appears only
  			// inside a value is skipped.
  			if (jsonObject.has("goodsNo")) {
  				map.put("goodsNo", jsonObject.get("goodsNo"));
			}
  			if (jsonObject.has("goodsName")) {
  				map.put("goodsName", jsonObject.get("goodsName"));
			}
  			if (jsonObject.has("goodsDescribe")) {
  				map.put("goodsDescribe", jsonObject.get("goodsDescribe"));
			}
  			if (jsonObject.has("goodsPic")) {
  				map.put("goodsPic", jsonObject.get("goodsPic"));
			}
  			if (jsonObject.has("goodsLink")) {
  				map.put("goodsLink", jsonObject.get("goodsLink"));
			}
  			if (jsonObject.has("goodsType")) {
  				map.put("goodsType", jsonObject.get("goodsType"));
			}
  			return map;
		} catch (JSONException e) {
			// A parse failure is only printed. The null result tells the caller to skip all goods
			// fields.
			e.printStackTrace();
			return null;
		}
		
	}

	/**
	 * Child views are looked up once per inflated row and then reused on each bind.
	 */
	private class ViewsHolder {
		/**
		 * Always holds exactly three views, in the order they were added in getView.
		 */
		List<ImageView> imageViews;
		ImageView singleImageView;
		View multiImageContainer;
		View imageContainer;
		TextView textContentTextView;
	}
}
