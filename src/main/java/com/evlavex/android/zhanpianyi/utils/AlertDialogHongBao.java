/*
 * Shows a custom dialog built from the red_packet_dialog layout as soon as it is constructed, then
 * lets callers fill in its two text fields and attach click listeners to its share, cancel,
 * positive and negative views. All setters work on views looked up once in the constructor, so
 * they may be called in any order after construction. The dialog stays open until dismiss or a
 * cancel action closes it.
 */
package com.evlavex.android.zhanpianyi.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;

public class AlertDialogHongBao {

    private ImageView envelopesCancelImg;
    private ImageView envelopesShareImg;
    private TextView envelopesNum;
    private TextView envelopesIntegral;


    Context context;
    AlertDialog ad;

    TextView titleView;
    ImageView warningIcon;
    TextView messageView;
    TextView btn_sure;
    TextView btn_cancle;
    ImageView img_line;

    public AlertDialogHongBao(Context context) {
        this.context = context;
        // The dialog is shown before its content is set, because AlertDialog installs its own
        // layout on first show and would otherwise replace the custom one.
        ad = new AlertDialog.Builder(context).create();
        if (!ad.isShowing()) {
            ad.show();
        }
        Window window = ad.getWindow();
        // 设置窗口里面的内容
        window.setContentView(R.layout.red_packet_dialog);

        // These lookups depend on setContentView above; calling findViewById before it would
        // return null and make every later setter throw.
        envelopesCancelImg = (ImageView) window.findViewById(R.id.envelopes_cancel);
        envelopesShareImg  = (ImageView) window.findViewById(R.id.envelopes_share);
        envelopesNum       = (TextView) window.findViewById(R.id.envelopes_num);
        envelopesIntegral  = (TextView) window.findViewById(R.id.envelopes_integral);
        btn_sure = (TextView) window.findViewById(R.id.btn_sure);
        btn_cancle = (TextView) window.findViewById(R.id.btn_cancle);
        img_line = (ImageView) window.findViewById(R.id.img_line);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        ad.setCanceledOnTouchOutside(cancel);
    }

    public void setCancleAble(boolean cancel) {
        ad.setCancelable(cancel);
    }

    public void setShareImg(View.OnClickListener listener) {
        envelopesShareImg.setOnClickListener(listener);
    }

    public void setCancelImg(View.OnClickListener listener) {
        envelopesCancelImg.setOnClickListener(listener);
    }

    /**
     * The button becomes visible only here, so a caller that never sets a positive button keeps
     * the visibility given in the layout.
     */
    public void setPositiveButton(String str, View.OnClickListener listener) {
        btn_sure.setText(str);
        btn_sure.setVisibility(View.VISIBLE);
        btn_sure.setOnClickListener(listener);
    }

    public void setenvelopesNum(String str){
        envelopesNum.setText(str);
    }

    public void setenvelopesIntegral(String str){
        envelopesIntegral.setText(str);
    }

    /**
     * Besides the button, this reveals img_line, the divider between the two buttons, so the
     * divider appears only when a negative button exists.
     */
    public void setNegativeButton(String str, View.OnClickListener listener) {
        img_line.setVisibility(View.VISIBLE);
        btn_cancle.setText(str);
        btn_cancle.setVisibility(View.VISIBLE);
        btn_cancle.setOnClickListener(listener);
    }

    public void dismiss() {
        try {
            ad.dismiss();
        } catch (Exception e) {

        }
    }

}
