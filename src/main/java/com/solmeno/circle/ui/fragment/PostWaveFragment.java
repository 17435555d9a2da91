/*
 * Lets the user write a post of text and up to nine photos, then publishes it through
 * CircleHttpClinet. Photos come from the starting intent, the camera or a picker activity. Each
 * one is re-encoded into a temporary file by FileUtils.decodeSaveAndAdjustOrientation and shown in
 * a grid, and the grid's adapter is rebuilt whenever the photo set or the mode changes. On post,
 * every photo is uploaded separately and fileUploadMap tracks which uploads have returned a key;
 * only when all have does the last upload handler send the wave, while text-only posts are sent at
 * once. SendWaveHandler stores the returned wave locally, notifies the wave URIs and closes the
 * activity.
 */
package com.solmeno.circle.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmeno.circle.bean.ui.PostWavePhotoBean;
import com.solmeno.circle.db.CircleWaveTable;
import com.solmeno.circle.http.CircleHttpClinet;
import com.solmeno.circle.provider.CircleUris;
import com.solmeno.circle.ui.activity.ActCircleImageGallery;
import com.solmeno.circle.ui.activity.ActCirclePhotoSelect;
import com.solmeno.circle.ui.adapter.PostWavePickPhotoAdapter;
import com.solmeno.circle.utils.ProtobufUtils;
import com.solmeno.frame.appconfig.AppConfig;
import com.solmeno.frame.constant.RequestCodeConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solmeno.frame.photo.PhotoSelectBean;
import com.solmeno.frame.photo.PhotoSelectList;
import com.solmeno.frame.ui.CommonDialog;
import com.solmeno.frame.ui.fragment.BaseFragment;
import com.solmeno.frame.util.DialogManager;
import com.solmeno.frame.util.FileUtils;
import com.solmeno.frame.util.JsonUtil;
import com.solmeno.frame.util.ListUtils;
import com.solmeno.frame.util.LogUtil;
import com.evlavex.android.zhanpianyi.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.codehaus.jackson.annotate.JsonProperty;

import pb.circle.Circle;

import pb_global.Global;

