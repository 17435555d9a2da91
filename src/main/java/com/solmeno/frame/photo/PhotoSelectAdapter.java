/*
 * Backs the photo picker's image grid. Each cell loads a thumbnail through a shared Universal
 * Image Loader and carries a checkbox that toggles the bean's selected flag. The adapter keeps the
 * selected count and a second list of checked beans, held in the order they were checked. Both are
 * pushed to the delegate after every change, and the hosting screen uses them to update its
 * buttons and build its result. setList swaps in a new set of beans while keeping that order.
 * setPhotoSelectDelegate must be called before any checkbox change or setList, because both call
 * the delegate without a null check.
 */
package com.solmeno.frame.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evlavex.android.zhanpianyi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 选择发送图片Adapter
 */
public class PhotoSelectAdapter extends BaseAdapter {
    /**
     * Beans taken from list.getList(); getView indexes them by position, and getCount returns
     * their size.
     */
    private ArrayList<PhotoSelectBean> data;
    private Context context;
    /**
     * Checked beans in the order they were checked. After setList swaps data, this list can still
     * hold beans from an earlier set, so it is separate from data.
     */
    private PhotoSelectList allList = new PhotoSelectList();
    private PhotoSelectDelegate delegate;

    /**
     * Static, so the display options and the loader configuration are built only on the first
     * construction and shared by every adapter instance.
     */
    private static DisplayImageOptions options;
    private static ImageLoader imageLoader;

    private LayoutInflater mInflater;
    /**
     * Number of checked beans. It starts from list.getCount() and is compared against maxNum
     * before a new check is accepted.
     */
    private int count;
    private int maxNum;
    private PhotoSelectList list;

