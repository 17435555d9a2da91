/*
 * A form screen for publishing a product to the user's store: the seller enters a name, category,
 * description, current and original price, freight, stock, region and street address, tags, and up
 * to nine images. The category list comes from a cached JSON string in settings, or is fetched and
 * then cached. Tapping publish validates the fields in a fixed order and asks for confirmation.
 * The images are then uploaded one at a time, each request carrying the file token returned by the
 * one before, stepped along by mHandler through the shared CurrentIndex and picStoken. After the
 * last upload the product JSON is posted, and the result can be shared to the circle feed before
 * the screen closes.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solmeno.circle.db.CircleWaveTable;
import com.solmeno.circle.http.CircleHttpClinet;
import com.solmeno.circle.provider.CircleUris;
import com.solmeno.circle.utils.ProtobufUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solmeno.frame.util.LogUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.application.MyApplication;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.db.address.AddressQueryImpl;
import com.evlavex.android.zhanpianyi.models.address.City;
import com.evlavex.android.zhanpianyi.models.address.District;
import com.evlavex.android.zhanpianyi.models.address.Province;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.ImageUtil;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.MyButton;
import com.evlavex.android.zhanpianyi.widget.PickerView;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;
import com.evlavex.android.zhanpianyi.widget.selectpicture.ImageBrowserActivity;
import com.evlavex.android.zhanpianyi.widget.selectpicture.SelectPictureActivity;
import com.evlavex.android.zhanpianyi.widget.wheel.OnWheelChangedListener;
import com.evlavex.android.zhanpianyi.widget.wheel.WheelView;
import com.evlavex.android.zhanpianyi.widget.wheel.adapters.ArrayWheelAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import pb.circle.Circle;

import pb_global.Global;

/**
 * The activity is its own click listener for the title back button, the category row, the publish
 * button, the address row and the auto-address button; onClick dispatches on the view id.
 */
@SuppressLint("NewApi")
public class MyStorePublishProductActivity extends BaseBackActivity implements OnClickListener
{
	private static final String TAG = MyStorePublishProductActivity.class.getSimpleName();
	/**
	 * Message code that mHandler uses for a fetched category list; it carries the parsed response
	 * map as msg.obj.
	 */
	private static final int GET_TYPE_SUCCESS = 999;
	
	TextView titleText;
	private EditText goodsNameEt;
	private EditText goodsDescribeEt;
	RelativeLayout category_select_rl;
	TextView categoryText;
	LinearLayout categoryLinear;
	private GridView displayImg;
	private ImgAdapter mImgAdapter;
	private PopupWindow selectCategoryPopWondow_2;
	TextView rightText;
	private Button goodsPushBt;
	TextView submitText;
	TextView btnComplete;
	private EditText goodsCurrentPriceEt;
	private EditText goodsOrgPriceEt;
	private EditText freightExpressEt;
	private EditText goodsnumEt;
	private View mainView;
	/**
	 * Upper limit on picked images; ImgAdapter hides the add tile once selectImages reaches this
	 * size.
	 */
	private int totalImg = 9;
	private ProgressDialog progress;
	/**
	 * Self reference that onDestroy sets to null; the network callbacks check it so they skip UI
	 * work once the screen is gone.
	 */
	private MyStorePublishProductActivity publishproductActivity;
	private LinearLayout editLL;
	private MyButton auto_get_address_img;
	private TextView provinceTv;
	private TextView cityTv;
	private TextView areaTv;
	private EditText detailedEddressEt;
	public BitmapUtils bitmapUtils;
	private LinearLayout addressLL;
	private PopupWindow selectAddressPopWondow;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private TextView ConfirmSelect;
	private List<Province> provinceList;
	private List<City> CurrentCityList;
	private List<District> CurrentDistrictList;
	private City CurrentCity;
	private AddressQueryImpl addressImpl;
	private LinearLayout pushLL;
	private CheckBox checkBox;
	PickerView category_pv;
	
	private String goodsNameString = "";
	private String categoryString = "";
	private String goodsDescribeString = "";
	private String goodsCurrentPriceString = "";
	private String goodsOrgPriceString = "";
	private String freightExpressString = "";
	private String goodsnumString = "";
	/**
	 * Local paths of the chosen images in display order; this list is also the upload order.
	 */
	private ArrayList<String> selectImages = new ArrayList<String>();
	/**
	 * Receives the batch returned by the picture picker before it is appended to selectImages.
	 */
	private ArrayList<String> selectImagesTemp = new ArrayList<String>();
	/**
	 * Index of the next image to upload; it is advanced in the upload success callback and read by
	 * mHandler to decide between uploading again and posting the product.
	 */
	private int CurrentIndex = 0;
	/**
	 * File token from the latest upload reply; it is passed into the next upload and finally sent
	 * as goodsDetailIcon.
	 */
	private String picStoken = "";
	private CustomDialog customDialog;
	/**
	 * Tag texts copied from goodsTagsViewList when publishing, in list order, with empty strings
	 * kept.
	 */
	private String[] goodsTags;
	private EditText goodsTagseEt1;
	private EditText goodsTagseEt2;
	private EditText goodsTagseEt3;
	private EditText goodsTagseEt4;
	private EditText goodsTagseEt5;
	private EditText goodsTagseEt6;
	/**
	 * EditTexts whose trimmed text becomes goodsTags; onClick builds the array from it by index.
	 */
	private List<EditText> goodsTagsViewList = new ArrayList<EditText>();
	/**
	 * Positions chosen on the province, city and district wheels; upGoodsData uses them to pick
	 * the address ids.
	 */
	private int CurrentProvinceIndex = 0;
	private int CurrentCityIndex = 0;
	private int CurrentDistrictIndex = 0;
	/**
	 * Category names in server order; used as the picker data and as keys of dataTypesMap.
	 */
	private List<String> dataTypes = new ArrayList<String>();
	/**
	 * Maps a category name to its typeId text; if two categories share a name, the later one wins.
	 */
	private Map<String, String> dataTypesMap = new HashMap<String,String>();
	/**
	 * The "data" array of the category reply, one map per category with at least typeName and
	 * typeId.
	 */
	private List<Map<String, Object>> GoodTypesList;
	/**
	 * URL of the first uploaded image; it is set only when sharing applies and is sent as the
	 * share picture.
	 */
	private String goodsFirstPic = null;
	/**
	 * Taken from the "action" intent extra; the value "3" forces sharing to the circle feed after
	 * publishing.
	 */
	private String actionType = "1";
	/**
	 * Intent extra read at start; when it is zero or less, a prompt dialog is shown after
	 * publishing instead of closing at once.
	 */
	private int goodsTotalNum = 0;
	/**
	 * Message code for one finished image upload; msg.obj is the returned file token.
	 */
	private static final int UP_PICTURE_SUCCESS = 911;
	
