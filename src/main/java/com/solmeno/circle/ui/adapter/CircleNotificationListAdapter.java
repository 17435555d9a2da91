/*
 * Binds notification rows, each pairing a comment with the wave it was made on, into a recycled
 * list row. getView reuses the holder stored on the row's tag and fills the sender name, avatar,
 * comment body or like marker and date from the comment. It then calls setupWaveContent for the
 * wave preview and sets a click that opens the wave detail screen.
 */
package com.solmeno.circle.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.circle.bean.ui.NotificationInfo;
import com.solmeno.circle.http.CircleHttpClinet;
import com.solmeno.circle.ui.activity.ActCircleWaveDetail;
import com.solmeno.circle.ui.widget.GImageLoader;
import com.solmeno.circle.utils.ContentBodyUtils;
import com.solmeno.circle.utils.DateFormatUtils;
import com.solmeno.circle.utils.UserInfoUtils;
import com.solmeno.frame.ui.SingleDataSetListAdapter;
import com.solmeno.frame.ui.pulllistview.ImgLoaderNormalDisplayListener;
import com.evlavex.android.zhanpianyi.R;

import java.util.List;

import pb.circle.Circle;

/**
 * Holds one NotificationInfo list through the base adapter, which supplies getItem and getContext.
 */
public class CircleNotificationListAdapter extends SingleDataSetListAdapter<NotificationInfo> {

    public CircleNotificationListAdapter(List<NotificationInfo> data, Context context) {
        super(data, context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listener built below opens the wave for this position, not
        // whatever a later bind of the recycled view shows.
        final NotificationInfo item = getItem(position);
        ViewsHolder viewsHolder;
        // Child views are looked up only when a row is inflated and are cached in a holder on the
        // row's tag. A recycled convertView always carries that holder because every row built
        // here sets it.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.circle_view_notification_item, null);
            viewsHolder = new ViewsHolder();
            viewsHolder.authorNameView = (TextView) convertView.findViewById(R.id.author_name);
            viewsHolder.contentTextView = (TextView) convertView.findViewById(R.id.text_content);
            viewsHolder.dateView = (TextView) convertView.findViewById(R.id.noti_date);
            viewsHolder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            viewsHolder.waveTextContent = (TextView) convertView.findViewById(R.id.wave_text_content);
            viewsHolder.waveImageContent = (ImageView) convertView.findViewById(R.id.wave_image_content);
            convertView.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewsHolder) convertView.getTag();
        }

        // Every comment field is read only under this check, but the user info inside it may still
        // be null, so the name and avatar test it separately.
        if (item.getCommentInfo() != null) {
            if (item.getCommentInfo().getUserInfo() != null && !TextUtils.isEmpty(item.getCommentInfo().getUserInfo().getUserName())) {
                viewsHolder.authorNameView.setText(item.getCommentInfo().getUserInfo().getUserName());
            } else {
                // Without a user name, the name view is cleared and a user-info request by the
                // comment's sender passport id is made.
                viewsHolder.authorNameView.setText("");
                UserInfoUtils.getUserInfoById(item.getCommentInfo().getPbComment().getFromPassportId());
            }
            if (item.getCommentInfo().getUserInfo() != null && !TextUtils.isEmpty(item.getCommentInfo().getUserInfo().getAvatar())) {
                GImageLoader.getInstance().getImageLoader().displayImage(item.getCommentInfo().getUserInfo().getAvatar(), viewsHolder.avatarView, GImageLoader.getInstance().getAvatarOptions(), new ImgLoaderNormalDisplayListener());
            } else {
                // A null address is still passed so the loader is asked to replace the recycled
                // row's avatar under the same avatar options.
                GImageLoader.getInstance().getImageLoader().displayImage(null, viewsHolder.avatarView, GImageLoader.getInstance().getAvatarOptions());
            }
            // A like has no body, so the row shows only the liked icon to the left of an emptied
            // text. Other comment types clear that icon, which a recycled row may still carry, and
            // render the body items as styled text.
            if (item.getCommentInfo().getPbComment().getType() == Circle.PBWaveCommentType.WCT_Like) {
                viewsHolder.contentTextView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_liked_count_tag), null, null, null);
                viewsHolder.contentTextView.setText("");
            } else {
                viewsHolder.contentTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                SpannableStringBuilder text = ContentBodyUtils.parseTextContent(item.getCommentInfo().getPbComment().getBody().getItemsList());
                viewsHolder.contentTextView.setText(text);
            }
            viewsHolder.dateView.setText(DateFormatUtils.getCircleDate((item.getCommentInfo().getPbComment().getCreatedAt())));
        }
        setupWaveContent(viewsHolder, item);

        // A new listener is set on every bind. When the item has no wave the click does nothing;
        // otherwise the detail screen gets the wave id and the wave sender's passport id.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Circle.PBWave pbWave = item.getPbWave();
                if (pbWave != null) {
                    Intent intent = new Intent(getContext(), ActCircleWaveDetail.class);
                    intent.putExtra("wave_id", pbWave.getId());
                    intent.putExtra("author_id", pbWave.getSenderPassportId());
                    getContext().startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Walks the wave body items in order, and the first item with a non-empty picture URL switches
     * the preview to an image and stops the loop. Text items before it, or all items when there is
     * no picture, write into the text view in turn. So [text A, text B] shows B, and [text A,
     * picture P] shows P.
     */
    private void setupWaveContent(ViewsHolder viewsHolder, NotificationInfo item) {
        Circle.PBWave pbWave = item.getPbWave();
        if (pbWave != null) {
            for (Circle.PBCircleBody.Item waveItem : pbWave.getBody().getItemsList()) {
                if (!TextUtils.isEmpty(waveItem.getPicture().getUrl())) {
                    viewsHolder.waveTextContent.setVisibility(View.GONE);
                    viewsHolder.waveImageContent.setVisibility(View.VISIBLE);
                    // The picture path is relative, so it is joined to the upload base address
                    // before loading.
                    GImageLoader.getInstance().getImageLoader().displayImage(CircleHttpClinet.CIRCLE_FILE_UPLOAD_URL + waveItem.getPicture().getUrl() + "?w=200", viewsHolder.waveImageContent, GImageLoader.getInstance().getOptionsForLoadImg(), new ImgLoaderNormalDisplayListener());
                    break;
                } else {
                    viewsHolder.waveTextContent.setVisibility(View.VISIBLE);
                    viewsHolder.waveImageContent.setVisibility(View.GONE);
                    viewsHolder.waveTextContent.setText(waveItem.getText());
                }
            }
        }
    }

    /**
     * Caches the six child views of one row so recycled rows skip findViewById.
     */
    private class ViewsHolder {
        TextView authorNameView;
        TextView contentTextView;
        TextView dateView;
        ImageView avatarView;
        TextView waveTextContent;
        ImageView waveImageContent;
    }
}
