/*
 * Binds a list of hotel order maps to rows of R.layout.item_hotel, showing the hotel name, status
 * text, stay dates, number of nights and order amount. getView reads each map's millisecond Double
 * values and turns them into digit strings. It passes those strings to getBeginAndEndDateInfo and
 * gethomeday, both of which call daysBetween, and formatPrice shapes the amount. The row count is
 * cached in size and is updated only by the constructor and refreshData. Tapping a row opens
 * HotelOrderdetailActivity with that row's map.
 */
package com.evlavex.android.zhanpianyi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.HotelOrderdetailActivity;
import com.evlavex.android.zhanpianyi.utils.MyLog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HotelOrderAdapter extends BaseAdapter {

    private String TAG = HotelOrderAdapter.class.getSimpleName();

    private Activity activity ;

    public BitmapUtils bitmapUtils;

    /**
     * Cached copy of datas.size() that getCount returns, so changes made to the list in place are
     * not counted until refreshData is called.
     */
    private int size ;

    private List<Map<String, Object>> datas ;

    public HotelOrderAdapter(Activity activity, List<Map<String, Object>> datas) {
        MyLog.v(TAG, "ConusmptionAdapter()");
        this.activity = activity ;
        this.datas = datas;
        this.size = datas.size();
        bitmapUtils = new BitmapUtils(activity);
    }

    /**
     * Replaces the list and recomputes size before notifyDataSetChanged, so the list view asks for
     * the new count.
     */
    public void refreshData(List<Map<String, Object>> datas){
        this.datas = datas ;
        this.size = datas.size() ;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyLog.v(TAG, "getView() : position = " + position + ", convertView = " + convertView);
        Holder holder;
        // Fetched before the recycle check and kept final so the click listener below captures
        // this row's map.
        final Map<String, Object> mDataMap = datas.get(position);
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(parent.getContext(), R.layout.item_hotel,
                    null);
            holder.titleTV = (TextView) convertView.findViewById(R.id.hotel_order_hotelname);
            holder.status = (TextView) convertView.findViewById(R.id.hotel_order_status);
            holder.checkInOutDate = (TextView) convertView.findViewById(R.id.hotel_order_checkin_out_date);
            holder.price = (TextView) convertView.findViewById(R.id.hotel_order_all_price);
            holder.someday = (TextView) convertView.findViewById(R.id.hotel_order_checkin_out_someday);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.titleTV.setText((String)mDataMap.get("hname"));
        holder.status.setText((String)mDataMap.get("orderStatusDesc"));

        // The casts require checkInTime, checkOutTime and orderAmount to be stored as Double, and
        // a missing key makes the unboxing throw NullPointerException. %.0f gives plain digits, so
        // 1.5E12 becomes 1500000000000, which Long.valueOf in the date helpers can parse;
        // String.valueOf of the Double would give exponent notation instead.
        Double checkInTimeDouble = ((Double)mDataMap.get("checkInTime")).doubleValue() ;
        String checkInTime = String.format("%.0f",checkInTimeDouble);

        Double checkOutTimeDouble = ((Double)mDataMap.get("checkOutTime")).doubleValue() ;
        String checkOutTime = String.format("%.0f",checkOutTimeDouble);

        holder.checkInOutDate.setText(getBeginAndEndDateInfo(checkInTime,checkOutTime));
        holder.someday.setText(gethomeday(checkInTime,checkOutTime));
        // The amount is truncated to int before formatting, so 199.99 is shown as 199.
        String orderAmount =String.valueOf((int)((Double)mDataMap.get("orderAmount")).doubleValue()) ;
        holder.price.setText("￥" +formatPrice(orderAmount));

        // A new listener is set on every bind because a recycled row view would otherwise still
        // open the map of the row it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, HotelOrderdetailActivity.class);
                // The map is wrapped in a one-element ArrayList so it can go into the intent as a
                // Serializable extra under mDataMap. The map and its values must also be
                // serializable when the intent is sent.
                List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
                listData.add(mDataMap);
                intent.putExtra("mDataMap", (Serializable) listData);
                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    private final class Holder {

          ImageView imageIV ;

        TextView titleTV ;

            TextView status ;

            TextView checkInOutDate ;

            TextView price ;

            TextView someday ;

    }

    /**
     * Formats a numeric string with at most two decimals and no trailing zeros, so 1280 gives 1280
     * and 12.50 gives 12.5. Both null and non-numeric input return 0.
     */
    public String formatPrice(String oprice) {
        String s;
        if (oprice == null) {
            s = "0";
            return s;
        } else {
            try {
                double price = Double.valueOf(oprice);
                DecimalFormat formater = new DecimalFormat("#0.##");
                s = formater.format(price);
                return s;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                s = "0";
                return s;
            }

        }
    }

    /**
     * Turns two millisecond strings into yyyy-MM-dd dates in the default time zone, joined by the
     * 至 marker and a space. It returns an empty string if either string is not a whole number.
     */
    public String getBeginAndEndDateInfo(String date1Str, String date2Str){

        String s = "";

        try {
            Date beginDate = new Date(Long.valueOf(date1Str));
            Date endDate   = new Date(Long.valueOf(date2Str));
            String date1 = new SimpleDateFormat("yyyy-MM-dd").format(beginDate);
            String ext1 = "至";
            String date2 = new SimpleDateFormat("yyyy-MM-dd").format(endDate);
            String s1 = "共" + daysBetween(beginDate, endDate) + "晚";
            s = date1 + ext1 + " " + date2 ;

        } catch (NumberFormatException e) {
            e.printStackTrace();
            s = "";
        }

        return s;

    }

    /**
     * Builds the 共N晚 night text from the same millisecond strings through daysBetween, and returns
     * an empty string on unparsable input.
     */
    public String gethomeday(String date1Str, String date2Str){

        String s = "";

        try {
            Date beginDate = new Date(Long.valueOf(date1Str));
            Date endDate   = new Date(Long.valueOf(date2Str));

            s = "共" + daysBetween(beginDate, endDate) + "晚";

        } catch (NumberFormatException e) {
            e.printStackTrace();
            s = "";
        }

        return s;

    }

    /**
     * Counts calendar days between two instants in the default time zone. Both are first cut to
     * midnight by formatting to yyyy-MM-dd and parsing back. So check-in at 14:00 and check-out at
     * 12:00 two days later gives 2, while the raw 46-hour gap divided by a day would give 1. A
     * later smdate gives a negative count.
     */
    public static int daysBetween(Date smdate, Date bdate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            smdate = sdf.parse(sdf.format(smdate));
            bdate = sdf.parse(sdf.format(bdate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        long time1 = cal.getTimeInMillis();
        cal.setTime(bdate);
        long time2 = cal.getTimeInMillis();
        // 1000 * 3600 * 24 is 86,400,000 and fits in int, while the subtraction and the division
        // are done in long.
        long between_days = (time2 - time1) / (1000 * 3600 * 24);

        return Integer.parseInt(String.valueOf(between_days));
    }

}
