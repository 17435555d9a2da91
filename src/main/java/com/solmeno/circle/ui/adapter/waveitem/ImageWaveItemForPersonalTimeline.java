/*
 * Renders one image wave as a row of a personal timeline list, reusing a recycled row when one is
 * passed in. getView inflates a row or reuses one, keeps the row's child views in a holder stored
 * as the row's tag, then fills the image area and the text area from the wave's protobuf body. A
 * wave with exactly one image uses one large view. Any other count uses a grid of up to four
 * slots, filled in body order. Tapping an image opens the gallery activity with all of the wave's
 * image URLs and the position that was tapped.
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
import java.util.List;

import pb.circle.Circle;

public class ImageWaveItemForPersonalTimeline extends WaveItem {

    public ImageWaveItemForPersonalTimeline(WaveInfo waveInfo, Context context) {
        super(waveInfo, context);
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById; imageViews holds the four
     * grid slots in order, so a list index equals a slot index.
     */
    private class ViewsHolder {
        ImageView singleImageView;
        View multiImageContainer;
        View imageContainer;
        List<ImageView> imageViews;
        TextView textContentTextView;
        TextView textImageCotentTextView;
    }

    @Override
    public View getView(View convertView) {
        ViewsHolder viewsHolder;
        // A null convertView means there is no row to recycle, so the layout is inflated and the
        // holder is built once for it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.circle_view_personal_timeline_content_image, null);
            viewsHolder = new ViewsHolder();
            viewsHolder.imageViews = new ArrayList<ImageView>();
            viewsHolder.imageViews.add((ImageView)convertView.findViewById(R.id.image_1));
            viewsHolder.imageViews.add((ImageView)convertView.findViewById(R.id.image_2));
            viewsHolder.imageViews.add((ImageView)convertView.findViewById(R.id.image_3));
            viewsHolder.imageViews.add((ImageView)convertView.findViewById(R.id.image_4));
            viewsHolder.singleImageView = (ImageView)convertView.findViewById(R.id.single_image);
            viewsHolder.multiImageContainer = convertView.findViewById(R.id.multi_images_container);
            viewsHolder.imageContainer = convertView.findViewById(R.id.image_container);
            viewsHolder.textContentTextView = (TextView)convertView.findViewById(R.id.text_content);
            viewsHolder.textImageCotentTextView = (TextView)convertView.findViewById(R.id.text_image_content);
            // The wave type is stored under its own tag key next to the holder, so the row records
            // which kind of wave it was built for.
            convertView.setTag(R.id.id_type, waveInfo.getWaveType());
            convertView.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewsHolder)convertView.getTag();
            // A reused row may still show grid slots from its previous wave; hiding all four first
            // means only the slots filled below become visible again.
            clearViewCache(viewsHolder);
        }
        // With zero images the whole image area is hidden, but the image step below still runs and
        // takes the grid path.
        if (waveInfo.getImageCount() == 0) {
            viewsHolder.imageContainer.setVisibility(View.GONE);
        } else {
            viewsHolder.imageContainer.setVisibility(View.VISIBLE);
        }
        // Both levels of the wave must be present because the image and text steps read the
        // protobuf body directly.
        if (waveInfo.getDBWave() != null && waveInfo.getDBWave().getPBWave() != null) {
            initImageComponent(viewsHolder);
            initTextComponent(viewsHolder);
        }
        return convertView;
    }

    private void initTextComponent(ViewsHolder viewsHolder){
        // The text is parsed from the full list of body items, so picture items and text items
        // arrive together and the parser picks out what it renders.
        SpannableStringBuilder textContent = ContentBodyUtils.parseTextContent(waveInfo.getDBWave().getPBWave().getBody().getItemsList());
        if (!TextUtils.isEmpty(textContent)) {
            viewsHolder.textContentTextView.setVisibility(View.VISIBLE);
            viewsHolder.textContentTextView.setText(textContent);
            viewsHolder.textImageCotentTextView.setVisibility(View.VISIBLE);
            // The caption appears only with more than four images, because the grid shows at most
            // four: with 7 images the grid shows the first four and the caption gives the total of
            // 7. It never appears when the wave has no text, since the else branch hides it.
            if (waveInfo.getImageCount() > 4) {
                viewsHolder.textImageCotentTextView.setText("共" + waveInfo.getImageCount() + "张");
            } else {
                viewsHolder.textImageCotentTextView.setVisibility(View.GONE);
            }
        }
        else {
            viewsHolder.textContentTextView.setVisibility(View.GONE);
            viewsHolder.textImageCotentTextView.setVisibility(View.GONE);
        }
    }

    private void initImageComponent(ViewsHolder viewsHolder) {
        // Exactly one image selects the large single view; zero, two or more images take the grid
        // branch.
        if (waveInfo.getImageCount() == 1) {
            viewsHolder.singleImageView.setVisibility(View.VISIBLE);
            viewsHolder.multiImageContainer.setVisibility(View.GONE);

            for (Circle.PBCircleBody.Item waveBodyItem : waveInfo.getDBWave().getPBWave().getBody().getItemsList()) {
                // An item counts as a picture only when it carries a picture and is also typed as
                // a picture; any other item is skipped.
                if (!waveBodyItem.hasPicture() || (waveBodyItem.getType() != Circle.PBCircleBody.Item.Type.Type_Picture)) {
                    continue;
                }
                    // The URL joins the upload base, the picture's path and a w=200 query, so a
                    // path of a.jpg becomes base + "a.jpg?w=200".
                    GImageLoader.getInstance().getImageLoader()
                            .displayImage(CircleHttpClinet.CIRCLE_FILE_UPLOAD_URL + waveBodyItem.getPicture().getUrl() + "?" + "w=" + "200",
                                    viewsHolder.singleImageView, GImageLoader.getInstance()
                                            .getOptionsForLoadImg(),
                                    new ImgLoaderNormalDisplayListener());

            // The click opens the gallery at index 0, since the single image is the first one; the
            // listener is set again for each picture item found.
            viewsHolder.singleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, ActCircleImageGallery.class);
                    intent.putExtra("image_uris", waveInfo.getImageUrls());
                    intent.putExtra("current_index", 0);
                    context.startActivity(intent);
                }
            });
            }
        } else {
            viewsHolder.singleImageView.setVisibility(View.GONE);
            viewsHolder.multiImageContainer.setVisibility(View.VISIBLE);
            int curImgIndex = 0;

            for (Circle.PBCircleBody.Item waveBodyItem : waveInfo.getDBWave().getPBWave().getBody().getItemsList()) {
                // Items without a picture are skipped without advancing curImgIndex, so the slots
                // fill with no gaps; once four pictures are placed, every later item is skipped.
                if(!waveBodyItem.hasPicture() || curImgIndex>=4){
                    continue;
                }
                {
                    viewsHolder.imageViews.get(curImgIndex).setVisibility(View.VISIBLE);
                        GImageLoader.getInstance().getImageLoader()
                                .displayImage(CircleHttpClinet.CIRCLE_FILE_UPLOAD_URL + waveBodyItem.getPicture().getUrl() + "?" + "w=" + "200",
                                        viewsHolder.imageViews.get(curImgIndex), GImageLoader.getInstance().getOptionsForLoadImg(),
                                        new ImgLoaderNormalDisplayListener());
                    // The slot index is copied to a final local because the listener runs later,
                    // after curImgIndex has moved on; tapping the third slot sends current_index
                    // 2.
                    final int index = curImgIndex;
                    viewsHolder.imageViews.get(curImgIndex).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ActCircleImageGallery.class);
                            intent.putExtra("image_uris", waveInfo.getImageUrls());
                            intent.putExtra("current_index", index);
                            context.startActivity(intent);
                        }
                    });
                }
                curImgIndex++;
            }
        }
    }

    /**
     * Hides only the grid slots; the single view, the containers and the text views get their
     * visibility again on each bind from getView and the init methods when the wave data is
     * present.
     */
    private void clearViewCache(ViewsHolder viewsHolder) {
        for (ImageView imageView : viewsHolder.imageViews) {
            imageView.setVisibility(View.GONE);
        }
    }
}
