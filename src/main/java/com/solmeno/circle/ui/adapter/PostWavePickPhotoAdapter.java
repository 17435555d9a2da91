/*
 * Backs the photo picker grid on the wave posting screen. Its list holds chosen photos (type 1)
 * followed by control tiles that init appends: an add tile (type 3) while there are fewer than
 * PostWaveFragment.MAX_PIC_COUNT photos, and a delete tile (type 2) once there is at least one.
 * getView draws the tiles from drawables and loads photos from their local file addresses at the
 * computed cell size. ImageLoadListener places each bitmap only if the cell still shows that
 * photo. In delete mode each photo has a delete icon that removes its entry and then notifies the
 * fragment.
 */
package com.solmeno.circle.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solmeno.circle.bean.ui.PostWavePhotoBean;
import com.solmeno.circle.ui.fragment.PostWaveFragment;
import com.solmeno.circle.ui.widget.GImageLoader;
import com.solmeno.frame.photo.PhotoSelectBean;
import com.solmeno.frame.ui.SingleDataSetListAdapter;
import com.solmeno.frame.util.DisplayUtil;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evlavex.android.zhanpianyi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PostWavePickPhotoAdapter extends SingleDataSetListAdapter<PostWavePhotoBean> {
    /**
     * The mode is only set in the constructor. Normal hides the delete icon on each photo and
     * delete shows it.
     */
    public static int MODE_NORAML = 1;
    public static int MODE_DELETE = 2;

    /**
     * A single params object, pictureWidth square, is shared by every photo view.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private int mode = MODE_NORAML;
    private int pictureWidth;
    private PostWaveFragment postWaveFragment;

    public PostWavePickPhotoAdapter(List<PostWavePhotoBean> data, Context context, int mode, PostWaveFragment postWaveFragment) {
        super(data, context);
        this.mode = mode;
        this.postWaveFragment = postWaveFragment;
        init();
    }

    /**
     * Each call appends control tiles, so it runs once, from the constructor, and counts only the
     * photos already in the list. The tiles land after the photos, add before delete.
     */
    public void init() {
        // type 3: "add picture" tile
        if (getPhotoCount() < PostWaveFragment.MAX_PIC_COUNT) {
            PostWavePhotoBean add = new PostWavePhotoBean();
            add.setType(3);
            getmData().add(add);
        }
        // type 2: "delete mode" tile
        if (getPhotoCount() > 0) {
            PostWavePhotoBean add = new PostWavePhotoBean();
            add.setType(2);
            getmData().add(add);
        }
        WindowManager wm = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
        int width = wm.getDefaultDisplay().getWidth();

        // Screen width minus three 10 dp gaps and 30 dp of margin, split into four columns.
        // Example: if the width is 1080 px and 10 dp and 30 dp convert to 30 px and 90 px, the
        // result is (1080 - 90 - 90) / 4 = 225.
        pictureWidth = (int) ((width - 3 * DisplayUtil.convertDpToPixel(10, getContext()) - DisplayUtil.convertDpToPixel(30, getContext())) / 4);

        layoutParams = new RelativeLayout.LayoutParams(pictureWidth, pictureWidth);
    }

    /**
     * Counts only type-1 entries, so control tiles are ignored; null or empty data gives 0.
     */
    public int getPhotoCount() {
        int count = 0;
        if (mData == null || mData.size() == 0) {
            count = 0;
        } else {
            count = 0;
            for (PostWavePhotoBean bean : mData) {
                if (bean.getType() == 1) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Returns a new list of the photo selections of type-1 entries in list order, empty rather
     * than null when there is no data.
     */
    public List<PhotoSelectBean> getPhotoList() {
        List<PhotoSelectBean> list;
        if (mData == null) {
            list = new ArrayList<PhotoSelectBean>();
        } else {
            if (mData.size() == 0) {
                list = new ArrayList<PhotoSelectBean>();
            } else {
                list = new ArrayList<PhotoSelectBean>();
                for (PostWavePhotoBean bean : mData) {
                    if (bean.getType() == 1) {
                        list.add(bean.getPhoto());
                    }
                }
            }
        }
        return list;
    }

    /**
     * Like getPhotoList, but keeps the wrapper beans themselves.
     */
    public List<PostWavePhotoBean> getPhotoBeans() {
        List<PostWavePhotoBean> list;
        if (mData == null) {
            list = new ArrayList<PostWavePhotoBean>();
        } else {
            if (mData.size() == 0) {
                list = new ArrayList<PostWavePhotoBean>();
            } else {
                list = new ArrayList<PostWavePhotoBean>();
                for (PostWavePhotoBean bean : mData) {
                    if (bean.getType() == 1) {
                        list.add(bean);
                    }
                }
            }
        }
        return list;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        final PostWavePhotoBean itemWrapper = getItem(position);
        // Control tiles are created without a photo, so item is used only in the type-1 branch.
        final PhotoSelectBean item = itemWrapper.getPhoto();
        ViewsHodler viewsHolder;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.circle_view_post_wave_pick_image, null);
            viewsHolder = new ViewsHodler();
            viewsHolder.photo = (ImageView) view.findViewById(R.id.photo);
            viewsHolder.deleteIcon = view.findViewById(R.id.delete_red);
            view.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewsHodler) view.getTag();
        }
        // Size and scale are reset on every bind because a recycled view may last have shown a
        // tile with CENTER_INSIDE.
        viewsHolder.photo.setLayoutParams(layoutParams);
        viewsHolder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cell's photo address, so that a load begun for an earlier bind of this view is not shown.
        viewsHolder.photo.setTag(itemWrapper.getType() == 1 ? "file://" + item.getUri() : null);
        switch (itemWrapper.getType()) {
            case 3:
                viewsHolder.photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewsHolder.photo.setImageResource(R.drawable.ic_add_image);
                viewsHolder.deleteIcon.setVisibility(View.GONE);
                break;
            case 2:
                viewsHolder.photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewsHolder.photo.setImageResource(R.drawable.ic_delete_iamge);
                viewsHolder.deleteIcon.setVisibility(View.GONE);
                break;
            case 1:
                ImageSize imageSize = new ImageSize(pictureWidth, pictureWidth);
                // Loaded rather than displayed: the bitmap is decoded at pictureWidth square, and
                // the listener decides whether it still belongs in this view.
                GImageLoader.getInstance().getImageLoader().loadImage("file://" + item.getUri(), imageSize, GImageLoader.getInstance().getOptionsForLoadImg(), new ImageLoadListener(viewsHolder.photo));
                if (mode == MODE_DELETE) {
                    viewsHolder.deleteIcon.setVisibility(View.VISIBLE);
                } else if (mode == MODE_NORAML) {
                    viewsHolder.deleteIcon.setVisibility(View.GONE);
                }
                // The position is captured at bind time. notifyDataSetChanged rebinds every row,
                // so each listener gets a current position before the next click.
                viewsHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getmData().remove(position);
                        notifyDataSetChanged();
                        postWaveFragment.onDeletePicture();
                    }
                });
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public static class ImageLoadListener extends SimpleImageLoadingListener {

        /**
         * A static synchronized list shared by every listener, recording each URI once it has been
         * shown. The 500 ms fade-in therefore runs only the first time a photo appears while the
         * process lives.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        ImageView toDisplayImageView;

        public ImageLoadListener(ImageView toDisplayImageView) {
            this.toDisplayImageView = toDisplayImageView;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap, or a view bound to another photo or a tile since, is left unchanged.
            if (loadedImage != null && imageUri.equals(toDisplayImageView.getTag())) {
                boolean isFirstDisplay = !displayedImages.contains(imageUri);
                if (isFirstDisplay) {
                    FadeInBitmapDisplayer.animate(toDisplayImageView, 500);
                    displayedImages.add(imageUri);
                }
                toDisplayImageView.setImageBitmap(loadedImage);
            }
        }
    }

    private class ViewsHodler {
        ImageView photo;
        View deleteIcon;
    }

    /**
     * Returns the mode set at construction.
     */
    public int getMode() {
        return mode;
    }
}
