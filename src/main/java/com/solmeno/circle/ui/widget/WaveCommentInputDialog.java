/*
 * Shows a bottom-anchored dialog where the user types a comment on a wave, optionally as a reply,
 * with an emoji panel beside the text box. The constructor inflates the layout, binds the views
 * and places the window, then builds a CommentSendListener that posts the typed text through
 * CircleHttpClinet with a PostCommentResponseHandler. When the post succeeds, that handler stores
 * the returned comment in the comment and wave tables and notifies their content URIs. MMFlipper
 * calls back into onFaceSelected and onDeleteClicked to edit the text box. Touching the text box
 * hides the panel, and the emoji button hides the keyboard and shows the panel.
 */
package com.solmeno.circle.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmeno.circle.db.CircleCommentTable;
import com.solmeno.circle.db.CircleWaveTable;
import com.solmeno.circle.http.CircleHttpClinet;
import com.solmeno.circle.provider.CircleUris;
import com.solmeno.circle.utils.AndroidUtil;
import com.solmeno.circle.utils.MessageUtil;
import com.solmeno.circle.utils.ProtobufUtils;
import com.solmeno.frame.emotion.Emotion;
import com.solmeno.frame.emotion.EmotionUtil;
import com.solmeno.frame.emotion.MMFlipper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solmeno.frame.util.LogUtil;
import com.evlavex.android.zhanpianyi.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import pb.circle.Circle;

import pb_global.Global;

public class WaveCommentInputDialog extends Dialog implements MMFlipper.OnFaceSelectedListener {
	private TextView sendClickable;

	private EditText contentEditable;

	private ImageView emoAttach;

	private MMFlipper mmFlipper;

	private OnSendCommentListener onSendCommentListener;

	/**
	 * waveId and relyToId are passed unchanged to CircleHttpClinet.commentWave. setContentView
	 * must run before initContentView, because the view lookups need the inflated layout attached.
	 */
	public WaveCommentInputDialog(Context context, Long waveId, Long relyToId) {
		super(context, R.style.dialog_transparent_windows);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.circle_view_make_comment_dialog, null);
		setContentView(view);
		initContentView(view);
		setContentViewToBottom();		
		
