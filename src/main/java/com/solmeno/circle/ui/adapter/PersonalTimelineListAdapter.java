/*
 * Renders a user's personal timeline of waves, each row being a date column beside a content area
 * filled by a WaveItem from PersonlTimelineWaveItemFactory. getView builds or reuses a holder and
 * asks the wave item for its content view, passing the previous one for reuse. It shows the date
 * column only when the wave falls on a different calendar day from the row above, and makes the
 * row open the wave detail screen. getItemViewType sorts waves into five view types, so ListView
 * hands getView only recycled rows of the same type.
 */
package com.solmeno.circle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmeno.circle.bean.ui.WaveInfo;
import com.solmeno.circle.ui.activity.ActCircleWaveDetail;
import com.solmeno.circle.ui.adapter.waveitem.PersonlTimelineWaveItemFactory;
import com.solmeno.circle.ui.adapter.waveitem.WaveItem;
import com.solmeno.frame.ui.SingleDataSetListAdapter;
import com.evlavex.android.zhanpianyi.R;

import java.util.Date;
import java.util.List;

import pb.circle.Circle;

public class PersonalTimelineListAdapter extends SingleDataSetListAdapter<WaveInfo> {
    /**
     * Must stay above the largest value getItemViewType returns (4), because ListView requires
     * view types from 0 to count minus 1.
     */
    public static int TYPE_COUNT = 5;

    /**
     * View type ids returned by getItemViewType: wave types 1, 2, 3 and 5 map to 1 through 4, and
     * everything else maps to NONE.
     */
    public static int ITEM_VIEW_TYPE_NONE = 0;
    public static int ITEM_VIEW_TYPE_IMAGE = 1;
    public static int ITEM_VIEW_TYPE_NOTIFICATION = 2;
    public static int ITEM_VIEW_TYPE_COMMODITY = 3;
    public static int ITEM_VIEW_TYPE_BIRTHDAY = 4;

    public PersonalTimelineListAdapter(List<WaveInfo> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final WaveInfo waveInfo = getItem(position);

        // A new WaveItem is created on every bind, including recycled rows.
        WaveItem waveItem = PersonlTimelineWaveItemFactory.createWaveItem(waveInfo, getContext());
        ViewsHodler viewsHolder;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.circle_view_personal_timeline_item, null);

            viewsHolder = new ViewsHodler();
            viewsHolder.timeContainer = view.findViewById(R.id.time_container);
            viewsHolder.timeTextView = (TextView) view.findViewById(R.id.time);
            viewsHolder.dayTextView = (TextView) view.findViewById(R.id.day);
            viewsHolder.monthTextView = (TextView) view.findViewById(R.id.month);
            viewsHolder.yearTextView = (TextView) view.findViewById(R.id.year);

            viewsHolder.contentContainer = (LinearLayout) view.findViewById(R.id.content_container);
            viewsHolder.dateContainer = view.findViewById(R.id.date_container);

