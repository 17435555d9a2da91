/*
 * Lets the user rate an order's goods and submit the rating, with optional photos, to the server.
 * The comment text, a 1 to 3 overall choice and four star bars fill fields in the activity. The
 * confirm button runs initUIData, which validates the input and opens a progress dialog. With
 * photos, upDateFile uploads them one at a time, and each success goes through mHandler to start
 * the next upload. After the last upload, or straight away with no photos, SubmitData posts
 * everything as JSON. The GridView adapter shows the selected paths plus an add tile, and
 * onActivityResult merges the picker and browser results into selectImages.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ImageUtil;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.imageBrowser.ImageBrowserActivity;
import com.evlavex.android.zhanpianyi.widget.selectpicture.SelectPictureActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;

/**
 * 评价界面
 */
public class AssessmentShopingActivity extends BaseBackActivity {
	/**
	 * Message code that upDateFile posts to mHandler after each upload that returns a fileToken;
	 * the token travels in msg.obj.
	 */
	private static final int UP_PICTURE_SUCCESS = 911;
	private static final int GET_TYPE_SUCCESS = 999;
	// 左上角标题
	private TextView titleView;
	//评论编辑框
	private EditText commentEdit;
	//总体评价
	private RadioGroup allAssesmentRad;
	//总体评价 值
	private int allAssessmentNum = 3;
	private RatingBar ServiceRat;
	private RatingBar productRat;
	private RatingBar deliverySpeedRat;
	private RatingBar consistentLevelRat;
	