		onSendCommentListener = new CommentSendListener(waveId, relyToId, new PostCommentResponseHandler());
	}


	private void initContentView(View view) {
		sendClickable = (TextView) view.findViewById(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_layout);
		contentEditable = (EditText) view.findViewById(com.baidu.navisdk.R.id.bnav_rg_main_auxiliary_guide);
		emoAttach = (ImageView) view.findViewById(R.id.id_attach_emo);
		mmFlipper = (MMFlipper) view.findViewById(R.id.mmfliper);
		mmFlipper.setEmoSelectedListener(this);
		
		// Together with the soft-input mode set in show(), this opens the keyboard on the text box
		// as soon as the dialog appears.
		contentEditable.requestFocus();
		
		//触摸以后发表评论的时候让表情翻转板消失
		contentEditable.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_UP:
					hideEmo();
					break;
				default:
					break;
				}
				// Returning false leaves the touch unconsumed, so the EditText still moves its
				// cursor and takes focus after the panel is hidden.
				return false;
			}
		});
		
		// 发表评论
		sendClickable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text goes out as plain characters, with emojis still in their description
				// form such as "[xxx]". The dialog dismisses at once without waiting for the
				// reply, and the response handler reports the outcome later through getContext().
				if (onSendCommentListener != null) {
					String text = contentEditable.getText().toString();
					onSendCommentListener.onSendComment(text);
					dismiss();
				}
			}
		});

		// 显示表情
		emoAttach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEmo();
			}
		});
	}

	public void setEditTextHint(String hint) {
		contentEditable.setHint(hint);
	}

	/**
	 * The window is full width, only as tall as its content, and pinned to the bottom-left, so it
	 * sits above the keyboard like an input bar.
	 */
	private void setContentViewToBottom() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 设置窗口弹出动画
		dialogWindow.setWindowAnimations(R.style.AnimBottom);

		dialogWindow.setGravity(android.view.Gravity.LEFT | android.view.Gravity.BOTTOM);
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1;
		dialogWindow.setAttributes(lp);

	}

	/**
	 * Being static, it keeps only the ids and the handler, not the dialog. Its onSendComment just
	 * forwards the text to the HTTP call.
	 */
	private static class CommentSendListener implements OnSendCommentListener {
		Long waveId;
		Long replyToId;
		AsyncHttpResponseHandler responseHandler;

		public CommentSendListener(Long waveId, Long replyToId, AsyncHttpResponseHandler responseHandler) {
			this.waveId = waveId;
			this.replyToId = replyToId;
			this.responseHandler = responseHandler;
		}

		@Override
		public void onSendComment(String text) {
			CircleHttpClinet.commentWave(waveId, replyToId, text, responseHandler);
		}
	}

	public interface OnSendCommentListener {
		public void onSendComment(String text);
	}
	
	
	/**
	 * Failures show an error toast. On success the reply is parsed as a Payload, then its
	 * extension data as PBRespSendWaveComment, and the returned comment is written locally.
	 */
	private class PostCommentResponseHandler extends AsyncHttpResponseHandler{
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Toast.makeText(getContext(), "提交错误", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// If the body is null, nothing happens and no toast is shown. A body that fails to
			// parse, or a payload without extension data, shows the error toast. If the decoded
			// response or its comment is null, it is silently ignored.
			if (responseBody != null) {
				Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBody);
				if (payload != null) {
					LogUtil.v("TW", "PostComment-onSuccess:" + payload.toString());
					if(payload.getExtentionData()!=null){
						Circle.PBRespSendWaveComment res = ProtobufUtils.parseResponseToSubObj(payload.getExtentionData(), Circle.PBRespSendWaveComment.class);
						if (res!=null && res.getComment()!=null) {
							List<Circle.PBWaveComment> pbComments = new ArrayList<Circle.PBWaveComment>();
							pbComments.add(res.getComment());
							// The same four URIs go to both table updates, so observers of
							// comments, waves and their user info all refresh after one post.
							List<Uri> notifyUris = new ArrayList<Uri>();

							notifyUris.add(CircleUris.URI_COMMENT);
							notifyUris.add(CircleUris.URI_COMMENT_USERINFO);
							notifyUris.add(CircleUris.URI_WAVE);
							notifyUris.add(CircleUris.URI_WAVE_USERINFO);

							CircleCommentTable.updateCommentsAndNotify(pbComments, notifyUris);
							CircleWaveTable.updateBasicInfoForPostComment(res.getComment(), notifyUris);
						}
					}else{
						Toast.makeText(getContext(), "提交错误", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getContext(), "提交错误", Toast.LENGTH_SHORT).show();
				}

			}

		}

	}

	@Override
	public void onFaceSelected(Emotion faceObject, boolean isGifEmo) {
		// GIF emotions are ignored. For a static one, an ImageSpan covers the whole description
		// text, so the box shows a picture while the underlying text keeps the "[xxx]" tag that is
		// sent.
		if (!isGifEmo) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(faceObject.getDesc());
			// newDrawable() gives this span its own drawable instance, so the bounds MessageUtil
			// sets on it do not change other users of the same resource.
			Drawable emoDrawable = getContext().getResources().getDrawable(faceObject.getRes()).getConstantState().newDrawable();
			ImageSpan faceImageSpan = MessageUtil.getImageSpaceInText(getContext(), emoDrawable, true);
			ssb.setSpan(faceImageSpan, 0, faceObject.getDesc().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			int start = contentEditable.getSelectionStart();
			int end = contentEditable.getSelectionEnd();
			// Selection start can lie after end, so min/max order them. With no selection the two
			// are equal and the emoji is simply inserted at the cursor.
			contentEditable.getText().replace(Math.min(start, end), Math.max(start, end), ssb, 0, ssb.length());
		}
	}

	@Override
	public void onDeleteClicked() {
		int currentSelect = contentEditable.getSelectionEnd();
		String currentText = contentEditable.getText().toString();
		
		// 光标在开头时没有可删除的内容
		if(currentText.length()==0 || currentSelect <= 0){
			return;
		}
		
		String text = currentText.substring(0, currentSelect);
		
		String reminText = currentText.substring(currentSelect, contentEditable.length());
		
		int index = text.lastIndexOf("]");
		int indexPre = text.lastIndexOf("[");
		
		// The tag counts only when a "[" exists, the last "]" comes after it, and that "]" is the
		// character right before the cursor. Example: text "hi[ab]" with the cursor at 6 gives
		// indexPre 2 and index 5, so emoStr is "[ab]". If "[ab]" is listed, the text becomes "hi"
		// and the cursor moves to 2.
		if(indexPre >= 0 && index > indexPre &&  index == text.length()-1){
			String emoStr = text.substring(indexPre,index+1);
			// The probe Emotion carries only the description, so the lookup through List.indexOf
			// depends on how Emotion.equals compares entries.
			Emotion emo = new Emotion(null, emoStr, -1);
			if (EmotionUtil.emotionSearchList.indexOf(emo) != -1) {
				//是表情，删除这一串文字
				text = text.substring(0,indexPre);
				currentSelect  = indexPre;
				reminText = text + reminText;
			}
			else{
				//不是表情
				text = text.substring(0,text.length()-1);
				currentSelect--;
				reminText = text + reminText;
			}
		}else{
			//不是表情
			text = text.substring(0,text.length()-1);
			currentSelect--;
			reminText = text + reminText;
		}
		
		// The remaining text is rebuilt with MessageUtil.toSpannableString so surviving tags get
		// their images back. Because setText replaces the content, the cursor is set again
		// afterwards.
		contentEditable.setText(MessageUtil.toSpannableString(reminText, getContext(), null, true));
		contentEditable.setSelection(currentSelect);
	}
	
	@Override
	public void show() {
		super.show();
		//同时显示键盘
		Window dialogWindow = getWindow();
	    // The soft-input mode is applied to the window after super.show() so the keyboard is
	    // requested as the dialog opens.
	    dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	
	
	private void hideEmo(){
		mmFlipper.setVisibility(View.GONE);
	}
	
	private void showEmo(){
		//先隐藏软键盘
		AndroidUtil.hideKeyboard(this);
		mmFlipper.setVisibility(View.VISIBLE);
		mmFlipper.initControl();
		mmFlipper.reArraygePage(EmotionUtil.emotionSearchList,false);
	}
	
	
}