    public PhotoSelectAdapter(Context context, PhotoSelectList list, int maxNum) {
        this.context = context;
        this.maxNum = maxNum;
        this.list = list;
        this.data = list.getList();
        this.count = list.getCount();
        allList.setList(new ArrayList<PhotoSelectBean>());
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (options == null) {
            // The placeholder shows while loading and the failure image shows for empty or failed
            // URIs. Images are cached in memory only, EXIF orientation is honoured and corners are
            // rounded with radius 20.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_image_download)
                    .showImageForEmptyUri(R.drawable.ic_image_download_fail)
                    .showImageOnFail(R.drawable.ic_image_download_fail)
                    .cacheInMemory(true).cacheOnDisc(false)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(20)).build();
        }

        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            // LIFO processing loads the most recently requested cells first, which are the ones
            // just scrolled into view.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .writeDebugLogs().build();
            imageLoader.init(config);
        }
    }

    public void setPhotoSelectDelegate(final PhotoSelectDelegate delegate) {
        this.delegate = delegate;
    }

    public interface PhotoSelectDelegate {
        public void showSelectAction(int count);

        public void setAllSelectList(PhotoSelectList allList);
    }

    /**
     * count is reloaded from the new list, so that list must already carry the current selection
     * total. Beans checked or unchecked elsewhere (in the viewer) join or leave the selection
     * order, which then goes to the delegate.
     */
    public void setList(final PhotoSelectList list) {
        this.list = list;
        this.data = list.getList();
        this.count = list.getCount();
        // Unchecked beans are removed (a no-op if absent), and checked beans are appended only
        // when missing, so beans already selected keep their position. Example: allList [A, B]
        // with new data where B is unchecked and C is checked gives [A, C].
        for (PhotoSelectBean bean : data) {
            if (!bean.isSelected()) {
                allList.getList().remove(bean);
            } else if (!allList.getList().contains(bean)) {
                allList.getList().add(bean);
            }
        }
        allList.setCount(count);
        delegate.setAllSelectList(allList);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        // Views are recycled. An inflated cell stores its holder as its tag, so later bindings
        // skip the findViewById lookups.
        MyViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.common_view_photo_select_gridview_item, null);
            holder = new MyViewHolder(
                    (ImageView) convertView.findViewById(R.id.iv_photo_selcet),
                    (CheckBox) convertView.findViewById(R.id.cb_photo_select));
            convertView.setTag(holder);
        } else {

            holder = (MyViewHolder) convertView.getTag();
        }
        // Resets a recycled cell to the placeholder before the new image arrives, so the previous
        // position's picture and overlay don't linger.
        holder.imageView.setImageResource(R.drawable.ic_image_download);
        final MyViewHolder holder_fin = holder;

        // A new listener is attached on each bind so that it captures this position. It is set
        // before setChecked below, so restoring the checkbox state also passes through it.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView,
                                         final boolean isChecked) {
                if (isChecked) {
                    // The isSelected guard means a programmatic setChecked that matches the bean's
                    // flag, as on rebinding, changes nothing except the count sync below.
                    if (!data.get(position).isSelected()) {
                        // count must stay below maxNum. With maxNum 9 and count 9, 9 > 8, so the
                        // check is refused and undone.
                        if (count > maxNum - 1) {
                            Toast.makeText(context, "你最多只能选择" + maxNum + "张图片~",
                                    Toast.LENGTH_SHORT).show();
                            // Unchecking re-enters this listener with isChecked false. The bean is
                            // still unselected, so only the count sync runs.
                            holder_fin.checkBox.setChecked(false);
                            return;
                        } else {
                            data.get(position).setSelected(true);
                            allList.getList().add(data.get(position));
                            count += 1;
                            delegate.showSelectAction(count);
                            // Tints whatever drawable is showing, whether placeholder or loaded
                            // bitmap; the load listener reapplies the tint when a bitmap replaces
                            // the drawable.
                            holder_fin.imageView
                                    .getDrawable()
                                    .setColorFilter(0x77000000,
                                            PorterDuff.Mode.SRC_ATOP);
                            holder_fin.imageView.invalidate();
                        }
                    }
                } else {
                    if (data.get(position).isSelected()) {
                        data.get(position).setSelected(false);
                        allList.getList().remove(data.get(position));
                        count -= 1;
                        delegate.showSelectAction(count);
                        holder_fin.imageView.getDrawable().clearColorFilter();
                        holder_fin.imageView.invalidate();
                    }
                }
                // Reached on every pass except the refusal branch. That branch returns early, but
                // its setChecked(false) re-enters the listener and syncs here.
                list.setCount(count);
                allList.setCount(count);
                delegate.setAllSelectList(allList);
            }
        });

        // Passes the bean, so the selection state is read when loading completes, because the
        // loaded bitmap replaces the drawable and drops any overlay.
        imageLoader.displayImage(data.get(position).getUri(),
                holder.imageView, options, new AnimateFirstDisplayListener(
                data.get(position)));

        // Restores the checkbox from the bean. setChecked fires the listener only when the
        // recycled box's state differs.
        if (data.get(position).isSelected()) {
            holder.checkBox.setChecked(true);
        } else if (!data.get(position).isSelected()) {
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }

    /**
     * Holds the two child views of one grid cell and is stored as the cell's tag.
     */
    private class MyViewHolder {
        ImageView imageView;
        CheckBox checkBox;

        public MyViewHolder(final ImageView imageView, final CheckBox checkBox) {
            this.imageView = imageView;
            this.checkBox = checkBox;
        }
    }

    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Shared by all listeners and synchronized, so each URI fades in only the first time it is
         * displayed across every adapter instance. Later binds of the same image appear without
         * animation.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());
        private PhotoSelectBean bean;

        public AnimateFirstDisplayListener(final PhotoSelectBean bean) {
            this.bean = bean;
        }

        @Override
        public void onLoadingComplete(final String imageUri, final View view,
                                      final Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
                imageView.setImageBitmap(loadedImage);
                // Reads the bean's flag at completion time, so a cell checked while its image was
                // loading still gets its overlay.
                if (bean.isSelected()) {
                    imageView.getDrawable().setColorFilter(0x77000000,
                            PorterDuff.Mode.SRC_ATOP);
                    imageView.invalidate();
                }
            }
        }
    }
}