public class PostWaveFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Limits for photos and characters. Both labels show the limit minus the current count, so 4
	 * photos leave 5.
	 */
	public static int MAX_PIC_COUNT = 9;
	public static int MAX_WORDS_COUNT = 140;
	/**
	 * Counts kept in step with the grid and the text field. The back button asks for confirmation
	 * only when either count is non-zero.
	 */
	int picCounts = 0;
	int wordCounts = 0;
	private View backClickable;
	private TextView postWaveClickable;
	private EditText postWaveContentEditale;
	private GridView selectGridView;
	private TextView pictureCountView;
	private TextView wordsCountView;
	private Dialog dialog;
	private PostWavePickPhotoAdapter adapter;
	private PhotoSelectList selectList;
	/**
	 * Temporary file the camera writes into. It is non-null from the moment the camera is launched
	 * until its result is handled, and that is how onActivityResult tells a camera result from a
	 * picker result.
	 */
	private File camraPhoto;
	/**
	 * Shared by SendWaveHandler and every UploadImageResponseHandler. A request's onStart shows it
	 * only if none is showing, and whichever request finishes first dismisses it.
	 */
	private Dialog loadingDialog;
	/**
	 * Upload state for one post attempt: false until that photo's upload returns a key, then true.
	 * It is cleared and refilled each time post is pressed.
	 */
	private Map<PhotoSelectBean,Boolean> fileUploadMap=new HashMap<PhotoSelectBean, Boolean>();
	/**
	 * Chooses the send call: "1" sends a plain wave and "3" a commodity wave. Any other value
	 * sends nothing.
	 */
	private String actionType="1";
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	   // Photos preselected by the launching activity arrive as the "list" extra. The action extra
	   // is read only in that case, so without it actionType stays "1".
	   if(getActivity().getIntent().getSerializableExtra("list")!=null) {
		   selectList= (PhotoSelectList) getActivity().getIntent().getSerializableExtra("list");
		   actionType=getActivity().getIntent().getStringExtra("action");
	   }
	}
	
	@Override
	protected int getInflateLayout() {
		return R.layout.circle_release_dynamic_main;
	}

	@Override
	protected void setUpView(View rootView) {
		backClickable=rootView.findViewById(R.id.tv_left_title);
		postWaveClickable=(TextView) rootView.findViewById(R.id.tv_right_title);
		postWaveContentEditale=(EditText) rootView.findViewById(R.id.et_release_text);
		wordsCountView=(TextView) rootView.findViewById(R.id.tv_left_num_conut);
		selectGridView=(GridView) rootView.findViewById(R.id.gv_photo_selected);
		pictureCountView=(TextView) rootView.findViewById(R.id.tv_left_pic_conut);
		// Labels start at the full limits because nothing is picked or typed yet.
		pictureCountView.setText(String.valueOf(MAX_PIC_COUNT));
		wordsCountView.setText(String.valueOf(MAX_WORDS_COUNT));
		backClickable.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With nothing entered or picked, the screen closes at once; otherwise the user is
				// asked before the edit is discarded.
				if(picCounts==0&&wordCounts==0) {
					finishActivity();
				}else {
					 new CommonDialog(getActivity(), new  CommonDialog.ShowInfoDialogListener() {
						@Override
						public void refresh() {
							finishActivity();
						}
					}, "退出此次编辑?", null, "取消", "确定", false).show();
				}
			}
		});
		registerReleaseEditTextListener();
		initGridVeiw();
		
		postWaveClickable.setOnClickListener(this);
		// Preselected photos read in onCreate are converted and shown once the grid exists.
		if(selectList!=null) {
			initAdapter(selectList);
		}
	}
	
	/**
	 * Starts with an empty adapter in normal mode and routes grid taps by item type: 3 opens the
	 * camera-or-picker dialog, 2 toggles delete mode, and 1 opens the gallery at the tapped photo.
	 */
	public void initGridVeiw() {
		adapter=new PostWavePickPhotoAdapter(new ArrayList<PostWavePhotoBean>(), getActivity(),PostWavePickPhotoAdapter.MODE_NORAML,this);
		selectGridView.setAdapter(adapter);
		selectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
				PostWavePhotoBean bean =(PostWavePhotoBean) adapter.getItem(pos);
				switch (bean.getType()) {
				case 3:
					// The picker is limited to the free slots. With picCounts at 4, it may return
					// at most 5 photos.
					if(picCounts<MAX_PIC_COUNT) {
						if(getActivity()!=null) {
							dialog= DialogManager.getPhotoSelectDialog(getActivity(), new DialogManager.OnPhotoSelectClickListener() {
								
								@Override
								public void selectWithCamera() {
									camraPhoto = AppConfig
											.generateTmFile(
													"img_",
													".jpg");
									// If no temporary file can be made, the camera is not
									// launched.
									if(camraPhoto!=null) {
										startTakePhoto(camraPhoto);
									}
								}

								@Override
								public void selectFromPick() {
									Intent intent  =new Intent(getActivity(),ActCirclePhotoSelect.class);
									intent.putExtra("max_pic", MAX_PIC_COUNT-picCounts);
									intent.putExtra("right_btn_text", "确定");
									startActivityForResult(intent, RequestCodeConstant.REQUEST_PICK_PHOTO);
								}
							});
							dialog.show();
						}
						
					}else {
						Toast.makeText(getActivity(), "最多发布九张图片", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					// Mode is fixed per adapter, so switching builds a new adapter over the same
					// photo beans.
					if(adapter.getMode()==PostWavePickPhotoAdapter.MODE_NORAML) {
						adapter=new PostWavePickPhotoAdapter(adapter.getPhotoBeans(), getActivity(),PostWavePickPhotoAdapter.MODE_DELETE,PostWaveFragment.this);
						selectGridView.setAdapter(adapter);
					}else if(adapter.getMode()==PostWavePickPhotoAdapter.MODE_DELETE) {
						adapter=new PostWavePickPhotoAdapter(adapter.getPhotoBeans(), getActivity(),PostWavePickPhotoAdapter.MODE_NORAML,PostWaveFragment.this);
						selectGridView.setAdapter(adapter);
					}
					break;
				case 1:
					Intent intent =new Intent(getActivity(), ActCircleImageGallery.class);
					List<PostWavePhotoBean> photos=adapter.getPhotoBeans();
					ArrayList<String> uris=new ArrayList<String>();
					for(PostWavePhotoBean photo:photos) {
						// Bean URIs hold absolute paths after conversion, so the scheme is added
						// back for the gallery.
						uris.add("file://"+photo.getPhoto().getUri());
					}
					intent.putExtra("image_uris", uris);
					intent.putExtra("current_index", pos);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}
	
	
	/**
	 * Tells the camera to write the full image to outFile, so onActivityResult reads that file
	 * rather than the returned intent.
	 */
	public void startTakePhoto(File outFile) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("android.intent.extra.videoQuality", 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				  Uri.fromFile(outFile));
		startActivityForResult(intent, RequestCodeConstant.REQUEST_TAKE_PHOTO);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right_title:
			List<PhotoSelectBean> photoList=adapter.getPhotoList();
			// Whitespace-only text counts as empty. The text is trimmed again when it is sent.
			boolean textIsEmpty=TextUtils.isEmpty(postWaveContentEditale.getText().toString().trim());
			boolean photoIsEmpty;
			if(photoList.size()>0) {
				photoIsEmpty=false;
			}else {
				photoIsEmpty=true;
			}
			if(textIsEmpty&&photoIsEmpty) {
				(Toast.makeText(getActivity(), "不能发布空动态", Toast.LENGTH_SHORT)).show();
			}else{
				// With photos, nothing is sent here. Each photo is uploaded, and the handler of
				// the last successful upload sends the wave together with the text, which may be
				// empty.
				if (!photoIsEmpty) {
					// Clearing first drops the results of an earlier attempt, so a failed round is
					// retried by uploading every photo again.
					fileUploadMap.clear();
					for(PhotoSelectBean item:photoList) {
						fileUploadMap.put(item, false);
						CircleHttpClinet.uploadFile(item.getUri(), new UploadImageResponseHandler(item));
					}
				}else if(!textIsEmpty) {
					if(actionType.equals("1")) {
						CircleHttpClinet.sendWave(postWaveContentEditale.getText().toString().trim(), null, new SendWaveHandler());
					}else if(actionType.equals("3")) {
						CircleHttpClinet.sendWaveCommodity(postWaveContentEditale.getText().toString().trim(), null, new SendWaveHandler());
					}
				}
			}
			break;

		default:
			break;
		}
	}



    /**
     * Copies each selected photo into a new temporary JPEG with corrected orientation and points
     * the bean at that copy. If a temporary file cannot be made, the method returns without
     * touching the grid. When no photo was selected, the first entry is shown unconverted.
     */
    public void initAdapter(PhotoSelectList picList) {
        if (picList == null || picList.getList() == null) return;
        List<PostWavePhotoBean> photoBeans=new ArrayList<PostWavePhotoBean>();
        for (PhotoSelectBean bean:picList.getList()) {
            if (bean.isSelected()) {
                File camraPhoto = AppConfig.generateTmFile("img_", ".jpg");
                if (camraPhoto != null) {
                    String filePath = bean.getUri();
                    filePath = filePath.substring(7, filePath.length());
                    if (TextUtils.isEmpty(filePath)) {
                        Toast.makeText(getActivity(), "抱歉，获取图片错误", Toast.LENGTH_LONG).show();
                        continue;
                    }
                    FileUtils.decodeSaveAndAdjustOrientation(getActivity(), new File(filePath), camraPhoto);
                    bean.setUri(camraPhoto.getAbsolutePath());
					PostWavePhotoBean postWavePhotoBean=new PostWavePhotoBean();
					postWavePhotoBean.setPhoto(bean);
					photoBeans.add(postWavePhotoBean);
                } else {
                    return;
                }
            }
        }
        // Fallback for when nothing was selected or every conversion was skipped.
        if(ListUtils.isEmpty(photoBeans)) {
			PostWavePhotoBean bean=new PostWavePhotoBean();
			bean.setPhoto(picList.getList().get(0));
			photoBeans.add(bean);
        }
        // The count and the label follow the list that was actually built.
        picCounts=photoBeans.size();
		pictureCountView.setText(String.valueOf(MAX_PIC_COUNT-picCounts));
		adapter=new PostWavePickPhotoAdapter(photoBeans, getActivity(),PostWavePickPhotoAdapter.MODE_NORAML,this);
		selectGridView.setAdapter(adapter);
    }

    /**
     * requestCode is not checked. A set camraPhoto whose file exists marks a camera result;
     * otherwise a "list" extra marks a picker result. New photos are appended to a copy of the
     * current beans, and the adapter is rebuilt in normal mode, which also ends delete mode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
			List<PostWavePhotoBean> photoBeans=new ArrayList<PostWavePhotoBean>();
			photoBeans.addAll(adapter.getPhotoBeans());
            if (camraPhoto != null && camraPhoto.exists()) {
                // Source and target are the same file, so the shot is rewritten in place with its
                // orientation corrected.
                FileUtils.decodeSaveAndAdjustOrientation(getActivity(), camraPhoto, camraPhoto);
				PostWavePhotoBean bean=new PostWavePhotoBean();
				bean.setPhoto(new PhotoSelectBean());
                String loacalPath=camraPhoto.getAbsolutePath();
				bean.getPhoto().setUri(loacalPath);
                photoBeans.add(bean);
                // Cleared so that a later picker result is not taken for this shot.
                camraPhoto = null;
            } else if(data!=null&&data.getSerializableExtra("list")!=null){
				PhotoSelectList picList = (PhotoSelectList) data.getSerializableExtra("list");
				for(PhotoSelectBean bean:picList.getList()) {
					if(bean.isSelected()) {
						// This local variable shadows the field, so the pending camera file is
						// untouched. Each picked photo gets its own temporary copy, as in
						// initAdapter.
						File camraPhoto = AppConfig.generateTmFile("img_", ".jpg");
						if(camraPhoto!=null) {
		                    String filePath = bean.getUri();
		                    filePath = filePath.substring(7, filePath.length());
		                    if (TextUtils.isEmpty(filePath)) {
		                        Toast.makeText(getActivity(), "抱歉，获取图片错误", Toast.LENGTH_LONG).show();
		                        continue;
		                    }
		                    FileUtils.decodeSaveAndAdjustOrientation(getActivity(), new File(filePath), camraPhoto);
		                    bean.setUri(camraPhoto.getAbsolutePath());
							PostWavePhotoBean postWavePhotoBean=new PostWavePhotoBean();
							postWavePhotoBean.setPhoto(bean);
		                    photoBeans.add(postWavePhotoBean);
						}else {
							return;
						}
					}
				}
            }
			picCounts=photoBeans.size();
			pictureCountView.setText(String.valueOf(MAX_PIC_COUNT-picCounts));
			adapter=new PostWavePickPhotoAdapter(photoBeans, getActivity(),PostWavePickPhotoAdapter.MODE_NORAML,this);
			selectGridView.setAdapter(adapter);
        }else {
            // On a cancelled or failed result, the pending camera file is forgotten.
            camraPhoto = null;
        }
    }

    /**
     * Keeps wordCounts and the remaining-count label in step with the text, and cuts the input
     * back to MAX_WORDS_COUNT.
     */
    public void registerReleaseEditTextListener() {
		postWaveContentEditale.addTextChangedListener(new TextWatcher() {

			int selectionEnd;
			CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Keeps the latest text for the length check in afterTextChanged.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				wordCounts = s.length();
				int number = MAX_WORDS_COUNT - wordCounts;

				wordsCountView.setText(String.valueOf(number));
				// Suppose 150 characters are pasted. The label first shows -10 and the text from
				// index 140 onward is deleted. setText then runs this watcher again on the cut
				// text, which sets the label to 0 and skips this branch.
				if (temp.length() > MAX_WORDS_COUNT) {
					showShortToast("输入字数不得超过"
							+ MAX_WORDS_COUNT);
					selectionEnd = postWaveContentEditale.getSelectionEnd();
					// If the cursor was at the end, it moves to the limit. Otherwise it keeps its
					// old offset, capped at the limit.
					if(selectionEnd==s.length()) {
						s.delete(MAX_WORDS_COUNT,selectionEnd);
						selectionEnd=MAX_WORDS_COUNT;
					}else {
						s.delete(MAX_WORDS_COUNT,s.length());
						selectionEnd=Math.min(selectionEnd, s.length());
					}
					// Writing the cut text back moves the cursor, so the saved offset is restored
					// afterwards.
					postWaveContentEditale.setText(s);
					postWaveContentEditale
							.setSelection(selectionEnd);
				}

			}
		});
	}
    
    /**
     * JSON body of an upload reply. Only the first key is used, and it becomes the picture URL.
     */
    static class UploadFileResponse implements Serializable {

		private static final long serialVersionUID = -5056071349800648928L;
		@JsonProperty("keys")
		List<String> keys = null;

		public List<String> getKeys() {
			return keys;
		}

		public void setKeys(List<String> keys) {
			this.keys = keys;
		}
    }
	/**
	 * Frees one photo slot and updates the remaining label. It does not rebuild the grid.
	 */
	public void onDeletePicture() {
		picCounts--;
		pictureCountView.setText(String.valueOf(MAX_PIC_COUNT-picCounts));
	}
    /**
     * Completes a send. The loading dialog is shown on start, the wave is stored on success, a
     * toast is shown on failure, and the dialog is dismissed on finish.
     */
    public class SendWaveHandler extends AsyncHttpResponseHandler{

    	@Override
    	public void onStart() {
    		super.onStart();
            if ((loadingDialog == null)
    				|| (loadingDialog != null && !loadingDialog.isShowing())) {		
    			loadingDialog =  DialogManager.getLoadingDialog(getActivity(),
    					"正在提交...");
    			loadingDialog.show();
    		}
    	}
    	
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                // The reply is a protobuf Payload whose extension data holds a PBRespSendWave. If
                // any level is missing, the screen stays open and no message is shown.
                Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBody);
                if (payload != null && payload.getExtentionData() != null) {
                	 LogUtil.v("TW", "SendWaveHandler:success   "+payload.toString());
                    Circle.PBRespSendWave res = ProtobufUtils.parseResponseToSubObj(payload.getExtentionData(), Circle.PBRespSendWave.class);
                    if (res != null) {
                        List<Circle.PBWave> waves = new ArrayList<Circle.PBWave>();
                        waves.add(res.getWave());
                        List<Uri> notifyUris = new ArrayList<Uri>();
                        notifyUris.add(CircleUris.URI_WAVE);
                        notifyUris.add(CircleUris.URI_WAVE_USERINFO);
                        // Stores the new wave locally and notifies both URIs so their observers
                        // learn of the change, then closes the composer.
                        CircleWaveTable.insertOrUpdateWavesAndNotify(waves, notifyUris);
                        getActivity().finish();
                    } 
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failure with an error object is also logged. The toast appears in every case.
            if (error != null) {
                LogUtil.i("Alan CircleReleaseDynamicFragment", error.getMessage());
            }
            Toast.makeText(getActivity(), "动态发布失败", Toast.LENGTH_SHORT).show();
        }

    	@Override
    	public void onFinish() {
    		super.onFinish();
            if (loadingDialog != null && loadingDialog.isShowing()) {
    			loadingDialog.dismiss();
    		}
    	}
    }

    
    /**
     * Handles the upload of one photo. The no-argument constructor leaves photo null.
     */
    public class UploadImageResponseHandler extends AsyncHttpResponseHandler{

    	@Override
    	public void onStart() {
    		super.onStart();
            if ((loadingDialog == null)
    				|| (loadingDialog != null && !loadingDialog.isShowing())) {		
    			loadingDialog =  DialogManager.getLoadingDialog(getActivity(),
    					"正在提交...");
    			loadingDialog.show();
    		}
    	}
    	public UploadImageResponseHandler (PhotoSelectBean photo){
    		this.photo=photo;
    	}
    	public UploadImageResponseHandler (){
    		
    	}
    	
    	/**
    	 * The photo this upload belongs to. It is the key marked true in fileUploadMap on success.
    	 */
    	private PhotoSelectBean photo;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                LogUtil.v("TW", "UploadImageResponseHandler:success   "+new String(responseBody));

                UploadFileResponse fileResponse=JsonUtil.toObject((new String(responseBody)), UploadFileResponse.class);
                if (fileResponse!=null&&fileResponse.getKeys()!=null) {
                    LogUtil.v("TW", "fileResponse   "+String.valueOf(fileResponse.getKeys().size())+fileResponse.getKeys().get(0));
                    // The first returned key becomes the photo's thumbnailPath, which is later
                    // sent as the picture URL.
                    photo.setThumbnailPath(fileResponse.getKeys().get(0));
    				fileUploadMap.put(photo, true);
                    // Scans every entry, so only the handler that completes the last outstanding
                    // upload sends the wave. With three photos, only the third success sends.
                    boolean isAllUploaded=true;
                    for(PhotoSelectBean photo:fileUploadMap.keySet()) {
                    	if(fileUploadMap.get(photo)==false) {
                    		isAllUploaded=false;
                    		break;
                    	}
                    }
                    if(isAllUploaded) {
                        List<Circle.PBCircleBody.Item.Picture> pictureList=new ArrayList<Circle.PBCircleBody.Item.Picture>();
                        // Picture order follows the grid, not the order in which the uploads
                        // finished.
                        for (PhotoSelectBean photo : adapter.getPhotoList()) {
                        	if(fileUploadMap.get(photo)) {
            					BitmapFactory.Options options = new BitmapFactory.Options();
            					// inJustDecodeBounds reads only the dimensions of the local file,
            					// without decoding any pixels.
            					options.inJustDecodeBounds = true;
            					BitmapFactory.decodeFile(photo.getUri(),options);
            					int width = options.outWidth;
            					int height = options.outHeight;
            					Circle.PBCircleBody.Item.Picture.Builder pic=Circle.PBCircleBody.Item.Picture.
            							newBuilder().
            							setUrl(photo.getThumbnailPath()).
            							setHeight(height).
            							setWidth(width);
        						pictureList.add(pic.build());
                        	}
                        }
                        if(actionType.equals("1")) {
                        	CircleHttpClinet.sendWave(postWaveContentEditale.getText().toString().trim(), pictureList, new SendWaveHandler());
                        }else if(actionType.equals("3")) {
                        	CircleHttpClinet.sendWaveCommodity(postWaveContentEditale.getText().toString().trim(), pictureList, new SendWaveHandler());
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // The entry stays false, so this round never sends. Pressing post again restarts all
            // uploads.
            Toast.makeText(getActivity(), "图片上传失败", Toast.LENGTH_SHORT).show();
        }

    	@Override
    	public void onFinish() {
    		super.onFinish();
            // The dialog is shared, so this may close it while other uploads of the same post are
            // still running.
            if (loadingDialog != null && loadingDialog.isShowing()) {
    			loadingDialog.dismiss();
    		}
    	}
    }
}