	/**
	 * Each count is only kept when its matching IsChange flag is true; otherwise initUIData
	 * overwrites it with 5 before sending.
	 */
	private int consistentLevelStarNum,deliverySpeedStarNum,storeServiceStarNum,productStarNum;
	private boolean consistentLevelIsChange = false,deliverySpeedIsChange = false,storeServiceIsChange = false,productIsChange = false;
	private Button confirmBtn;
	private AssessmentShopingActivity assessmentShopingActivity;
	private GridView displayImg;// 显示图片
	/**
	 * Cap on grid cells: once selectImages holds this many paths, the adapter drops the add tile.
	 */
	private int totalImg = 8;// 图片的总数量
	private ImgAdapter mImgAdapter;
	/**
	 * Local file paths in upload order; the picker result appends to it and the image browser
	 * result replaces it.
	 */
	private ArrayList<String> selectImages = new ArrayList<String>();// 用来存储包含所有图片路径的文件名
	private ArrayList<String> selectImagesTemp = new ArrayList<String>();
	/**
	 * 当前上传的图片序号，初始设置为0
	 */
	private int CurrentIndex = 0;
	/**
	 * Latest fileToken returned by the upload endpoint; it is passed to the next upload and
	 * finally sent as commentIcon.
	 */
	private String picStoken = "";
	public BitmapUtils bitmapUtils;
	/**
	 * Tells SubmitData whether to include commentIcon; set by initUIData depending on whether
	 * images were selected.
	 */
	private boolean updataPicture = false;
	private String orderNo,goodsNo;
	/**
	 * Created only while null, so one dialog is reused across attempts; upload and submit
	 * callbacks dismiss it.
	 */
	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoping_assess);
		// onDestroy clears this reference, and the network callbacks check it so they do nothing
		// once the screen is gone.
		assessmentShopingActivity = this;
		initUI();
		initGdView();
	}

	private void initUI() {
		bitmapUtils = new BitmapUtils(this);
		titleView = (TextView) findView(R.id.title_text);
		findView(R.id.left_title_img).setOnClickListener(this);
		titleView.setText("评价");
		
		commentEdit = (EditText) findView(R.id.commentEdit);
		allAssesmentRad = (RadioGroup) findView(R.id.all_assesment_rad);
		ServiceRat = (RatingBar) findView(R.id.service_rat);
		productRat = (RatingBar) findView(R.id.product_rat);
		deliverySpeedRat = (RatingBar) findView(R.id.deliverySpeed_rat);
		consistentLevelRat = (RatingBar) findView(R.id.consistentLevel_rat);
		// orderNo and goodsNo are read only here and go straight into the comment request body.
		if(getIntent()==null){
			finish();
		}else{
			orderNo = getIntent().getStringExtra("orderNo");
			goodsNo = getIntent().getStringExtra("goodsNo");
		}
		
		confirmBtn = (Button) findView(R.id.confirm_btn);
		confirmBtn.setOnClickListener(this);
		
		allAssesmentRad//总体评价
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any other checked id leaves allAssessmentNum at its previous value.
						if (checkedId == R.id.rad_1) {
							allAssessmentNum = 1;
						}
						if (checkedId == R.id.rad_2) {
							allAssessmentNum = 2;
						}
						if (checkedId == R.id.rad_3) {
							allAssessmentNum = 3;
						}
					}
				});
		
		consistentLevelRat.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {//描述相符
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// The float rating is truncated, so a half star such as 0.5 becomes 0; a 0 is
				// pushed back to 1 on the bar and in the field, keeping 1 to 5 as the range sent.
				consistentLevelStarNum = (int)rating;
				consistentLevelIsChange = true;
				if(consistentLevelStarNum ==0){
					consistentLevelRat.setRating(1);
					consistentLevelStarNum = 1;
				}
				MyLog.v("show--->", "现在的等级为 rating="+rating +" ,描述相符--->"+deliverySpeedStarNum);
			}
		});
		deliverySpeedRat.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {//发货速度
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Same truncate and raise-to-1 rule as the other bars, and the flag stops
				// initUIData from replacing the value with 5.
				deliverySpeedStarNum = (int)rating;
				deliverySpeedIsChange = true;
				if(deliverySpeedStarNum ==0){
					deliverySpeedRat.setRating(1);
					deliverySpeedStarNum = 1;
				}
				MyLog.v("show--->", "现在的等级为 rating="+rating +" ,发货速度--->"+deliverySpeedStarNum);
			}
		});
		
		ServiceRat.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {//服务
					
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Store service rating: truncated to an int and kept at a minimum of 1.
				storeServiceStarNum = (int)rating;
				storeServiceIsChange = true;
				if(storeServiceStarNum ==0){
					ServiceRat.setRating(1);
					storeServiceStarNum = 1;
				}
				MyLog.v("show--->", "现在的等级为 rating="+rating +" ,服务----->"+storeServiceStarNum);
			}
		});
		
		productRat.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {//产品
					
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Product rating: truncated and kept at a minimum of 1, like the other three bars.
				productStarNum = (int)rating;
				productIsChange = true;
				if(productStarNum ==0){
					productRat.setRating(1);
					productStarNum = 1;
				}
				MyLog.v("show--->", "现在的等级为 rating="+rating +" ,产品---->"+productStarNum);
			}
		});
		
		// The filter sees each inserted chunk as a whole. If any character matches, it returns ""
		// and rejects the entire chunk, so a paste of plain text with one matching character
		// inserts nothing. Returning null keeps the input as typed.
		commentEdit.setFilters(new InputFilter[] { //表情过滤
				new InputFilter() {
					Pattern emoji = Pattern
							.compile(
									"[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
									Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						Matcher emojiMatcher = emoji.matcher(source);
						if (emojiMatcher.find()) {
							CustomToast.show(assessmentShopingActivity, R.drawable.toast_worning, "不支持表情输入！");
							return "";
						}
						return null;
					}
				} });
		
		commentEdit.addTextChangedListener(new TextWatcher() {
			private boolean isEdit = true;
			private CharSequence temp;// 监听前的文本
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = commentEdit.getSelectionStart();
				selectionEnd = commentEdit.getSelectionEnd();
				// 评论最多100个字符
				if (temp.length() > 100) {
					int tempSelection = selectionStart - (temp.length() - 100);
					s.delete(tempSelection, selectionEnd);
					// setText fires this watcher again, but the text is then exactly 100
					// characters, so no second cut happens.
					commentEdit.setText(s);
					commentEdit.setSelection(tempSelection);
				}
			}
		});
	}
	
	private void initUIData() {
		// The checks run in a fixed order: empty text, then default stars, then network, then the
		// dialog. This way no dialog is shown when validation or connectivity fails.
		if(commentEdit.getText().toString()==null||
				commentEdit.getText().toString().equals("")){
			CustomToast.show(assessmentShopingActivity, R.drawable.toast_worning, "评论不能为空！");
			return;
		}
		// A bar the user never moved counts as a full 5 stars.
		if(!consistentLevelIsChange){//描述相符
			consistentLevelStarNum = 5;
		}
		if(!productIsChange) {//产品
			productStarNum = 5;
		}
		if(!storeServiceIsChange){//服务
			storeServiceStarNum = 5;
		}
		if(!deliverySpeedIsChange){//发货速度
			deliverySpeedStarNum = 5;
		}
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
			return;
		}
		if(progress==null){
			progress = ProgressDialog.show(AssessmentShopingActivity.this, null, getString(R.string.waiting));
			progress.setCancelable(true);
			progress.show();
		}
		// Only the first upload starts here. The rest are chained from the upload callback through
		// mHandler, and SubmitData runs after the last one, so picStoken and CurrentIndex are
		// reset first for a clean chain.
		if(selectImages.size()>0){//有图片
			CurrentIndex = 0;
			picStoken = "";
			upDateFile("", selectImages.get(CurrentIndex));
			// Set right after the asynchronous upload is queued; SubmitData reads it only once the
			// callback chain finishes.
			updataPicture = true;
		}else{//无图片
			
			SubmitData();//提交数据
			updataPicture = false;
		}
		
	}
	
	private void SubmitData() {
		// The token goes in a header, while memberId, the order and goods numbers and all ratings
		// go into one JSON body.
		String token = CommonSettingProvider.MainSet.getToken(this);
		String memberId = CommonSettingProvider.MainSet.getMemberId(this);
		final RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("token",token);
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("orderNo", orderNo);
		jsonObject.addProperty("goodsNo", goodsNo);
		jsonObject.addProperty("memberId", memberId);
		jsonObject.addProperty("comprehensive", allAssessmentNum);
		jsonObject.addProperty("consistentLevel", consistentLevelStarNum);
		// Repeats the empty check because the comment can change while images are still uploading;
		// on failure it also closes the dialog.
		if(commentEdit.getText().toString()==null||
				commentEdit.getText().toString().equals("")){
			CustomToast.show(this, R.drawable.toast_right, "评论不能为空！");
			if(progress!=null){
				progress.dismiss();
			}
			return;
		}else{
			jsonObject.addProperty("commentContent", commentEdit.getText().toString());
		}
		// commentIcon carries only the last token in picStoken, which comes from the final upload
		// in the chain.
		if(updataPicture)
		{
			jsonObject.addProperty("commentIcon", picStoken);
		}
		jsonObject.addProperty("deliveryService", deliverySpeedStarNum);
		jsonObject.addProperty("wellService", storeServiceStarNum);
		jsonObject.addProperty("productService", productStarNum);
		
		try {
			// If the charset is rejected, only the stack trace is printed and the request is still
			// sent.
			params.setBodyEntity(new StringEntity(jsonObject.toString(),
					MyConfig.CHARSET_UTF8));
			MyLog.v(TAG, "jsonObject = " + jsonObject.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = "http://203.0.113.1:80/mobile/api/v1/mcomment/commentGoods";
		MyLog.v(TAG, "url = " + url);
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						progress.dismiss();
						if(null == assessmentShopingActivity){
							return;
						}
						// The status may be parsed as a String or as a Double, so it is normalised
						// to text: 1.0 becomes "1", which means success.
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
								.jsonToMap(responseInfo.result);
						if (null != resultMap) {
							String status;
							if(resultMap.get("status") instanceof String){
								status = (String)resultMap.get("status");
							}else{
								status = String.valueOf(((Double)resultMap.get("status")).intValue());
							}
							MyLog.v(TAG, "status = " + status);
							if (status.equals("1")) {
								CustomToast.show(assessmentShopingActivity, R.drawable.toast_right, "你的评价已提交成功！");
								jumpBack1Second();
							} else {
								// On a non-success status, the server's message field is shown as
								// the toast text.
								String errorInfo = (String)resultMap.get("message");
								CustomToast.show(assessmentShopingActivity, R.drawable.toast_right,errorInfo );
							}
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.v(TAG , "onFailure() : msg = " + msg);
						if (null == assessmentShopingActivity) {
							return;
						}
						if(null != progress){
							progress.dismiss();
						}
						CustomToast.show(assessmentShopingActivity, R.drawable.toast_right, msg);
					}
				});

	}
	
	
	
	@Override
	public void onClick(View v) {
		// The base class handles the click first; then the back arrow closes the screen and
		// confirm starts validation.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.confirm_btn:
			initUIData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the self reference before the base teardown so that pending HTTP callbacks see
		// null and return early.
		assessmentShopingActivity = null;
		super.onDestroy();
	}
	
	
	/**
	 * 初始化
	 */
	private void initGdView(){
		// The adapter reads selectImages directly, so notifyDataSetChanged must be called after
		// every change to that list.
		displayImg=(GridView) findViewById(R.id.select_display_img);
		mImgAdapter=new ImgAdapter();
		displayImg.setAdapter(mImgAdapter);
	}
	
	
	class ImgAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Shows one extra cell for the add tile until the cap is reached. For example, 2 paths
			// give 3 cells with the add tile at position 2, while 8 paths give 8 cells.
			int count=0;
			if (selectImages.size()==totalImg) {
				count=selectImages.size();
			}else{
				count=selectImages.size()+1;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return selectImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder mViewHolder;
			// Reuses recycled cells through the ViewHolder tag, so listeners and images are
			// reassigned on every call.
			if (convertView==null) {
				convertView=View.inflate(AssessmentShopingActivity.this, R.layout.adapter_selectimg_item, null);
				mViewHolder=new ViewHolder();
				mViewHolder.iv=(ImageView) convertView.findViewById(R.id.publish_select_img);
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder=(ViewHolder) convertView.getTag();
			}
			// With the grid full, every cell is an image that opens the browser at its position,
			// and deletion is allowed.
			if (selectImages.size()==totalImg) {
				bitmapUtils.display(mViewHolder.iv,selectImages.get(position));
				mViewHolder.iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//查看大图
						Intent intent = new Intent(assessmentShopingActivity,
								ImageBrowserActivity.class);
						intent.putExtra("images",
								selectImages);
						intent.putExtra("position",
								position);
						intent.putExtra("isdel", true);
						startActivityForResult(intent,
								1110);
					}
				});
			}else{
				// The last position, equal to the list size, is the add tile.
				if (position==selectImages.size()) {
					mViewHolder.iv.setImageResource(R.drawable.ic_add_square);
					mViewHolder.iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//选择图片                               上限3张
							Intent intent = new Intent(AssessmentShopingActivity.this, SelectPictureActivity.class);
							// Asks the picker for at most 3 minus the current count; with 1 image
							// selected, that is 2 more.
							intent.putExtra("intent_max_num", 3 -selectImages.size());
							startActivityForResult(intent,
									291);
						}
					});
				}else{
					bitmapUtils.display(mViewHolder.iv,selectImages.get(position));
					mViewHolder.iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//查看大图
							Intent intent = new Intent(AssessmentShopingActivity.this,
									ImageBrowserActivity.class);
							intent.putExtra("images",
									selectImages);
							intent.putExtra("position",
									position);
							intent.putExtra("isdel", true);
							startActivityForResult(intent,
									1110);
						}
					});
				}
			}
			return convertView;
		}
	}

	/**
	 * 显示图片的持有类
	 *
	 */
	class ViewHolder{
		ImageView iv;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picker result: new paths are appended after the existing ones, and the temporary list is
		// then emptied.
		if (requestCode==291&&resultCode==RESULT_OK) {
			selectImagesTemp = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
			for(String selectImage : selectImagesTemp){
				selectImages.add(selectImage);
			}
			selectImagesTemp.clear();
			mImgAdapter.notifyDataSetChanged();
		}else if (requestCode==1110&&resultCode==RESULT_OK) {
			// Browser result: the whole list is replaced, because images may have been deleted
			// there.
			selectImages=(ArrayList<String>) data.getSerializableExtra("M_LIST");
			mImgAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * 上传单个图片
	 * 
	 * @param fileToken
	 * @param filePath
	 */
	private void upDateFile(String fileToken, String filePath) {
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
			return;
		}
		RequestParams params = new RequestParams();
		params.addHeader("token",
				CommonSettingProvider.MainSet.getToken(this));
		try {
			// The image is shrunk and re-encoded to bytes in memory; the stream's available()
			// count serves as the part length.
			InputStream is = ImageUtil.BytesToInStream(ImageUtil.Bitmap2Bytes(ImageUtil.getSmallBitmap(filePath)));
			long length = is.available();
			params.addBodyParameter("file", is, length,
					"picture.jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The first call sends an empty token; later calls pass the token returned by the previous
		// upload.
		params.addBodyParameter("fileToken", fileToken);

		String url = "http://203.0.113.1:80/mobile/api/v1/common/file/upload";
		MyLog.v(TAG, "url = " + url);
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						MyLog.v(TAG, "onStart()");
						if (null == assessmentShopingActivity) {
							return;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.v(TAG , "onFailure() : msg = " + msg);
						if (null == assessmentShopingActivity) {
							return;
						}
						if(null != progress){
							progress.dismiss();
						}
						// Resetting here lets the next confirm start the chain from the first
						// image again.
						CurrentIndex = 0;
						picStoken = "";

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						if (null == assessmentShopingActivity) {
							return;
						}
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
								.jsonToMap(responseInfo.result);
						if (null != resultMap) {
							String error;
							if(resultMap.get("status") instanceof String){
								error = (String)resultMap.get("status");
							}else{
								error = String.valueOf(((Double)resultMap.get("status")).intValue());
							}
							MyLog.v(TAG, "error = " + error);
							if (error.equals("1")) {
								@SuppressWarnings("unchecked")
								Map<String, String> properties = (Map<String, String>) resultMap
										.get("properties");
								// A successful reply holds the new token under
								// properties.fileToken; an empty or missing token ends the chain
								// without submitting.
								String fileToken = properties
										.get("fileToken");
								if (fileToken != null && !fileToken.equals("")) {
									// The index is incremented before posting so that the
									// handler's size comparison counts this image as done.
									CurrentIndex++;
									// 上传成功，通知继续上传下一张或提交评价
									mHandler.obtainMessage(UP_PICTURE_SUCCESS,
											fileToken).sendToTarget();
									MyLog.v(TAG,
											"after CurrentIndex = "
													+ CurrentIndex);

								} else {
									if(null != progress){
										progress.dismiss();
									}
									CurrentIndex = 0;
									picStoken = "";
								}
							} else {
								if(null != progress){
									progress.dismiss();
								}
								CurrentIndex = 0;
								picStoken = "";
								// On a non-success status, the upload reply's error text is taken
								// from resultMsg, unlike the comment reply, which uses message.
								String errorInfo = (String)resultMap.get("resultMsg");
								CustomToast.show(assessmentShopingActivity, R.drawable.toast_worning, errorInfo);
							}
						}
					}
				});

	}
	
	/**
	 * Created on the activity's thread, so uploads continue and SubmitData runs on the UI thread,
	 * in order, one image at a time.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UP_PICTURE_SUCCESS: {
				picStoken = (String) msg.obj;
				// For example, with 3 images, after the third success CurrentIndex is 3, which
				// equals the size, so the comment is submitted. Otherwise the next path is
				// uploaded with the token just received.
				if (selectImages.size() == CurrentIndex) {
					//图片上传完毕，开始上传数据
					SubmitData();
				} else {
					// 继续传
					upDateFile(picStoken, selectImages.get(CurrentIndex));
				}
			}
				break;

			}
		};
	};

}