            // On a first bind the item builds its content view from nothing.
            viewsHolder.contentView = waveItem.getView(null);
            // The holder goes under a keyed tag, leaving the view's plain tag free.
            view.setTag(R.id.id_views_holder, viewsHolder);
        } else {
            viewsHolder = (ViewsHodler) view.getTag(R.id.id_views_holder);
            // On a recycled row the old content view is offered to the item for reuse, and
            // whatever it returns becomes the current content view.
            viewsHolder.contentView = waveItem.getView(viewsHolder.contentView);
        }

        // The date column appears for the first wave of each calendar day in list order. A wave
        // without DB or protocol data never gets one.
        if (waveInfo.getDBWave() != null && waveInfo.getDBWave().getPBWave() != null && isNeedCreateNewTimeTag(position, waveInfo)) { // do add new time view
            viewsHolder.timeContainer.setVisibility(View.VISIBLE);
            initTimeView(viewsHolder, waveInfo);
        } else {
            // INVISIBLE rather than GONE keeps the column's width, so content in rows without a
            // date lines up with rows that have one.
            viewsHolder.timeContainer.setVisibility(View.INVISIBLE);
        }
        // Clearing comes first because a recycled container still holds the old content view, and
        // adding a view that already has a parent fails.
        viewsHolder.contentContainer.removeAllViews();
        viewsHolder.contentContainer.addView(viewsHolder.contentView);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening needs both the protocol wave and the basic info. The wave id is read
                // from the basic info, the author id from the protocol wave.
                if (waveInfo != null && waveInfo.getDBWave() != null && waveInfo.getDBWave().getPBWave() != null && waveInfo.getDBWave().getBasicInfo() != null) {
                    Intent intent = new Intent(getContext(), ActCircleWaveDetail.class);

                    intent.putExtra("wave_id", waveInfo.getDBWave().getBasicInfo().getWaveId());
                    intent.putExtra("author_id", waveInfo.getDBWave().getPBWave().getSenderPassportId());
                    getContext().startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Compares the local year, month and day of month of this wave with those of the wave at
     * position minus 1. For position 0, or a previous row without wave data, the comparison is
     * against timestamp 0 (the 1970 epoch), so the tag shows. Example: previous at 09:00 and this
     * at 08:00 on the same day gives false; 23:50 and 00:10 the next day gives true.
     */
    public boolean isNeedCreateNewTimeTag(int position, WaveInfo waveInfo) {
        Circle.PBWave wave = waveInfo.getDBWave().getPBWave();
        long createTimeStamp = wave.getCreatedAt();
        long lastItemTimeStamp = 0;
        if (position > 0) {
            WaveInfo lastWaveInfo = getItem(position - 1);
            if (lastWaveInfo != null && lastWaveInfo.getDBWave() != null && lastWaveInfo.getDBWave().getPBWave() != null) {
                lastItemTimeStamp = lastWaveInfo.getDBWave().getPBWave().getCreatedAt();
            }
        }
        Date createDate = new Date(createTimeStamp);
        Date lastItemDate = new Date(lastItemTimeStamp);
        return createDate.getYear() != lastItemDate.getYear() || createDate.getMonth() != lastItemDate.getMonth() || createDate.getDate() != lastItemDate.getDate();
    }

    /**
     * Chooses between a single "today"/"yesterday" label and a day and month block, judged against
     * the device's current time. The labels apply only within the same year and month with a day
     * gap of 0 or 1. So a wave from the 31st viewed on the 1st gets the full date, as does a wave
     * dated later than now.
     */
    public void initTimeView(ViewsHodler viewsHodler, WaveInfo waveInfo) {
        long createTimeStamp = waveInfo.getDBWave().getPBWave().getCreatedAt();
        long curTimeStamp = System.currentTimeMillis();
        Date createDate = new Date(createTimeStamp);
        Date curDate = new Date(curTimeStamp);
        // Date counts years from 1900 and months from 0, so both are shifted to calendar numbers;
        // getMonth() 2 becomes 3 (March).
        int curYear = curDate.getYear() + 1900;
        int curMonth = curDate.getMonth() + 1;
        int curDay = curDate.getDate();
        int createYear = createDate.getYear() + 1900;
        int createMonth = createDate.getMonth() + 1;
        int createDay = createDate.getDate();
        boolean isSameYear = false;
        boolean isSpecailDay = false;
        String displayString = "";
        if (createYear == curYear) {
            isSameYear = true;
        }
        if (isSameYear && createMonth == curMonth) {
            if (curDay - createDay == 1) {
                isSpecailDay = true;
                displayString = "昨天";
            }
            if (curDay - createDay == 0) {
                isSpecailDay = true;
                displayString = "今天";
            }
        }

        // Only one of the label and the date block is visible at a time.
        if (isSpecailDay) {
            viewsHodler.dateContainer.setVisibility(View.GONE);
            viewsHodler.timeTextView.setVisibility(View.VISIBLE);
            viewsHodler.timeTextView.setText(displayString);
        } else {
            // Day of month is zero-padded to two digits, so 7 becomes "07".
            String day = String.valueOf(createDay);
            if (createDay < 10) {
                day = "0" + day;
            }
            String month = "";
            // Month number becomes a written month name. The default branch is never reached,
            // since getMonth() + 1 always lies in 1..12.
            switch (createMonth) {
                case 1:
                    month = "一月";
                    break;
                case 2:
                    month = "二月";
                    break;
                case 3:
                    month = "三月";
                    break;
                case 4:
                    month = "四月";
                    break;
                case 5:
                    month = "五月";
                    break;
                case 6:
                    month = "六月";
                    break;
                case 7:
                    month = "七月";
                    break;
                case 8:
                    month = "八月";
                    break;
                case 9:
                    month = "九月";
                    break;
                case 10:
                    month = "十月";
                    break;
                case 11:
                    month = "十一月";
                    break;
                case 12:
                    month = "十二月";
                    break;

                default:
                    break;
            }

            viewsHodler.timeTextView.setVisibility(View.GONE);
            viewsHodler.dateContainer.setVisibility(View.VISIBLE);
            // The year, with its suffix character, is shown only for waves from a year other than
            // the current one.
            if (isSameYear) {
                viewsHodler.yearTextView.setVisibility(View.GONE);
                viewsHodler.dayTextView.setText(day);
                viewsHodler.monthTextView.setText(month);
            } else {
                viewsHodler.yearTextView.setVisibility(View.VISIBLE);
                viewsHodler.yearTextView.setText(createYear + "年");
                viewsHodler.dayTextView.setText(day);
                viewsHodler.monthTextView.setText(month);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int type = ITEM_VIEW_TYPE_NONE;
        if (getItem(position) == null) {
            type = ITEM_VIEW_TYPE_NONE;
        } else {
            switch (getItem(position).getWaveType()) {
                case 1:
                    type = ITEM_VIEW_TYPE_IMAGE;
                    break;
                case 2:
                    type = ITEM_VIEW_TYPE_NOTIFICATION;
                    break;
                case 3:
                    type = ITEM_VIEW_TYPE_COMMODITY;
                    break;
                case 5:
                    type = ITEM_VIEW_TYPE_BIRTHDAY;
                    break;
                default:
                    type = ITEM_VIEW_TYPE_NONE;
                    break;
            }
        }
        return type;
    }

    /**
     * timeTextView and dateContainer are shown alternately. contentView is the current wave item's
     * view and is the only child placed in contentContainer.
     */
    private class ViewsHodler {
        public View timeContainer;
        TextView timeTextView;
        TextView dayTextView;
        TextView monthTextView;
        TextView yearTextView;

        LinearLayout contentContainer;
        View contentView;
        View dateContainer;
    }
}