	/**
	 * Created on the main thread with the activity, so both cases run on the UI thread even though
	 * they are posted from network callbacks.
	 */
	private Handler mHandler = new Handler()
	{
		@SuppressLint("NewApi")
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				// Same parsing as in mInit, but the reply is first saved to settings so later
				// visits can skip the request.
				case GET_TYPE_SUCCESS:
					Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
					Gson gson2 = new Gson();
					// The whole map is serialized back to JSON with Gson so that mInit can read it
					// again with JsonUtil.jsonToMap.
					CommonSettingProvider.MainSet.setGoodsTypesJson(publishproductActivity, gson2.toJson(resultMap).toString());
					GoodTypesList = (List<Map<String,Object>>) resultMap.get("data");
					for (Map<String,Object> data : GoodTypesList)
					{
						dataTypes.add(data.get("typeName").toString());
						dataTypesMap.put(data.get("typeName").toString(), data.get("typeId").toString());
					}
					// The category popup can only be built after dataTypes and GoodTypesList are
					// filled, because its initView reads both.
					selectCategoryPopWondow_2 = new selectCategoryPopWondow(publishproductActivity);
					break;
				// One step of the upload chain. With three images: after image 0 CurrentIndex is
				// 1, so image 1 is sent with the new token; after image 1 it is 2, so image 2 is
				// sent; after image 2 it is 3, which equals the size, so the product is posted.
				case UP_PICTURE_SUCCESS:
					picStoken = (String) msg.obj;
					if (selectImages.size() == CurrentIndex)
					{
						upGoodsData();
					}
					else
					{
						// Covers CurrentIndex running past the list size, which also leads to
						// posting.
						if (CurrentIndex < selectImages.size())
						{
							upDateFile(picStoken, selectImages.get(CurrentIndex));
						}
						else
						{
							upGoodsData();
						}
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Order matters: the intent extras are read first, views are bound before mInit builds the
	 * popups that write into them, and mInit creates bitmapUtils before initGdView attaches the
	 * adapter that uses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   // 竖屏显示
		setContentView(R.layout.activity_publish_product);
		publishproductActivity = this;
		// Can be null if the caller gave no "action" extra; the later actionType.equals calls
		// expect a value.
		actionType = getIntent().getStringExtra("action");
		goodsTotalNum = getIntent().getIntExtra("goodsTotalNum", 0);
		findView();
		mInit();
		initGdView();
	}

	/**
	 * 初始化
	 */
	private void mInit()
	{
		// Builds the image loader, loads every province from the local address database, and
		// builds the address popup, which needs provinceList. The category popup is built from the
		// cached JSON if present, and otherwise only after getGoodsTypes succeeds.
		bitmapUtils = new BitmapUtils(this);
		addressImpl = new AddressQueryImpl(publishproductActivity);
		provinceList = addressImpl.queryAllProvince();
		selectAddressPopWondow = new selectAddresssPopWondow(publishproductActivity);
		String jsonData = CommonSettingProvider.MainSet.getGoodsTypesJson(publishproductActivity);
		// If nothing is cached the category popup stays null until the fetch finishes, and onClick
		// skips showing it until then.
		if (!StringUtils.isEmpty(jsonData))
		{
			Map<String, Object> jsonMap = JsonUtil.jsonToMap(jsonData);
			GoodTypesList = (List<Map<String,Object>>) jsonMap.get("data");
			for (Map<String,Object> data : GoodTypesList)
			{
				dataTypes.add(data.get("typeName").toString());
				dataTypesMap.put(data.get("typeName").toString(), data.get("typeId").toString());
			}
			selectCategoryPopWondow_2 = new selectCategoryPopWondow(publishproductActivity);
		}
		else 
		{
			getGoodsTypes();
		}
	}

	/**
	 * Binds the form views and wires the listeners, then installs the input rules. The edit
	 * section and the check box are hidden, but the check box is set to checked first, so the
	 * "product notice" check in onClick always passes.
	 */
	private void findView()
	{
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("发布商品");
		findView(R.id.left_title_img).setOnClickListener(this);
		categoryText = (TextView) findView(R.id.category_text);
		category_select_rl = (RelativeLayout) findView(R.id.category_select_rl);
		goodsPushBt = (Button) findView(R.id.goods_push_bt);
		goodsPushBt.setOnClickListener(this);
		pushLL = (LinearLayout) findView(R.id.goods_push_ll);
		editLL = (LinearLayout) findView(R.id.goods_edit_ll);
		editLL.setVisibility(View.GONE);
		addressLL = (LinearLayout) findView(R.id.address_ll);
		addressLL.setOnClickListener(this);
		mainView = findView(R.id.publish_product_main);
		goodsNameEt = (EditText) findView(R.id.goods_name_et);
		goodsDescribeEt = (EditText) findView(R.id.goods_describe_et);
		goodsCurrentPriceEt = (EditText) findView(R.id.goodsCurrentPrice_et);
		goodsOrgPriceEt = (EditText) findView(R.id.goodsOrgPrice_et);
		freightExpressEt = (EditText) findView(R.id.freight_express_et);
		goodsnumEt = (EditText) findView(R.id.goodsnum_et);
		provinceTv = (TextView) findView(R.id.province_et);
		cityTv = (TextView) findView(R.id.city_et);
		areaTv = (TextView) findView(R.id.area_et);
		detailedEddressEt = (EditText) findView(R.id.detailed_address_et);
		auto_get_address_img = (MyButton) findView(R.id.auto_get_address_img);
		auto_get_address_img.setOnClickListener(this);
		// Only four tag fields are bound and added here, so goodsTags always has four entries.
		goodsTagseEt1 = (EditText) findView(R.id.goodsTags_1);
		goodsTagseEt2 = (EditText) findView(R.id.goodsTags_2);
		goodsTagseEt4 = (EditText) findView(R.id.goodsTags_4);
		goodsTagseEt5 = (EditText) findView(R.id.goodsTags_5);
		
		goodsTagsViewList.add(goodsTagseEt1);
		goodsTagsViewList.add(goodsTagseEt2);
		goodsTagsViewList.add(goodsTagseEt4);
		goodsTagsViewList.add(goodsTagseEt5);
		
		checkBox = (CheckBox) findView(R.id.check_box);
		checkBox.setChecked(true);
		checkBox.setVisibility(View.GONE);
		List<String> data = new ArrayList<String>();
		data.add("鞋/箱包");
		data.add("女装/内衣");
		data.add("男装/运动户外");
		data.add("化妆品/护理");
		data.add("手表数码/电器");
		category_select_rl.setOnClickListener(this);
		//限制价格输入框输入的值
		editTextInputDecimal(goodsCurrentPriceEt, 1, 5);
		// Up to five digits before the dot and one after for both prices; freight allows three
		// before and one after.
		editTextInputDecimal(goodsOrgPriceEt, 1, 5);
		editTextInputDecimal(freightExpressEt, 1, 3);
		
		//限制输入框不能输入表情
		goodsTagseEt1.setFilters(new InputFilter[] {  
			new InputFilter() 
			{  
				// Each filter rejects the whole inserted text when any character matches this
				// pattern: it shows a toast and returns an empty string, while returning null
				// keeps the input as typed.
				Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
				@Override  
				public CharSequence filter(CharSequence source,int start,int end, Spanned dest,int dstart,int dend)
				{    
					Matcher emojiMatcher = emoji.matcher(source);    
					if (emojiMatcher.find())
					{      
						CustomToast.show(MyStorePublishProductActivity.this, R.drawable.toast_worning,"不支持表情输入！");
						return "";    
					}    
					return null;  
				}  
			}
		}); 
		
		goodsTagseEt2.setFilters(new InputFilter[] {  
				new InputFilter() 
				{  
					Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
					@Override  
					public CharSequence filter(CharSequence source,int start,int end, Spanned dest,int dstart,int dend)
					{    
						Matcher emojiMatcher = emoji.matcher(source);    
						if (emojiMatcher.find())
						{      
							CustomToast.show(MyStorePublishProductActivity.this, R.drawable.toast_worning,"不支持表情输入！");
							return "";    
						}    
						return null;  
					}  
				}
			}); 

		goodsTagseEt5.setFilters(new InputFilter[] {  
				new InputFilter() 
				{  
					Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
					@Override  
					public CharSequence filter(CharSequence source,int start,int end, Spanned dest,int dstart,int dend)
					{    
						Matcher emojiMatcher = emoji.matcher(source);    
						if (emojiMatcher.find())
						{      
							CustomToast.show(MyStorePublishProductActivity.this, R.drawable.toast_worning,"不支持表情输入！");
							return "";    
						}    
						return null;  
					}  
				}
			}); 
		
		goodsTagseEt4.setFilters(new InputFilter[] {  
				new InputFilter() 
				{  
					Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
					@Override  
					public CharSequence filter(CharSequence source,int start,int end, Spanned dest,int dstart,int dend)
					{    
						Matcher emojiMatcher = emoji.matcher(source);    
						if (emojiMatcher.find())
						{      
							CustomToast.show(MyStorePublishProductActivity.this, R.drawable.toast_worning,"不支持表情输入！");
							return "";    
						}    
						return null;  
					}  
				}
			}); 
		
		goodsDescribeEt.setFilters(new InputFilter[] {  
				new InputFilter() 
				{  
					Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
					@Override  
					public CharSequence filter(CharSequence source,int start,int end, Spanned dest,int dstart,int dend)
					{    
						Matcher emojiMatcher = emoji.matcher(source);    
						if (emojiMatcher.find())
						{      
							CustomToast.show(MyStorePublishProductActivity.this, R.drawable.toast_worning,"不支持表情输入！");
							return "";    
						}    
						return null;  
					}  
				}
			}); 
	}
	
	/**
	 * EditText输入价格及有效数字判断
	 * @param editText
	 * @param DECIMAL_DIGITS 小数点后有效位数
	 * @param INTEGER_DIGITS 小数点前有效位数
	 */
	private void editTextInputDecimal(EditText editText, final int DECIMAL_DIGITS, final int INTEGER_DIGITS)
	{
		// The rule is kept in afterTextChanged by editing the Editable in place; each delete fires
		// the watcher again, and the next pass checks the shorter text.
		editText.addTextChangedListener(new TextWatcher() 
		{
			public void afterTextChanged(Editable s) {
				// With five integer digits, "123456" has no dot and is cut to "12345"; "123456.7"
				// has its dot at index 6, so the characters from index 5 up to the dot go, giving
				// "12345.7".
				String temp = s.toString();  
				// 如果包含小数点
				if (temp.contains("."))
				{
					// 判断小数点前有效位数
					if (temp.indexOf(".") > INTEGER_DIGITS-1)
					{
						s.delete(INTEGER_DIGITS, temp.indexOf("."));
					}
				}
				else
				{
					if (temp.length() > INTEGER_DIGITS)
					{
						s.delete(INTEGER_DIGITS, temp.length()); 
					}
				}
				temp = s.toString();
				int posDot = temp.indexOf(".");  
                // Stops when there is no dot, or when the dot is the first character, so ".5" is
                // left as it is.
                if (posDot <= 0) return;  
                // 判断小数点后有效位数
                if (temp.length() - posDot - 1 > DECIMAL_DIGITS) {  
                    // Deletes one character just past the allowed decimals. With one decimal,
                    // "12.34" has its dot at 2 and two decimals, so index 4 is removed, giving
                    // "12.3".
                    s.delete(DECIMAL_DIGITS+posDot+1, DECIMAL_DIGITS+posDot+2);  
                }  
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}
	
	/**
	 * Shows a confirm dialog; only the positive button starts the upload chain, at image 0 with an
	 * empty token, and opens a cancelable progress dialog that the later callbacks close.
	 */
	private void upGoods()
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.goods_push);
		builder.setMessage("确定发布商品？");
		// Set the positive button
		builder.setPositiveButton(R.string.ok ,new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// Reset so that a new publish after a failed one starts again from the first
				// image.
				CurrentIndex = 0;
				// onClick has already checked that selectImages is not empty, so index 0 exists.
				upDateFile("", selectImages.get(CurrentIndex));
				if (customDialog.isShowing())
				{
			    	customDialog.dismiss();
				}
				// Stored in progress so that the upload and post callbacks can dismiss it on
				// success or error.
				progress = ProgressDialog.show(MyStorePublishProductActivity.this, null, getString(R.string.waiting));
				progress.setCancelable(true);
			}
		});

		// Set the negative button
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				customDialog.dismiss();
		    }
		});
			
		customDialog = builder.create();
		customDialog.show();
	}
	
	/**
	 * 设置适配器
	 */
	private void initGdView()
	{
		// The grid shows the picked images plus an add tile; see ImgAdapter.
		displayImg = (GridView) findViewById(R.id.select_display_img);
		mImgAdapter = new ImgAdapter();
		displayImg.setAdapter(mImgAdapter);
	}
	
	/**
	 * Uploads one image as a multipart POST with the login token header and fileToken as a form
	 * field. On a "1" status with a non-empty token it advances CurrentIndex and posts
	 * UP_PICTURE_SUCCESS to mHandler, which chooses the next step. On "-1" it builds the
	 * clear-personal-data dialog, on any other status it shows the server message, and on failure
	 * it resets the chain.
	 */
	private void upDateFile(String fileToken, String filePath)
	{
		// With no network only a toast is shown; the progress dialog opened in upGoods stays open.
		if (!XutilsHttpClient.isNetWorkAvaiable(this))
		{
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}
		else
		{
			RequestParams params = new RequestParams();
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
			InputStream is = null;
			try
			{
				// The image is reduced by ImageUtil.getSmallBitmap and sent as bytes named
				// picture.jpg; if reading fails, the request still goes out without the file part.
				byte[] Bytes = ImageUtil.Bitmap2Bytes(ImageUtil.getSmallBitmap(filePath));
				is = ImageUtil.BytesToInStream(Bytes);
				long length = is.available();
				params.addBodyParameter("file", is ,length ,"picture.jpg");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			params.addBodyParameter("fileToken", fileToken);
			String url = "http://203.0.113.1:80/mobile/api/v1/common/file/upload";
		    MyLog.v(TAG, "url = " + url);
		    // The xUtils callbacks run on the main thread, so CurrentIndex and picStoken are only
		    // changed there.
		    XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() 
		    {
		    	@Override
		    	public void onSuccess(ResponseInfo<String> responseInfo)
		    	{
		    		MyLog.v(TAG, responseInfo.result);
		    		if (publishproductActivity != null)
		    		{
		    			Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
		    			if (resultMap != null)
		    			{
		    				String error = null;
		    				// The status can arrive as a string or as a JSON number that was
		    				// parsed to Double; 1.0 becomes "1" through the int cast, so both
		    				// forms compare the same way.
		    				if (resultMap.get("status") instanceof String)
		    				{
		    					error = (String) resultMap.get("status");
		    				}
		    				else
		    				{
		    					error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
		    				}
		    				MyLog.v(TAG, "error = " + error);
		    				if (error.equals("1"))
		    				{
		    					Map<String, Object> resultpropertiesMap = (Map<String, Object>) resultMap.get("properties");
		    					String fileToken = (String) resultpropertiesMap.get("fileToken");
		    					// A success reply without a fileToken does nothing more: the chain
		    					// stops and the progress dialog stays open.
		    					if (fileToken != null && !fileToken.equals(""))
		    					{
		    						if (actionType.equals("3") || CommonSettingProvider.PersonalInfo.getBooleanKey(publishproductActivity, "share_check_sp"))
		    						{
			    						// The first image's URL is kept only when sharing applies,
			    						// because only the share payload uses it.
			    						if (CurrentIndex == 0)
			    						{
			    							goodsFirstPic = resultpropertiesMap.get("fileUrl").toString();
			    						}
		    						}
		    						// Must be incremented before the message is sent, since
		    						// mHandler compares CurrentIndex with the list size.
		    						CurrentIndex++;
		    						mHandler.obtainMessage(UP_PICTURE_SUCCESS, fileToken).sendToTarget();
		    						MyLog.v(TAG, "after CurrentIndex = " + CurrentIndex);
		    					}
		    				}
		    				else if (error.equals("-1"))
		    				{
		    					// A "-1" status means the session must end: the confirm button
		    					// clears local personal data and finishes this screen and the two
		    					// store screens, if they are still open.
		    					final AlertDialogUI builder = new AlertDialogUI(publishproductActivity);
		    				    builder.setMessage(getResources().getString(R.string.cleanPerson));
		    				    builder.setPositiveButton("确定",new android.view.View.OnClickListener()
		    				    {
		    				        public void onClick(View v)
		    				        {
		    				            builder.dismiss();
		    				            ClearPersonalData.clearPersonalData(publishproductActivity);
		    				            publishproductActivity.finish();
		    				            if (MyStoreActivity.mystoreActivity != null)
		    				            {
		    				            	MyStoreActivity.mystoreActivity.finish();
		    				            }
		    				            if (WealthCenterActivity.wealthCenterActivity != null)
		    				            {
		    				            	WealthCenterActivity.wealthCenterActivity.finish();
		    				            }
		    				        }
		    				    });
		    				}
		    				else
		    				{
		    					// Any other status shows the server's resultMsg and ends the
		    					// publish attempt by closing the progress dialog.
		    					String errorInfo = (String) resultMap.get("resultMsg");
		    					CustomToast.show(MyStorePublishProductActivity.this, R.drawable.toast_worning,errorInfo);
		    					progress.dismiss();
		    				}
		    			}
		    		}
		    	}
		    	@Override
		    	public void onStart()
		    	{
		    		MyLog.v(TAG, "onStart()");
		    		if (publishproductActivity == null)
		    		{
		    		}
		    	}
		    	
		    	@Override
		    	public void onFailure(HttpException error, String msg)
		    	{
		    		MyLog.v(TAG, "onFailure() : msg = " + msg);
		    		if (publishproductActivity != null)
		    		{
		    			// Resetting both fields lets a new tap on publish start the chain again
		    			// from the first image with an empty token.
		    			CurrentIndex = 0;
		    			picStoken = "";
		    			progress.dismiss();
		    		}
		    	}
		    });
		}
	}
	
	/**
	 * Posts the product as a JSON body built from the strings copied in onClick, the final
	 * picStoken, the chosen address ids and the tags. On success it shares to the circle feed if
	 * required, or else finishes, with a prompt first when goodsTotalNum is zero or less.
	 */
	private void upGoodsData()
	{
		if (!XutilsHttpClient.isNetWorkAvaiable(publishproductActivity))
		{
			CustomToast.show(publishproductActivity, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}
		else
		{
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
			 
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("storeNo", CommonSettingProvider.MainSet.getValue(publishproductActivity, "storeNo"));
			paramMap.put("memberId", CommonSettingProvider.MainSet.getMemberId(publishproductActivity));
			paramMap.put("goodsName", goodsNameString);
			// The typeId text is parsed as a Double and truncated, so either "3" or "3.0" becomes
			// 3; the lookup needs categoryString to be a name from dataTypesMap.
			paramMap.put("goodsType", new Double(dataTypesMap.get(categoryString)).intValue());
			paramMap.put("goodsOrgPrice", goodsOrgPriceString);
			paramMap.put("goodsCurrentPrice", goodsCurrentPriceString);
			paramMap.put("deliveryFee", freightExpressString);
			paramMap.put("goodsNum", goodsnumString);
			// The last upload's token stands for the whole image set here, since each upload
			// carried the token before it.
			paramMap.put("goodsDetailIcon", picStoken);
			paramMap.put("goodsDesc", goodsDescribeString);
			// The wheel indices select items from the lists loaded by the address popup, so the
			// lists and indices must still match the last wheel choice.
			paramMap.put("provinceId", provinceList.get(CurrentProvinceIndex).getAddressId());
			paramMap.put("cityId", CurrentCityList.get(CurrentCityIndex).getAddressId());
			paramMap.put("districtId", CurrentDistrictList.get(CurrentDistrictIndex).getAddressId());
			paramMap.put("address", detailedEddressEt.getText().toString());
			// Province, city, district and street text joined with no separator, each trimmed.
			paramMap.put("fullAddress", provinceTv.getText().toString().trim()+cityTv.getText().toString().trim()+areaTv.getText().toString().trim()+detailedEddressEt.getText().toString().trim());
			// Gson writes the String array as a JSON array of four strings.
			paramMap.put("goodsTags", goodsTags);
			
			Gson gson = new Gson();
			MyLog.v(TAG, "upGoodsData = " + gson.toJson(paramMap).toString());
			
			try
		    {
		    	// The body is encoded as UTF-8 text with a JSON content type; on an encoding error
		    	// the request is sent without a body.
		    	params.setBodyEntity(new StringEntity(gson.toJson(paramMap).toString(), MyConfig.CHARSET_UTF8));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			String url = "http://203.0.113.1:80/mobile/api/v1/mgoods/addGoods";
		    MyLog.v(TAG, "url = " + url);
		    XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() 
		    {
		    	@SuppressWarnings("static-access")
				@Override
		    	public void onSuccess(ResponseInfo<String> responseInfo)
		    	{
		    		MyLog.v(TAG, responseInfo.result);
		    		if (publishproductActivity != null)
		    		{
		    			// Closed before the status is checked, so every reply path ends the
		    			// waiting dialog.
		    			progress.dismiss();
		    			Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
		    			if (resultMap != null)
		    			{
		    				String error = null;
		    				if (resultMap.get("status") instanceof String)
		    				{
		    					error = (String) resultMap.get("status");
		    				}
		    				else
		    				{
		    					error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
		    				}
		    				MyLog.v(TAG, "error = " + error);
		    				if (error.equals("1"))
		    				{
		    					CustomToast.show(publishproductActivity, R.drawable.toast_right,(String) resultMap.get("resultMsg"));
		    					Map<String,Object> resultpropertiesMap = (Map<String,Object>) resultMap.get("properties");
		    					MyLog.v(TAG, "GOODSno--->" + resultpropertiesMap.get("GoodsNo").toString());
		    					// Sharing happens when the caller passed action "3" or when the
		    					// saved "share_check_sp" flag is true; SendWaveHandler then
		    					// decides whether to finish or prompt.
		    					if (actionType.equals("3") || CommonSettingProvider.PersonalInfo.getBooleanKey(publishproductActivity, "share_check_sp"))
		    						{
		    							Map<String, Object> paramMap = new HashMap<String, Object>();
		    							paramMap.put("goodsDescribe","【"+goodsNameString+"】大家都在抢，还不快来看看！");
		    							paramMap.put("goodsName", goodsNameString);
		    							paramMap.put("goodsNo", resultpropertiesMap.get("GoodsNo").toString());
		    							// goodsFirstPic was saved when the first upload came back
		    							// under the same sharing condition.
		    							paramMap.put("goodsPic", goodsFirstPic);
		    							paramMap.put("goodsType", "share_weishang_goods");
		    							if (resultpropertiesMap.containsKey("GoodsUrl"))
		    							{
		    								paramMap.put("goodsLink", resultpropertiesMap.get("GoodsUrl").toString());
		    							}
		    							Gson gson = new Gson();
		    							// The share request is sent as a JSON string, and its
		    							// reply goes to SendWaveHandler, which finishes this
		    							// screen.
		    							CircleHttpClinet.sendWaveCommodity(gson.toJson(paramMap).toString(), null, new SendWaveHandler());
		    						}
		    					else if (goodsTotalNum <= 0)
		    					{
		    						// Both dialog buttons close the dialog and finish, so the
		    						// prompt only delays leaving the screen.
		    						CustomDialog.Builder builder = new CustomDialog.Builder(MyStorePublishProductActivity.this);
		    						builder.setTitle("");
		    						builder.setMessage(R.string.share_goods_circle);
		    						// Set the positive button
									builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog, int which) 
										{
											customDialog.dismiss();
											finish();
										}
									});
									// Set the negative button
									builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog, int which) 
										{
											customDialog.dismiss();
											finish();
									    }
									});
										
									customDialog = builder.create();
									customDialog.show();
		    	    			}
    							else
    							{
    								// goodsTotalNum is above zero: the screen closes right after
    								// the success toast.
    								finish();
    							}
		    				}
		    				else if (error.equals("-1"))
		    				{
		    					// Same session-clear dialog as in upDateFile.
		    					final AlertDialogUI builder = new AlertDialogUI(publishproductActivity);
		    				    builder.setMessage(getResources().getString(R.string.cleanPerson));
		    				    builder.setPositiveButton("确定",new android.view.View.OnClickListener()
		    				    {
		    				        public void onClick(View v)
		    				        {
		    				            builder.dismiss();
		    				            ClearPersonalData.clearPersonalData(publishproductActivity);
		    				            publishproductActivity.finish();
		    				            if (MyStoreActivity.mystoreActivity != null)
		    				            {
		    				            	MyStoreActivity.mystoreActivity.finish();
		    				            }
		    				            if (WealthCenterActivity.wealthCenterActivity != null)
		    				            {
		    				            	WealthCenterActivity.wealthCenterActivity.finish();
		    				            }
		    				        }
		    				    });
		    				}
		    				else
		    				{
		    					String errorInfo = (String) resultMap.get("resultMsg");
		    					CustomToast.show(publishproductActivity, R.drawable.toast_right, errorInfo);
					        	progress.dismiss();
		    				}
		    			}
		    		}
		    	}
		    	@Override
		    	public void onStart()
		    	{
		    		MyLog.v(TAG, "onStart()");
		    		if (publishproductActivity == null)
		    		{
		    		}
		    	}
		    	
		    	@Override
		    	public void onFailure(HttpException error, String msg)
		    	{
		    		MyLog.v(TAG, "onFailure() : msg = " + msg);
		    		if (publishproductActivity != null)
		    		{
		    			CurrentIndex = 0;
		    			picStoken = "";
		    			progress.dismiss();
		    		}
		    	}
		    });
		}
	}

	/**
	 * Fetches every goods category with a GET request. onStart opens the progress dialog that
	 * onSuccess and onFailure close. A "1" status hands the whole reply map to mHandler, which
	 * caches it and builds the category popup.
	 */
	private void getGoodsTypes()
	{
		if (!XutilsHttpClient.isNetWorkAvaiable(publishproductActivity))
		{
			CustomToast.show(publishproductActivity, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}
		else
		{
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
			String url = "http://203.0.113.1:80/mobile/api/v1/common/gtype/all";
		    MyLog.v(TAG, "url = " + url);
		    // onSuccess dismisses the dialog before anything else, relying on onStart having
		    // created it for this request.
		    XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() 
		    {
		    	@Override
		    	public void onSuccess(ResponseInfo<String> responseInfo)
		    	{
		    		progress.dismiss();
		    		MyLog.v(TAG, responseInfo.result);
		    		if (publishproductActivity != null)
		    		{
		    			Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
		    			if (resultMap != null)
		    			{
		    				String error = null;
		    				if (resultMap.get("status") instanceof String)
		    				{
		    					error = (String) resultMap.get("status");
		    				}
		    				else
		    				{
		    					error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
		    				}
		    				MyLog.v(TAG, "error = " + error);
		    				if (error.equals("1"))
		    				{
		    					// Parsing is left to mHandler so that the cache write and the
		    					// popup build run in one place.
		    					mHandler.obtainMessage(GET_TYPE_SUCCESS, resultMap).sendToTarget();
		    				}
		    				else if (error.equals("-1"))
		    				{
		    					final AlertDialogUI builder = new AlertDialogUI(publishproductActivity);
		    				    builder.setMessage(getResources().getString(R.string.cleanPerson));
		    				    builder.setPositiveButton("确定",new android.view.View.OnClickListener()
		    				    {
		    				        public void onClick(View v)
		    				        {
		    				            builder.dismiss();
		    				            ClearPersonalData.clearPersonalData(publishproductActivity);
		    				            publishproductActivity.finish();
		    				            if (MyStoreActivity.mystoreActivity != null)
		    				            {
		    				            	MyStoreActivity.mystoreActivity.finish();
		    				            }
		    				            if (WealthCenterActivity.wealthCenterActivity != null)
		    				            {
		    				            	WealthCenterActivity.wealthCenterActivity.finish();
		    				            }
		    				        }
		    				    });
		    				}
		    				else
		    				{
		    					String errorInfo = (String) resultMap.get("resultMsg");
		    					CustomToast.show(publishproductActivity, R.drawable.toast_right, errorInfo + "error");
		    				}
		    			}
		    		}
		    	}
		    	@Override
		    	public void onStart()
		    	{
		    		MyLog.v(TAG, "onStart()");
		    		if (publishproductActivity != null)
		    		{
		    			// Assigned to the shared progress field, which replaces any earlier dialog
		    			// reference.
		    			progress = ProgressDialog.show(MyStorePublishProductActivity.this, null, getString(R.string.waiting));
		    		}
		    	}
		    	   
		    	@Override
		    	public void onFailure(HttpException error, String msg)
		    	{
		    		MyLog.v(TAG, "onFailure() : msg = " + msg);
		    		if (publishproductActivity != null)
		    		{
		    			progress.dismiss();
		    		}
		    	}
		    });
		}
	}
	
	/**
	 * Request 291 comes from the picture picker, and its result is appended to the current images.
	 * Request 1110 comes from the image browser, and its list replaces selectImages whole, which
	 * is how deletions made there take effect.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 291 && resultCode == RESULT_OK)
		{
			// The batch is copied into selectImages and then cleared, so it never holds images
			// between picks.
			selectImagesTemp = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
			for (String string : selectImagesTemp)
			{
				selectImages.add(string);
			}
			selectImagesTemp.clear();
			mImgAdapter.notifyDataSetChanged();
		}
		else if (requestCode == 1110 && resultCode == RESULT_OK)
		{
			// Keeps the browser's list as the new data; the adapter reads selectImages on every
			// call, so notifying is enough.
			selectImages = (ArrayList<String>) data.getSerializableExtra("M_LIST");
			mImgAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Nulling this makes the pending network callbacks skip their UI work; the image memory
		// cache is freed too.
		publishproductActivity = null;
		bitmapUtils.clearMemoryCache();
		super.onDestroy();
	}
	
	@SuppressWarnings("static-access")
	@Override
	public void onClick(View v)
	{
		// Category and address rows open bottom popups over mainView; the category row first hides
		// the soft keyboard so that the popup is not covered.
		switch (v.getId())
		{
			case R.id.left_title_img:
				finish();
				break;
			case R.id.category_select_rl:
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				View focusView = MyStorePublishProductActivity.this.getCurrentFocus();
				if (focusView != null)
					imm.hideSoftInputFromWindow(focusView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				// Still null while the category list is loading, so the tap does nothing until
				// then.
				if (selectCategoryPopWondow_2 != null)
					selectCategoryPopWondow_2.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.goods_push_bt:
				// Checks run in a fixed order and stop at the first failure with a toast: name,
				// category, at least one image, description, current price, original price,
				// freight, stock, province, street address, notice box, then current price not
				// above original price. A lone "." is rejected for the two prices because the
				// number parse at the end would fail on it.
				if (StringUtils.isEmpty(goodsNameEt.getText().toString().trim()))
				{
					CustomToast.show(this, R.drawable.toast_right,"未输入商品名称");
				}
				else if (StringUtils.isEmpty(categoryText.getText().toString().trim()))
				{
					CustomToast.show(this, R.drawable.toast_right,"未选择商品分类");
				}
				else if (selectImages.size() == 0)
				{
					CustomToast.show(this, R.drawable.toast_right,"未选择商品图图片");
				}
				else if (StringUtils.isEmpty(goodsDescribeEt.getText().toString().trim()))
				{
					CustomToast.show(this, R.drawable.toast_right,"请输入商品描述");
				}
				else if (StringUtils.isEmpty(goodsCurrentPriceEt.getText().toString().trim()) || goodsCurrentPriceEt.getText().toString().trim().equals("."))
				{
					CustomToast.show(this, R.drawable.toast_right,"请输入现价");
				}
				else if (StringUtils.isEmpty(goodsOrgPriceEt.getText().toString().trim()) || goodsOrgPriceEt.getText().toString().trim().equals("."))
				{
					CustomToast.show(this, R.drawable.toast_right,"请输入原价");
				}
				else if (StringUtils.isEmpty(freightExpressEt.getText().toString().trim()))
				{
					CustomToast.show(this, R.drawable.toast_right,"请输入运费");
				}
				else if (StringUtils.isEmpty(goodsnumEt.getText().toString().trim()))
				{
					CustomToast.show(this, R.drawable.toast_right,"请输入库存");
				}
				else if (StringUtils.isEmpty(provinceTv.getText().toString().trim()))
				{
					CustomToast.show(this, R.drawable.toast_right,"请选择省市区");
				}
				else if (StringUtils.isEmpty(detailedEddressEt.getText().toString().trim()))
				{
					CustomToast.show(this, R.drawable.toast_right,"请输入详细地址");
				}
				else if (!checkBox.isChecked())
				{
					CustomToast.show(this, R.drawable.toast_right,"请选择产品须知选项");
				}
				else if (new Double(goodsCurrentPriceEt.getText().toString()+"").doubleValue() > new Double(goodsOrgPriceEt.getText().toString()+"").doubleValue())
				{
					CustomToast.show(this, R.drawable.toast_right,"现价不能大于原价");
				}
				else
				{
					// Trimmed values are copied into fields here because the upload chain finishes
					// later, and upGoodsData reads these copies rather than the views.
					goodsNameString = goodsNameEt.getText().toString().trim();
					categoryString = categoryText.getText().toString().trim();
					goodsDescribeString = goodsDescribeEt.getText().toString().trim();
					goodsCurrentPriceString = goodsCurrentPriceEt.getText().toString().trim();
					goodsOrgPriceString = goodsOrgPriceEt.getText().toString().trim();
					freightExpressString = freightExpressEt.getText().toString().trim();
					goodsnumString = goodsnumEt.getText().toString().trim();
					// The array size follows goodsTagsViewList, which holds four fields.
					goodsTags = new String[goodsTagsViewList.size()];
					for (int i = 0; i < goodsTagsViewList.size(); i++)
					{
						goodsTags[i] = goodsTagsViewList.get(i).getText().toString().trim();
					}
					upGoods();
				}
				break;
			case R.id.address_ll:
				// Shows the cascading province, city and district wheels built in mInit.
				selectAddressPopWondow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.auto_get_address_img:
				// Fills the street field from the location address held by MyApplication; when it
				// is empty a toast asks for manual input.
				if (!StringUtils.isEmpty(MyApplication.getInstance().address))
				{
					detailedEddressEt.setText("");
					detailedEddressEt.setText(MyApplication.getInstance().address);
				}
				else
				{
					CustomToast.show(MyStorePublishProductActivity.this, R.drawable.toast_error, "定位失败，请手动输入！");
					detailedEddressEt.setText(MyApplication.getInstance().address);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Grid adapter over selectImages. Below the nine-image limit it shows one extra add tile at
	 * the end; at the limit it shows only the images. Image tiles open the browser with request
	 * 1110, and the add tile opens the picker with request 291.
	 */
	class ImgAdapter extends BaseAdapter 
	{
		@Override
		public int getCount()
		{
			// With 4 images there are 5 cells, the last one being the add tile; with 9 there are 9
			// cells.
			return selectImages.size() == totalImg ? selectImages.size() : selectImages.size() + 1;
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
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder mViewHolder;
			if (convertView == null)
			{
				convertView = View.inflate(publishproductActivity,R.layout.adapter_selectimg_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.iv = (ImageView) convertView.findViewById(R.id.publish_select_img);
				convertView.setTag(mViewHolder);
			}
			else
			{
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// At the limit every position is an image, so no add-tile check is needed.
			if (selectImages.size() == totalImg)
			{
				bitmapUtils.display(mViewHolder.iv, selectImages.get(position));
				mViewHolder.iv.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(publishproductActivity,ImageBrowserActivity.class);
						intent.putExtra("images", selectImages);
						intent.putExtra("position", position);
						intent.putExtra("isdel", true);
						startActivityForResult(intent, 1110);
					}
				});
			}
			else
			{
				// The cell just past the last image is the add tile.
				if (position == selectImages.size())
				{
					mViewHolder.iv.setImageResource(R.drawable.ic_add_square);
					mViewHolder.iv.setOnClickListener(new OnClickListener()
					{
	
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(publishproductActivity,SelectPictureActivity.class);
							// The picker is limited to the free slots, so with 6 images it allows
							// at most 3 more.
							intent.putExtra("intent_max_num", totalImg
									- selectImages.size());
							startActivityForResult(intent, 291);
						}
					});
				}
				else
				{
					bitmapUtils.display(mViewHolder.iv, selectImages.get(position));
					mViewHolder.iv.setOnClickListener(new OnClickListener() {
	
						@Override
						public void onClick(View v) 
						{
							Intent intent = new Intent(publishproductActivity,ImageBrowserActivity.class);
							intent.putExtra("images", selectImages);
							intent.putExtra("position", position);
							intent.putExtra("isdel", true);
							startActivityForResult(intent, 1110);
						}
					});
				}
			}
	
			return convertView;
		}
	}
	
	/**
	 * Caches the image view of a recycled grid cell to avoid repeated lookups.
	 */
	class ViewHolder
	{
		ImageView iv;
	}

	/**
	 * Bottom popup with a PickerView over dataTypes. Scrolling the picker writes the name straight
	 * into categoryString; Complete copies it into categoryText. It is focusable and dismisses on
	 * outside touch.
	 */
	private class selectCategoryPopWondow extends PopupWindow implements OnClickListener
	{
		public selectCategoryPopWondow(Context context)
		{
			View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.category_select, null);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setAnimationStyle(R.style.account_popwindow_anim_style);
			ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.transparent));
			this.setBackgroundDrawable(cd);
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setOnDismissListener( new OnDismissListener()
			{
				public void onDismiss()
				{
				}
			});
			initView(v);
			this.setContentView(v);
		}
	
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.tv_complete:
					// Empty and "请选择" values are ignored, so the category text keeps its previous
					// value.
					if (categoryString != null && !categoryString.equals("") && !categoryString.equals("请选择"))
						categoryText.setText(categoryString+"");
					selectCategoryPopWondow_2.dismiss();
					break;
			}
		}
	
		public void initView(View v)
		{
			btnComplete = (TextView) v.findViewById(R.id.tv_complete);
			category_pv = (PickerView) v.findViewById(R.id.category_pv);
			btnComplete.setOnClickListener(this);
			category_pv.setData(dataTypes);
			category_pv.setOnSelectListener(new PickerView.onSelectListener()
			{
	
				@Override
				public void onSelect(String text)
				{
					categoryString = text;
					MyLog.v(TAG, "****type = " + dataTypesMap.get(categoryString));
				}
			});
			// Sets the starting name to the middle entry of GoodTypesList, so with 5 types it is
			// index 2, and Complete works without scrolling; this needs a non-empty list.
			categoryString = GoodTypesList.get(dataTypes.size()/2).get("typeName").toString();
		}
	}

	/**
	 * Bottom popup with three linked wheels. Changing the province loads that province's cities
	 * from the database and resets the city and district wheels. Changing the city loads its
	 * districts. Complete copies the chosen names into the three address views.
	 */
	private class selectAddresssPopWondow extends PopupWindow implements OnClickListener, OnWheelChangedListener
	{
		public selectAddresssPopWondow(Context context)
		{
			View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwindow_address_select, null);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setAnimationStyle(R.style.account_popwindow_anim_style);
			ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.transparent));
			this.setBackgroundDrawable(cd);
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setOnDismissListener( new OnDismissListener()
			{
				public void onDismiss()
				{
				}
			});
			// Views must be found before listeners are attached and before setUpData fills the
			// adapters.
			setUpViews(v);
			setUpListener();
			setUpData();
			this.setContentView(v);
		}
	
		/**
		 * Puts every province name on the first wheel, then loads the first province's cities,
		 * which also loads the first city's districts. provinceList must be loaded before this
		 * runs, and must not be empty.
		 */
		private void setUpData()
		{
				int i = 0;
				try
				{
					String[] provinceArray = new String[provinceList.size()];
					for (Province item : provinceList)
					{
						provinceArray[i] = item.getAddressName();
						i++;
					}
					mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(publishproductActivity, provinceArray));
					// getAllFromDb reads the child rows from the local database and throws
					// DbException; on an error the city and district wheels stay empty.
					CurrentCityList = provinceList.get(0).getChildrenCity().getAllFromDb();
					updateCities(0);
				}
				catch (DbException e)
				{
					e.printStackTrace();
				}
		}
	
		private void setUpViews(View v)
		{
			mViewProvince = (WheelView) v.findViewById(R.id.id_province);
			mViewCity = (WheelView) v.findViewById(R.id.id_city);
			mViewDistrict = (WheelView) v.findViewById(R.id.id_district);
			ConfirmSelect = (TextView)v.findViewById(R.id.txt_complete);
			mViewProvince.setVisibleItems(7);
			mViewCity.setVisibleItems(7);
			mViewDistrict.setVisibleItems(7);
		}
	
		private void setUpListener()
		{
			mViewProvince.addChangingListener(this);
			mViewCity.addChangingListener(this);
			mViewDistrict.addChangingListener(this);
			ConfirmSelect.setOnClickListener(this);
		}
	
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.txt_complete:
					// Requires all three lists to be non-empty; otherwise the popup stays open and
					// the text views keep their old values.
					if ((provinceList.size() > 0) && (CurrentCityList.size() > 0) && (CurrentDistrictList.size() > 0))
					{
						provinceTv.setText(provinceList.get(CurrentProvinceIndex).getAddressName());
						cityTv.setText(CurrentCityList.get(CurrentCityIndex).getAddressName());
						areaTv.setText(CurrentDistrictList.get(CurrentDistrictIndex).getAddressName());
						this.dismiss();
					}
				break;
				default:
					break;
			}
		}
	
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue)
		{
			// Only the selected index of each wheel is stored; the name lookups wait until
			// Complete and upGoodsData.
			if (wheel == mViewProvince)
			{
				try
				{
					CurrentProvinceIndex = newValue;
					// Reloads the cities of the new province and starts the cascade again at its
					// first city.
					CurrentCityList = provinceList.get(newValue).getChildrenCity().getAllFromDb();
					updateCities(0);
				}
				catch (DbException e)
				{
					e.printStackTrace();
				}
			}
			else if (wheel == mViewCity)
			{
				CurrentCityIndex = newValue;
				try
				{
					// Loads the districts of the chosen city in the current province's list and
					// shows them from the first district.
					CurrentDistrictList = CurrentCityList.get(newValue).getChildrenDistrict().getAllFromDb();
					updateAreas(0);
					MyLog.v(TAG, "****cityIndex = " + newValue);
				}
				catch (DbException e)
				{
					e.printStackTrace();
				}
			}
			else if (wheel == mViewDistrict)
			{
				CurrentDistrictIndex = newValue;
				MyLog.v(TAG, "****districtIndex = " + newValue);
			}
		}
	
		/**
		 * Fills the city wheel from CurrentCityList, moves it to the first item and loads the
		 * districts of city 0; the argument is not used. An empty city list would fail at get(0).
		 */
		private void updateCities(int newValue)
		{
			try
			{
				String[] cityArray = new String[CurrentCityList.size()];
				int i = 0;
				for (City item : CurrentCityList)
				{
					cityArray[i] = item.getAddressName();
					i++;
				}
				mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(publishproductActivity, cityArray));
				// The wheel moves back to the top so that it matches the list of districts loaded
				// next, which is from city 0.
				mViewCity.setCurrentItem(0);
				CurrentDistrictList = CurrentCityList.get(0).getChildrenDistrict().getAllFromDb();
				updateAreas(0);
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
	    }
	
		/**
		 * Fills the district wheel from CurrentDistrictList and moves it to the first item; the
		 * argument is not used.
		 */
		private void updateAreas(int newValue)
	    {
			String[] districtArray = new String[CurrentDistrictList.size()];
			int i = 0;
			for (District item : CurrentDistrictList)
			{
				districtArray[i] = item.getAddressName();
				i++;
			}
	        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(publishproductActivity, districtArray));
	        mViewDistrict.setCurrentItem(0);
	    }
	}
	
	//分享人脉圈回调
	public class SendWaveHandler extends AsyncHttpResponseHandler
	{
		
		@Override
		public void onStart()
		{
			super.onStart();
		}
		
		/**
		 * Handles the reply to the circle share. It parses the protobuf payload, stores the
		 * returned wave in the local wave table, notifies the wave URIs, shows a success toast,
		 * and then either prompts or finishes. A reply that cannot be parsed changes nothing, and
		 * the screen stays open.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
		{
			if (responseBody != null)
			{
				// The payload wraps the real reply in its extension data, which is parsed on the
				// next step into PBRespSendWave.
				Global.Payload payload = ProtobufUtils.parseResponseToPayload(responseBody);
				if (payload != null && payload.getExtentionData() != null)
				{
					LogUtil.v("TW", "SendWaveHandler:success   "+ payload.toString());
					Circle.PBRespSendWave res = ProtobufUtils.parseResponseToSubObj(payload.getExtentionData(), Circle.PBRespSendWave.class);
					if (res != null)
					{
						List<Circle.PBWave> waves = new ArrayList<Circle.PBWave>();
						waves.add(res.getWave());
						List<Uri> notifyUris = new ArrayList<Uri>();
						notifyUris.add(CircleUris.URI_WAVE);
						notifyUris.add(CircleUris.URI_WAVE_USERINFO);
						// Storing the wave and notifying both URIs lets screens that watch the
						// wave data refresh without a new request.
						CircleWaveTable.insertOrUpdateWavesAndNotify(waves, notifyUris);
						CustomToast.show(publishproductActivity, R.drawable.toast_right, "分享人脉圈成功！");
						// Same rule as after a publish without sharing: when goodsTotalNum is zero
						// or less, a prompt comes before closing.
						if (goodsTotalNum <= 0)
						{
							CustomDialog.Builder builder = new CustomDialog.Builder(MyStorePublishProductActivity.this);
							builder.setTitle("");
							builder.setMessage(R.string.share_goods_circle);
							// Set the positive button
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									customDialog.dismiss();
									publishproductActivity.finish();
								}
							});
							// Set the negative button
							builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									customDialog.dismiss();
									publishproductActivity.finish();
							    }
							});
								
							customDialog = builder.create();
							customDialog.show();
						}
						else
						{
							publishproductActivity.finish();
						}
					}
				}
			}
		}
		
		/**
		 * Any failure shows a toast and closes the screen; the product was already published, so
		 * only the share was lost.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
		{
			if (error != null)
			{
				LogUtil.i("Sam CircleReleaseDynamicFragment", error.getMessage());
				CustomToast.show(MyStorePublishProductActivity.this, R.drawable.toast_error, "分享人脉圈失败");
			}
			else
			{
				CustomToast.show(publishproductActivity, R.drawable.toast_error, "分享人脉圈失败");
			}
			// Runs for both failure branches, so the screen always closes here.
			MyStorePublishProductActivity.this.finish();
		}
		
		@Override
		public void onFinish()
		{
			super.onFinish();
		}
		
	}
}
