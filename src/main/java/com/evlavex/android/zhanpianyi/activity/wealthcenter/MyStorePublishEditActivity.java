/*
 * Shows an existing store product in an editable form and sends its changes, shelf state or
 * deletion to the server. onCreate reads the product numbers from the launching intent, findView
 * wires the widgets, and mInit loads the address tree, the category list and the product detail,
 * whose callback fills the form through initGoodsInfo. On submit, checkData validates the form and
 * splits the image grid into removed server images and new local files. The confirm dialog then
 * starts a chain driven by mHandler that deletes each removed image, uploads each new file and
 * finally posts the product JSON to currentUrl. The chain's position lives in the shared fields
 * DeleteIndex and CurrentIndex, and each step starts the next one only from its own success
 * callback.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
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
import com.google.gson.JsonObject;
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
import com.evlavex.android.zhanpianyi.utils.ImageUtil;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.MyButton;
import com.evlavex.android.zhanpianyi.widget.PickerView;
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

import org.apache.http.entity.StringEntity;

/**
 * Handles its own clicks in onClick: the title buttons, the two bottom buttons, the address row,
 * the category row and the auto-address button. The two pop-up pickers are inner classes that
 * write straight into this activity's fields.
 */
public class MyStorePublishEditActivity extends BaseBackActivity implements View.OnClickListener {
    private static final String TAG = MyStorePublishEditActivity.class.getSimpleName();

    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy. The network
     * callbacks return early when it is null, so a reply that arrives after the screen closes
     * touches no widgets. It also serves as the Context for dialogs, toasts and adapters.
     */
    private static MyStorePublishEditActivity publishEditActivity;

    //第一级标题
    TextView titleText;
    //右上文本按钮
    private TextView topRightTextAction;
    TextView categoryText;
    private CheckBox checkBox;

    /**
     * Bound in mInit rather than findView; a tap copies MyApplication's address into the detailed
     * address field.
     */
    private MyButton auto_get_address_img;
    //选择图片GV选择
    private GridView displayImg;

    /**
     * Adapter over selectImages, created by initGdView once the product's server images are known.
     */
    private ImgAdapter mImgAdapter;

    private EditText goodsNameEt, goodsDescribeEt, goodsCurrentPriceEt, goodsOrgPriceEt, freightExpressEt, goodsnumEt;
    private TextView provinceTv, cityTv, areaTv;
    public BitmapUtils bitmapUtils;
    private Button bootomActionLeft, bootomActionRight;

    private ProgressDialog progress;
    private AddressQueryImpl addressImpl;
    private CustomDialog customDialog;
    private PopupWindow selectAddressPopWondow, selectCategoryPopWondow_2;
    private WheelView mViewProvince, mViewCity, mViewDistrict;
    private TextView ConfirmSelect;
    private EditText goodsTagseEt1, goodsTagseEt2, goodsTagseEt3, goodsTagseEt4, goodsTagseEt5, goodsTagseEt6, detailedEddressEt;

    private LinearLayout addressLL, checkBoxLL, editLL, pushLL;
    /**
     * Confirmation text shown by upGoods or deleteOrDownGoods; onClick sets it before opening
     * either dialog.
     */
    private String actionMsg;
    /**
     * Read as strings from the first map of the intent's mapList extra. goodsStatus is compared
     * with "0.0" and "1.0", the text a Double gives, so the map's numbers are read as Double
     * values.
     */
    private String goodsNo, storeNo, goodsStatus;

    /**
     * Cities of the province picked on the address wheel and districts of the picked city,
     * reloaded from the database each time the wheel above them moves.
     */
    private List<City> CurrentCityList;
    private List<District> CurrentDistrictList;

    /**
     * Address ids sent with the product: first taken from the detail reply, then replaced when the
     * address picker's confirm button is pressed.
     */
    private int cityId;
    private int districtId;

    //全部选择的图片
    private ArrayList<String> selectImages = new ArrayList<>();
    //未上传图片选择的图片
    private ArrayList<String> uPselectImages = new ArrayList<>();
    //选择的图片
    private ArrayList<String> selectImagesTemp = new ArrayList<>();
    //原始服务器图片地址集合
    private Map<String, String> serviceImgMap = new HashMap<>();
    /**
     * Icon ids of server images that are no longer in the grid, rebuilt by checkData from
     * serviceImgMap; deleteFilePic walks this list with DeleteIndex.
     */
    private ArrayList<String> serviceImagesId = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> imageItem;
    /**
     * Message code posted by getGoodsTypes' success callback; mHandler then caches and applies the
     * type list.
     */
    private static final int GET_TYPE_SUCCESS = 999;
    /**
     * Raw type records from the reply's "data" array, each read for typeName and typeId.
     */
    private List<Map<String, Object>> GoodTypesList;

    //当前i上传图片索引值
    private int CurrentIndex = 0;
    /**
     * Position in serviceImagesId of the next image to delete; raised on each delete success and
     * reset to 0 when a delete fails.
     */
    private int DeleteIndex = 0;
    /**
     * File token returned by the latest upload. The next upload in the chain sends it as its
     * fileToken, while the first upload sends imageToken instead. Cleared when a request fails.
     */
    private String picStoken = "";
    /**
     * Posted after each successful upload with the returned file token as obj; mHandler uploads
     * the next file or submits the product.
     */
    private static final int UP_PICTURE_SUCCESS = 911;
    /**
     * Posted after each successful image delete; mHandler deletes the next removed image, then
     * moves on to uploads.
     */
    private static final int DELETE_PICTURE_SUCCESS = 888;

    /**
     * The four tag fields, in the order server tags are filled into them and in which their texts
     * are written into goodsTags.
     */
    private List<EditText> goodsTagsViewList = new ArrayList<>();
    /**
     * Wheel positions last reported by the address picker's change listener; the confirm button
     * reads the chosen names and ids at these indexes.
     */
    private int CurrentProvinceIndex = 0;
    private int CurrentCityIndex = 0;
    private int CurrentDistrictIndex = 0;
    /**
     * Category names shown in the category picker, plus a name-to-typeId map. checkData rejects a
     * category text that is not a key here, and editOrUpGoodsData turns the mapped id into the
     * goodsType integer.
     */
    private List<String> dataTypes = new ArrayList<>();
    private Map<String, String> dataTypesMap = new HashMap<>();
    /**
     * The detail reply's data array, whose first entry describes the product, and that entry's
     * goodsDetailIconInfo list of server images.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private List<Map<String, Object>> picsList = new ArrayList<>();

    /**
     * Trimmed form values captured by checkData after validation; editOrUpGoodsData reads these
     * rather than the views. categoryString is also written by the category picker while it is
     * open.
     */
    private String goodsNameString = "", categoryString = "", goodsDescribeString = "", goodsCurrentPriceString = ""
            , goodsOrgPriceString = "", freightExpressString = "", goodsnumString = "";
    /**
     * imageToken starts as the product's goodsDetailIcon from the detail reply. It is sent as the
     * first upload's fileToken and as goodsDetailIcon in the update body.
     */
    private String goodsIcon, imageToken;
    /**
     * Grid capacity: with this many images the add tile is hidden, and the picker is asked for at
     * most the remaining count.
     */
    private int totalImg = 9;
    /**
     * Store state from saved settings. Update, take-down and delete need "1" or "3"; putting on
     * sale needs "1".
     */
    private String storeStatus;//商铺信息
    /**
     * Tag texts captured by checkData, one per tag field, with empty strings kept.
     */
    private String[] goodsTags;
    private City CurrentCity;
    /**
     * Endpoint chosen by onClick for the pending action; the upload/delete chain posts to it when
     * it ends.
     */
    private String currentUrl;
    /**
     * First map from the intent's mapList extra, the source of goodsNo, storeNo and goodsStatus.
     */
    private Map<String, Object> currentMapData;

    RelativeLayout category_select_rl;
    /**
     * Every province from the local address database. It is loaded in mInit before the address
     * picker is built, because that picker's constructor fills the first wheel from it.
     */
    private List<Province> provinceList;

    /**
     * Order matters here. The intent values and storeStatus are read before findView, and findView
     * runs before mInit, which labels bootomActionLeft and builds the pickers from views found
     * there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.v(TAG, "onCreate()");
        //解决键盘和软键盘的问题
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_publish_product);
        publishEditActivity = this;
        // Expects the mapList extra to be a non-empty list whose first element is a map holding
        // goodsNo, storeNo and goodsStatus; a missing key throws on toString.
        currentMapData = (Map<String, Object>) ((List) getIntent().getSerializableExtra("mapList")).get(0);
        goodsNo = currentMapData.get("goodsNo").toString();
        storeNo = currentMapData.get("storeNo").toString();
        goodsStatus = currentMapData.get("goodsStatus").toString();
        bitmapUtils = new BitmapUtils(this);
        storeStatus = CommonSettingProvider.MainSet.getStoreStatus(publishEditActivity);
        findView();
        mInit();
    }

    /**
     * 初始化界面的数据信息
     */
    private void mInit() {
        // The address picker reads provinceList in its constructor, so this query must come first.
        addressImpl = new AddressQueryImpl(publishEditActivity);
        provinceList = addressImpl.queryAllProvince();
        selectAddressPopWondow = new selectAddresssPopWondow(publishEditActivity);
        // Built now with whatever dataTypes holds. It is rebuilt below, or in mHandler, once the
        // type names are known, so that the picker shows them.
        selectCategoryPopWondow_2 = new selectCategoryPopWondow(publishEditActivity);
        auto_get_address_img = (MyButton) findView(R.id.auto_get_address_img);
        auto_get_address_img.setOnClickListener(this);

        //第一次请求加载数据进度条
        progress = ProgressDialog.show(this, null, getString(R.string.waiting));
        // Cancelable so the user can dismiss the loading dialog; the detail callbacks also dismiss
        // it when the reply comes.
        progress.setCancelable(true);

        //请求商品详情接口
        getGoodsDetailInfo();

        // The left button label follows goodsStatus, and onClick checks the same two values to
        // choose the shelf action.
        if (goodsStatus.equals("0.0")) {
            bootomActionLeft.setText("下架商品");
        } else if (goodsStatus.equals("1.0")) {
            bootomActionLeft.setText("上架商品");
        }

        // Category types are cached as JSON in settings. With a cached copy the list is parsed
        // here; otherwise getGoodsTypes fetches it and mHandler fills the same collections.
        String goodsTypesJson = CommonSettingProvider.MainSet.getGoodsTypesJson(publishEditActivity);
        if (!StringUtils.isEmpty(goodsTypesJson)) {
            // Each entry of "data" gives a typeName shown in the picker and a typeId. typeId is
            // stored via toString, so a numeric id becomes text such as "3.0", which
            // editOrUpGoodsData parses back with Double.
            Map<String, Object> goodsTypesInfo = JsonUtil.jsonToMap(goodsTypesJson);
            GoodTypesList = (List<Map<String, Object>>) goodsTypesInfo.get("data");
            for (Map<String, Object> map : GoodTypesList) {
                dataTypes.add(map.get("typeName").toString());
                dataTypesMap.put(map.get("typeName").toString(), map.get("typeId").toString());
            }
            selectCategoryPopWondow_2 = new selectCategoryPopWondow(publishEditActivity);
        } else {
            getGoodsTypes();
        }
    }

    /**
     * 商品信息的回调显示
     */
    private void initGoodsInfo() {
        // Placeholder put into text fields whose server value is empty.
        String isEmpty = "未设置信息";
        // Runs only from the detail success callback, after dataList and picsList are set; the
        // first data entry is the product.
        Map<String, Object> result = dataList.get(0);

        if (!StringUtils.isEmpty(result.get("goodsDetailIcon") + "")) {
            imageToken = result.get("goodsDetailIcon").toString();
        }

        // Empty tags are dropped first, so the non-empty tags fill the tag fields in order from
        // the first one. For example, server tags ["a","","b"] put a and b into the first two
        // fields.
        List<String> goodsTagList = new ArrayList<>();
        List<String> goodsTagsListTemp;
        goodsTagsListTemp = (List<String>) result.get("goodsTags");
        for (String tags : goodsTagsListTemp) {
            if (!StringUtils.isEmpty(tags)) {
                goodsTagList.add(tags);
            }
        }

        if (goodsTagList.size() > 0) {
            for (int i = 0; i < goodsTagList.size(); i++) {
                goodsTagsViewList.get(i).setText(goodsTagList.get(i));
            }
        }
        // Each server image goes into the grid by URL and into serviceImgMap as URL to iconId, so
        // checkData can later tell which server images the user removed.
        if (picsList.size() > 0) {
            for (Map<String, Object> resultPics : picsList) {
                selectImages.add(resultPics.get("iconUrl").toString());
                serviceImgMap.put(resultPics.get("iconUrl").toString(), resultPics.get("iconId").toString());
            }
        }
        // The adapter is created only now, after selectImages holds the server images.
        initGdView();

        // Ids arrive as Double from the JSON map, so they are cast and truncated; for example,
        // 110000.0 becomes 110000.
        if (!StringUtils.isEmpty(result.get("provinceId") + ""))
            provinceId = new Double((Double) result.get("provinceId")).intValue();
        if (!StringUtils.isEmpty(result.get("cityId") + ""))
            cityId = new Double((Double) result.get("cityId")).intValue();
        if (!StringUtils.isEmpty(result.get("districtId") + ""))
            districtId = new Double((Double) result.get("districtId")).intValue();

        if (!StringUtils.isEmpty(result.get("goodsName").toString())) {
            goodsNameEt.setText(result.get("goodsName").toString());
        } else {
            goodsNameEt.setText(isEmpty);
        }

        if (!StringUtils.isEmpty(result.get("goodsTypeName") + "")) {
            categoryText.setText(result.get("goodsTypeName").toString());
        } else {
            categoryText.setText(isEmpty);
        }

        if (!StringUtils.isEmpty(result.get("goodsDesc") + "")) {
            goodsDescribeEt.setText(result.get("goodsDesc").toString());
        } else {
            goodsDescribeEt.setText(isEmpty);
        }

        if (!StringUtils.isEmpty(result.get("goodsCurrentPrice") + "")) {
            goodsCurrentPriceEt.setText(result.get("goodsCurrentPrice").toString());
        } else {
            goodsCurrentPriceEt.setText(isEmpty);
        }

        if (!StringUtils.isEmpty(result.get("goodsOrgPrice") + "")) {
            goodsOrgPriceEt.setText(result.get("goodsOrgPrice").toString());
        } else {
            goodsOrgPriceEt.setText(isEmpty);
        }

        if (!StringUtils.isEmpty(result.get("goodsNum") + "")) {
            // Stock is shown as a whole number: "12.0" is parsed as a Double and printed as 12.
            goodsnumEt.setText((new Double(result.get("goodsNum") + "").intValue()) + "");
        } else {
            goodsnumEt.setText(isEmpty);
        }

        if (!StringUtils.isEmpty(result.get("deliveryFee") + "")) {
            freightExpressEt.setText(result.get("deliveryFee").toString());
        } else {
            freightExpressEt.setText(isEmpty);
        }

        // Address names are shown only when present; no placeholder is used for them.
        if (!StringUtils.isEmpty(result.get("provinceName") + "")) {
            provinceTv.setText(result.get("provinceName").toString());
        }

        if (!StringUtils.isEmpty(result.get("cityName") + "")) {
            cityTv.setText(result.get("cityName").toString());
        }

        if (!StringUtils.isEmpty(result.get("districtName") + "")) {
            areaTv.setText(result.get("districtName").toString());
        }
        if (!StringUtils.isEmpty(result.get("address") + "")) {
            detailedEddressEt.setText(result.get("address").toString());
        }

    }

    /**
     * Runs on the main thread and drives the save chain. Every network step posts here on success,
     * and this code decides which request comes next. Deleting removed server images comes before
     * uploading new local files, and the last step is editOrUpGoodsData.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UP_PICTURE_SUCCESS:
                    // The returned token becomes the fileToken of the next upload.
                    picStoken = (String) msg.obj;
                    // Trace with two new files: the first upload raises CurrentIndex to 1, so the
                    // file at index 1 is uploaded with this token. The second upload raises it to
                    // 2, which equals the list size, so the product is submitted.
                    if (uPselectImages.size() == CurrentIndex) {
                        editOrUpGoodsData(currentUrl);
                    } else {
                        if (CurrentIndex < selectImages.size()) {
                            upDateFile(picStoken, uPselectImages.get(CurrentIndex));
                        } else {
                            editOrUpGoodsData(currentUrl);
                        }
                    }
                    break;
                case GET_TYPE_SUCCESS:
                    // Stores the reply in settings as JSON so later visits take the cached branch
                    // in mInit. It then fills the picker collections and rebuilds the category
                    // popup with them.
                    Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                    Gson gson = new Gson();
                    CommonSettingProvider.MainSet.setGoodsTypesJson(MyStorePublishEditActivity.publishEditActivity, gson.toJson(resultMap).toString());
                    GoodTypesList = (List<Map<String, Object>>) resultMap.get("data");
                    for (Map<String, Object> map : GoodTypesList) {
                        dataTypes.add(map.get("typeName").toString());
                        dataTypesMap.put(map.get("typeName").toString(), map.get("typeId").toString());
                    }
                    selectCategoryPopWondow_2 = new selectCategoryPopWondow(publishEditActivity);
                    break;
                case DELETE_PICTURE_SUCCESS:
                    // Once every removed server image is deleted, uploads start from the next new
                    // file using imageToken, or the product is submitted if there are none.
                    // Otherwise the next id is deleted.
                    if (serviceImagesId.size() == DeleteIndex) {
                        if (uPselectImages.size() > 0) {
                            upDateFile(imageToken, uPselectImages.get(CurrentIndex));
                        } else {
                            editOrUpGoodsData(currentUrl);
                        }
                    } else {
                        deleteFilePic(serviceImagesId.get(DeleteIndex));
                    }
                    break;
            }
        }
    };

    /**
     * Province id, filled together with cityId and districtId.
     */
    private int provinceId;
    TextView rightText;

    TextView submitText;

    /**
     * Looks up and wires every widget of the edit layout. The publish-only section and the
     * checkbox row are hidden. It must run before mInit and before any network reply, because both
     * write into these views.
     */
    private void findView() {

        titleText = (TextView) findView(R.id.title_text);
        titleText.setText("编辑商品");

        topRightTextAction = (TextView) findView(R.id.right_title_text);
        topRightTextAction.setVisibility(View.VISIBLE);
        topRightTextAction.setText("完成");
        topRightTextAction.setOnClickListener(this);

        findView(R.id.left_title_img).setOnClickListener(this);
        categoryText = (TextView) findView(R.id.category_text);
        category_select_rl = (RelativeLayout) findView(R.id.category_select_rl);

        pushLL = (LinearLayout) findView(R.id.goods_push_ll);
        editLL = (LinearLayout) findView(R.id.goods_edit_ll);
        pushLL.setVisibility(View.GONE);
        checkBoxLL = (LinearLayout) findView(R.id.check_box_ll);
        checkBoxLL.setVisibility(View.GONE);

        addressLL = (LinearLayout) findView(R.id.address_ll);
        addressLL.setOnClickListener(this);
        // mainView anchors both pop-up pickers at the bottom of the screen.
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

        bootomActionLeft = (Button) findView(R.id.goods_edit_left_bt);
        bootomActionRight = (Button) findView(R.id.goods_edit_right_bt);
        bootomActionLeft.setOnClickListener(this);
        bootomActionRight.setOnClickListener(this);

        goodsTagseEt1 = (EditText) findView(R.id.goodsTags_1);
        goodsTagseEt2 = (EditText) findView(R.id.goodsTags_2);
        goodsTagseEt4 = (EditText) findView(R.id.goodsTags_4);
        goodsTagseEt5 = (EditText) findView(R.id.goodsTags_5);

        // This list order fixes which server tag goes into which field and the order of goodsTags
        // in the update.
        goodsTagsViewList.add(goodsTagseEt1);
        goodsTagsViewList.add(goodsTagseEt2);
        goodsTagsViewList.add(goodsTagseEt4);
        goodsTagsViewList.add(goodsTagseEt5);

        checkBox = (CheckBox) findView(R.id.check_box);
        category_select_rl.setOnClickListener(this);
        // Prices allow 5 integer digits and 1 decimal; freight allows 3 integer digits and 1
        // decimal, enforced by editTextInputDecimal.
        editTextInputDecimal(goodsCurrentPriceEt, 1, 5);
        editTextInputDecimal(goodsOrgPriceEt, 1, 5);
        editTextInputDecimal(freightExpressEt, 1, 3);


        // Each tag field and the description get the same filter. If the inserted text contains a
        // character in the pattern's ranges, the whole insertion is dropped by returning "" and a
        // toast is shown; returning null keeps the input as typed. So pasting text with one such
        // character drops all of the pasted text.
        goodsTagseEt1.setFilters(new InputFilter[]{new InputFilter() {
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    CustomToast.show(publishEditActivity, R.drawable.toast_worning, "不支持表情输入！");
                    return "";
                }
                return null;
            }
        }});

        goodsTagseEt2.setFilters(new InputFilter[]{new InputFilter() {
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    CustomToast.show(publishEditActivity, R.drawable.toast_worning, "不支持表情输入！");
                    return "";
                }
                return null;
            }
        }});

        goodsTagseEt5.setFilters(new InputFilter[]{new InputFilter() {
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    CustomToast.show(publishEditActivity, R.drawable.toast_worning, "不支持表情输入！");
                    return "";
                }
                return null;
            }
        }});
        goodsTagseEt4.setFilters(new InputFilter[]{new InputFilter() {
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    CustomToast.show(publishEditActivity, R.drawable.toast_worning, "不支持表情输入！");
                    return "";
                }
                return null;
            }
        }});

        // The description shares the filter; the name, price, stock, freight and address fields
        // get no such filter here.
        goodsDescribeEt.setFilters(new InputFilter[]{new InputFilter() {
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    CustomToast.show(publishEditActivity, R.drawable.toast_worning, "不支持表情输入！");
                    return "";
                }
                return null;
            }
        }});
    }

    /**
     * Asks for confirmation with actionMsg, then starts the save chain from the first step that
     * has work: deleting removed server images, else uploading new files, else submitting the
     * product. checkData must run first, since it builds serviceImagesId and uPselectImages and
     * captures the form values.
     */
    private void upGoods() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.goods_push);
        builder.setMessage(actionMsg);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        customDialog.dismiss();
                        progress.show();
                        // A non-empty map means server images were removed; the first delete takes
                        // the id at DeleteIndex from the list that checkData rebuilt.
                        if (serviceImgMap.size() > 0) {
                            deleteFilePic(serviceImagesId.get(DeleteIndex));
                        } else if (uPselectImages.size() > 0) {
                            upDateFile(imageToken, uPselectImages.get(CurrentIndex));
                        } else {
                            editOrUpGoodsData(currentUrl);
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        customDialog.dismiss();
                    }
                });
        customDialog = builder.create();
        customDialog.show();
    }

    /**
     * Confirmation for actions that send only goodsNo, taking the item down or deleting it, as
     * chosen by the currentUrl set in onClick. No form check or image work is done.
     */
    private void deleteOrDownGoods() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.goods_push);
        builder.setMessage(actionMsg);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        customDialog.dismiss();
                        progress.show();
                        cancelOrDelGoodsData(currentUrl);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        customDialog.dismiss();
                    }
                });
        customDialog = builder.create();
        customDialog.show();
    }

    /**
     * Called after the server images are added; each call makes a fresh adapter over the
     * selectImages field.
     */
    private void initGdView() {
        displayImg = (GridView) findViewById(R.id.select_display_img);
        mImgAdapter = new ImgAdapter();
        displayImg.setAdapter(mImgAdapter);
    }

    /**
     * Code 291 returns from SelectPictureActivity with new local paths to append. Code 1110
     * returns from ImageBrowserActivity with the whole list after any deletions, which replaces
     * selectImages. Both results are mapped back from water_ to org_ paths, since the browser was
     * given water_ paths.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 291 && resultCode == RESULT_OK) {
            selectImagesTemp = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
            for (String path : selectImagesTemp) {
                selectImages.add(path);
            }
            // water2Original builds a new list, so selectImages points to a fresh list here. The
            // adapter reads the field on each call and sees the new list after
            // notifyDataSetChanged.
            selectImages = water2Original(selectImages);
            selectImagesTemp.clear();
            mImgAdapter.notifyDataSetChanged();

        } else if (requestCode == 1110 && resultCode == RESULT_OK) {
            selectImages = (ArrayList<String>) data.getSerializableExtra("M_LIST");
            selectImages = water2Original(selectImages);
            mImgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 图片列表进行处理服务器接口不一样
     */
    private ArrayList<String> original2Water(ArrayList<String> selectImages) {
        // Swaps every "org_" in each path for "water_" in a new list, leaving the input unchanged;
        // for example, ".../org_a.jpg" becomes ".../water_a.jpg". Used for the image browser.
        ArrayList<String> waterImages = new ArrayList<>();
        for (String s : selectImages) {
            String waterImage = s.replaceAll("org_", "water_");
            waterImages.add(waterImage);
        }
        return waterImages;
    }

    /**
     * 图片列表进行处理服务器接口不一样
     */
    private ArrayList<String> water2Original(ArrayList<String> selectImages) {
        // Reverse of original2Water: ".../water_a.jpg" becomes ".../org_a.jpg". replaceAll treats
        // the text as a regex, but neither word holds special characters. Every occurrence in the
        // string is swapped, not only the one in the file name.
        ArrayList<String> originalmages = new ArrayList<>();
        for (String s : selectImages) {
            String waterImage = s.replaceAll("water_", "org_");
            originalmages.add(waterImage);
        }
        return originalmages;
    }

    /**
     * Grid of chosen images, plus a trailing add tile while fewer than totalImg are chosen.
     * Tapping an image opens the browser with delete enabled; tapping the add tile opens the
     * picker for the remaining slots.
     */
    class ImgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int size;
            // For example, 3 images give 4 cells, the last being the add tile; 9 images give
            // exactly 9 cells and no tile.
            if (selectImages.size() == totalImg) {
                size = selectImages.size();
            } else {
                size = selectImages.size() + 1;
            }
            return size;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder mViewHolder;
            // Rows are recycled through the ViewHolder tag, so every branch below sets both the
            // image and the click listener again.
            if (convertView == null) {
                convertView = View.inflate(publishEditActivity, R.layout.adapter_selectimg_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.iv = (ImageView) convertView.findViewById(R.id.publish_select_img);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // Full grid: every position is an image.
            if (selectImages.size() == totalImg) {
                bitmapUtils.display(mViewHolder.iv, selectImages.get(position));
                mViewHolder.iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(publishEditActivity, ImageBrowserActivity.class);
                        intent.putExtra("images", original2Water(selectImages));
                        intent.putExtra("position", position);
                        intent.putExtra("isdel", true);
                        startActivityForResult(intent, 1110);
                    }
                });

            } else {
                // The extra last position is the add tile.
                if (position == selectImages.size()) {
                    mViewHolder.iv.setImageResource(R.drawable.ic_add_square);
                    mViewHolder.iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(publishEditActivity, SelectPictureActivity.class);
                            // Requests only the free slots, for example 9 - 3 = 6 with three
                            // images shown.
                            intent.putExtra("intent_max_num", totalImg - selectImages.size());
                            startActivityForResult(intent, 291);

                        }
                    });

                } else {
                    bitmapUtils.display(mViewHolder.iv, selectImages.get(position));
                    mViewHolder.iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(publishEditActivity, ImageBrowserActivity.class);
                            intent.putExtra("images", original2Water(selectImages));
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

    class ViewHolder {
        ImageView iv;
    }

    private View mainView;

    /**
     * Uploads one image as a multipart form and, on success, advances the chain through mHandler.
     * The file is shrunk by ImageUtil before sending. fileToken links this upload to the previous
     * one: the first upload sends imageToken, and later ones send the token the last reply
     * returned.
     */
    private void upDateFile(final String fileToken, final String filePath) {
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
            return;
        }
        RequestParams params = new RequestParams();
        params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));

        try {
            // The stream's available() count is passed as the part length. If building the stream
            // throws IOException, the error is printed and the request is sent without the file
            // part.
            InputStream is = ImageUtil.BytesToInStream(ImageUtil.Bitmap2Bytes(ImageUtil.getSmallBitmap(filePath)));
            long lent = is.available();
            params.addBodyParameter("file", is, lent, "picture.jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.addBodyParameter("fileToken", fileToken);

        String url = "http://203.0.113.10:80/mobile/api/v1/common/file/upload";
        MyLog.v(TAG, "url = " + url);
        XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                MyLog.v(TAG, "onStart()");
                if (publishEditActivity == null) return;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyLog.v(TAG, responseInfo.result);
                if (publishEditActivity == null) return;
                Map<String, Object> resultMap = (Map<String, Object>) (JsonUtil.jsonToMap(responseInfo.result));
                if (resultMap != null) {
                    String error;
                    // status may come as text or as a JSON number. A number arrives as a Double,
                    // so 1.0 is cast to int and becomes "1" before the comparison; the other
                    // requests below read status the same way.
                    if (resultMap.get("status") instanceof String) {
                        error = (String) resultMap.get("status");
                    } else {
                        error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
                    }
                    MyLog.v(TAG, "error = " + error);
                    if (error.equals("1")) {
                        Map<String, Object> result = (Map<String, Object>) resultMap.get("properties");
                        String fileToken = (String) result.get("fileToken");
                        // Only a non-empty token counts as success. CurrentIndex is raised before
                        // posting, so mHandler sees the count of files already uploaded.
                        if (fileToken != null && !fileToken.equals("")) {
                            CurrentIndex++;
                            mHandler.obtainMessage(UP_PICTURE_SUCCESS, fileToken).sendToTarget();

                            MyLog.v(TAG, "after CurrentIndex = " + CurrentIndex);
                        }
                    } else {
                        String errorInfo = (String) resultMap.get("resultMsg");
                        CustomToast.show(MyStorePublishEditActivity.this, R.drawable.toast_error, errorInfo);
                        // A server error stops the chain: no message is posted and the loading
                        // dialog is closed.
                        progress.dismiss();

                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MyLog.v(TAG, "onFailure() : msg = " + msg);
                if (publishEditActivity == null) return;
                CustomToast.show(MyStorePublishEditActivity.this, R.drawable.toast_error, msg);
                // A network failure resets the upload position and token; DeleteIndex keeps its
                // value.
                CurrentIndex = 0;
                picStoken = "";
                progress.dismiss();
            }

        });
    }

    /**
     * Caps the integer part at INTEGER_DIGITS and the fraction at DECIMAL_DIGITS by deleting extra
     * characters after each change. Edits made inside afterTextChanged fire the watcher again, so
     * each pass trims a little until the text fits.
     */
    private void editTextInputDecimal(EditText editText, final int DECIMAL_DIGITS, final int INTEGER_DIGITS) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();
                if (temp.contains(".")) {
                    // Extra integer digits before the dot are cut. With 5 allowed, "123456.7"
                    // loses the characters from index 5 up to the dot and becomes "12345.7".
                    if (temp.indexOf(".") > INTEGER_DIGITS - 1) {
                        edt.delete(INTEGER_DIGITS, temp.indexOf("."));
                    }
                } else {
                    // Without a dot, text longer than the cap is cut to it: "1234567" becomes
                    // "12345".
                    if (temp.length() > INTEGER_DIGITS) {
                        edt.delete(INTEGER_DIGITS, temp.length());
                    }
                }
                temp = edt.toString();
                int posDot = temp.indexOf(".");
                // No dot, or a dot in first place, leaves the fraction unchecked.
                if (posDot <= 0) return;
                // One extra fraction digit is removed per pass. With 1 allowed, "12.34" has 2
                // digits after the dot, so index 4 is removed, giving "12.3".
                if (temp.length() - posDot - 1 > DECIMAL_DIGITS) {
                    edt.delete(DECIMAL_DIGITS + posDot + 1, DECIMAL_DIGITS + posDot + 2);
                }
            }
        });

    }

    /**
     * Final step of the chain: posts the product as JSON to the given endpoint, the update or
     * put-on-sale URL. Values come from the fields checkData captured, except the address texts,
     * which are read from the views here, and the ids, which hold the picker's or the server's
     * values.
     */
    private void editOrUpGoodsData(final String url) {
        if (!XutilsHttpClient.isNetWorkAvaiable(publishEditActivity)) {
            CustomToast.show(publishEditActivity, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
            return;
        }

        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));

        Map<String, Object> paramMap = new HashMap<String, Object>();
        // The store number is taken from saved settings, not from the intent's storeNo.
        paramMap.put("storeNo", CommonSettingProvider.MainSet.getValue(this, "storeNo"));
        paramMap.put("memberId", CommonSettingProvider.MainSet.getMemberId(this));
        paramMap.put("goodsName", goodsNameString);

        paramMap.put("goodsNo", goodsNo);
        // categoryString is a key in dataTypesMap because checkData rejects any other category
        // text; the mapped id text, for example "3.0", becomes the integer 3.
        paramMap.put("goodsType", new Double(dataTypesMap.get(categoryString)).intValue());
        paramMap.put("goodsOrgPrice", goodsOrgPriceString);
        paramMap.put("goodsCurrentPrice", goodsCurrentPriceString);
        paramMap.put("deliveryFee", freightExpressString);
        // The stock text was checked to parse as a number; "7" or "7.0" is sent as 7.
        paramMap.put("goodsNum", new Double(goodsnumString).intValue());

        paramMap.put("goodsDetailIcon", imageToken);
        paramMap.put("goodsDesc", goodsDescribeString);

        paramMap.put("provinceId", provinceId);
        paramMap.put("cityId", cityId);
        paramMap.put("districtId", districtId);
        paramMap.put("address", detailedEddressEt.getText().toString());
        // fullAddress joins the province, city, district and detailed address with no separator.
        paramMap.put("fullAddress", provinceTv.getText().toString().trim() + cityTv.getText().toString().trim() + areaTv.getText().toString().trim() + detailedEddressEt.getText().toString().trim());
        paramMap.put("goodsTags", goodsTags);

        Gson gson = new Gson();
        MyLog.v(TAG, "upGoodsData = " + gson.toJson(paramMap).toString());
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(paramMap).toString(), MyConfig.CHARSET_UTF8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        MyLog.v(TAG, "url = " + url);
        XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                MyLog.v(TAG, "onStart()");
                if (publishEditActivity == null) return;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                progress.dismiss();
                MyLog.v(TAG, responseInfo.result);
                if (publishEditActivity == null) return;
                Map<String, Object> resultMap = (Map<String, Object>) (JsonUtil.jsonToMap(responseInfo.result));
                if (resultMap != null) {
                    String error;
                    if (resultMap.get("status") instanceof String) {
                        error = (String) resultMap.get("status");
                    } else {
                        error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
                    }
                    MyLog.v(TAG, "error = " + error);
                    // Success shows a toast and calls jumpBack1Second; other statuses show the
                    // server's resultMsg.
                    if (error.equals("1")) {
                        CustomToast.show(MyStorePublishEditActivity.this, R.drawable.toast_right, "操作成功！");
                        jumpBack1Second();
                    } else {
                        String errorInfo = (String) resultMap.get("resultMsg");
                        CustomToast.show(publishEditActivity, R.drawable.toast_error, errorInfo);
                        progress.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MyLog.v(TAG, "onFailure() : msg = " + msg);
                if (publishEditActivity == null) return;
                CustomToast.show(MyStorePublishEditActivity.this, R.drawable.toast_error, msg);
                // A failed request resets the upload position and token so a new attempt starts
                // uploads from the first file.
                CurrentIndex = 0;
                picStoken = "";
                progress.dismiss();
            }

        });
    }

    /**
     * Sends {"goodsNo": ...} to the take-down or delete endpoint chosen in onClick. Success shows
     * a toast and calls jumpBack1Second; a failed request only closes the loading dialog, with no
     * message.
     */
    private void cancelOrDelGoodsData(final String url) {
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
            return;
        }

        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("goodsNo", goodsNo);
        MyLog.v(TAG, "cancelOrDelGoodsData = " + jsonObject.toString());

        try {
            params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MyLog.v(TAG, "url = " + url);
        XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                MyLog.v(TAG, "onStart()");
                if (publishEditActivity == null) return;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyLog.v(TAG, responseInfo.result);
                if (publishEditActivity == null) return;
                Map<String, Object> resultMap = (Map<String, Object>) (JsonUtil.jsonToMap(responseInfo.result));
                if (resultMap != null) {
                    String error;
                    if (resultMap.get("status") instanceof String) {
                        error = (String) resultMap.get("status");
                    } else {
                        error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
                    }
                    MyLog.v(TAG, "error = " + error);
                    if (error.equals("1")) {
                        progress.dismiss();
                        CustomToast.show(MyStorePublishEditActivity.this, R.drawable.toast_right, "操作成功！");
                        jumpBack1Second();
                    } else {
                        String errorInfo = (String) resultMap.get("resultMsg");
                        CustomToast.show(publishEditActivity, R.drawable.toast_error, errorInfo);
                        progress.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MyLog.v(TAG, "onFailure() : msg = " + msg);
                if (publishEditActivity == null) return;
                progress.dismiss();
            }

        });
    }

    /**
     * Deletes one server image by its icon id, sending {"fileId": ...}. On success DeleteIndex is
     * raised and DELETE_PICTURE_SUCCESS is posted, so mHandler can delete the next id or move to
     * uploads. An error status or a failed request resets DeleteIndex and closes the dialog,
     * ending the chain.
     */
    private void deleteFilePic(final String fileId) {
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
            return;
        }

        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("fileId", fileId);
        MyLog.v(TAG, "deleteFile = " + jsonObject.toString());

        try {
            params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "http://203.0.113.10:80/mobile/api/v1/common/file/delete";
        MyLog.v(TAG, "url = " + url);
        XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                MyLog.v(TAG, "onStart()");
                if (publishEditActivity == null) return;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyLog.v(TAG, responseInfo.result);
                if (publishEditActivity == null) return;
                Map<String, Object> resultMap = (Map<String, Object>) (JsonUtil.jsonToMap(responseInfo.result));
                if (resultMap != null) {
                    String error;
                    if (resultMap.get("status") instanceof String) {
                        error = (String) resultMap.get("status");
                    } else {
                        error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
                    }
                    MyLog.v(TAG, "error = " + error);
                    if (error.equals("1")) {
                        DeleteIndex++;
                        mHandler.obtainMessage(DELETE_PICTURE_SUCCESS).sendToTarget();
                        MyLog.v(TAG, "Success DeleteIndex = " + DeleteIndex);
                    } else {
                        String errorInfo = (String) resultMap.get("resultMsg");
                        CustomToast.show(publishEditActivity, R.drawable.toast_error, errorInfo);
                        DeleteIndex = 0;
                        progress.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MyLog.v(TAG, "onFailure() : msg = " + msg);
                if (publishEditActivity == null) return;
                DeleteIndex = 0;
                progress.dismiss();
            }

        });
    }


    /**
     * Loads the product by goodsNo with a GET and hands the reply to initGoodsInfo; this success
     * callback closes the loading dialog opened in mInit. goodsNo is put into the query with
     * String.format, without URL encoding.
     */
    private void getGoodsDetailInfo() {
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
            return;
        }

        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));

        String url = "http://203.0.113.10:80/mobile/api/v1/mgoods/goodsDetail?goodsNo=%s";

        url = String.format(url, goodsNo);
        MyLog.v(TAG, "url = " + url);
        XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                MyLog.v(TAG, "onStart()");
                if (publishEditActivity == null) return;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                progress.dismiss();
                MyLog.v(TAG, responseInfo.result);
                if (publishEditActivity == null) return;
                Map<String, Object> resultMap = (Map<String, Object>) (JsonUtil.jsonToMap(responseInfo.result));
                if (resultMap != null) {
                    String error;
                    if (resultMap.get("status") instanceof String) {
                        error = (String) resultMap.get("status");
                    } else {
                        error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
                    }
                    MyLog.v(TAG, "error = " + error);
                    if (error.equals("1")) {
                        // The product is the first entry of data, and its goodsDetailIconInfo
                        // lists the server images. Both are stored in fields before initGoodsInfo
                        // reads them.
                        dataList = (List<Map<String, Object>>) resultMap.get("data");
                        picsList = (List<Map<String, Object>>) dataList.get(0).get("goodsDetailIconInfo");
                        initGoodsInfo();

                    } else {
                        String errorInfo = (String) resultMap.get("resultMsg");
                        CustomToast.show(publishEditActivity, R.drawable.toast_error, errorInfo);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MyLog.v(TAG, "onFailure() : msg = " + msg);
                if (publishEditActivity == null) return;
                progress.dismiss();
            }

        });
    }

    /**
     * Fetches every product type when no cached copy exists. The reply map is passed through
     * mHandler, which caches it and fills the picker collections. Errors only show a toast, and a
     * failed request changes nothing.
     */
    private void getGoodsTypes() {
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
            return;
        }

        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
        String url = "http://203.0.113.10:80/mobile/api/v1/common/gtype/all";
        MyLog.v(TAG, "url = " + url);

        XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                MyLog.v(TAG, "onStart()");
                if (publishEditActivity == null) return;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyLog.v(TAG, responseInfo.result);
                if (publishEditActivity == null) return;
                Map<String, Object> resultMap = (Map<String, Object>) (JsonUtil.jsonToMap(responseInfo.result));
                if (resultMap != null) {
                    String error;
                    if (resultMap.get("status") instanceof String) {
                        error = (String) resultMap.get("status");
                    } else {
                        error = String.valueOf((int) ((Double) resultMap.get("status")).doubleValue());
                    }
                    MyLog.v(TAG, "error = " + error);
                    if (error.equals("1")) {
                        mHandler.obtainMessage(GET_TYPE_SUCCESS, resultMap).sendToTarget();
                    } else {
                        String errorInfo = (String) resultMap.get("resultMsg");
                        CustomToast.show(publishEditActivity, R.drawable.toast_error, errorInfo);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MyLog.v(TAG, "onFailure() : msg = " + msg);
                if (publishEditActivity == null) return;

            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Frees bitmap memory and clears the static handle before the activity goes away, so any reply
     * still in flight returns early in its callback.
     */
    @Override
    protected void onDestroy() {
        bitmapUtils.clearMemoryCache();
        publishEditActivity = null;
        super.onDestroy();
    }

    /**
     * Each action first picks currentUrl and actionMsg, then checks storeStatus; a disallowed
     * state shows the store status text from settings instead.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_img:
                finish();
                break;
            case R.id.right_title_text:
                /** 执行更新商品操作 **/
                currentUrl = "http://203.0.113.10:80/mobile/api/v1/mgoods/updateMyGoods";
                // Update runs the full check and save chain to the update endpoint when the store
                // status is "1" or "3".
                if (storeStatus.equals("1") || storeStatus.equals("3")) {
                    actionMsg = "确定更新商品？";
                    checkData();
                } else {
                    CustomToast.show(publishEditActivity, R.drawable.toast_right, CommonSettingProvider.MainSet.getStoreStatusInfo(publishEditActivity));
                    return;
                }
                break;
            case R.id.category_select_rl:
                // 隐藏输入法
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden first so it does not cover the bottom popup.
                View focusView = getCurrentFocus();
                if (focusView != null)
                    imm2.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                selectCategoryPopWondow_2.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.goods_edit_left_bt:
                // Items with status "0.0" are taken down after a simple confirmation. Items with
                // "1.0" go through checkData and the full save chain, but post to the put-on-sale
                // endpoint and need store status "1".
                if (goodsStatus.equals("0.0")) {
                    /** 下架商品 **/
                    currentUrl = "http://203.0.113.10:80/mobile/api/v1/mgoods/shelvesGoods";
                    if (storeStatus.equals("1") || storeStatus.equals("3")) {
                        actionMsg = "确定下架商品？";
                        deleteOrDownGoods();
                    } else {
                        CustomToast.show(publishEditActivity, R.drawable.toast_right, CommonSettingProvider.MainSet.getStoreStatusInfo(publishEditActivity));
                        return;
                    }
                } else if (goodsStatus.equals("1.0")) {
                    /** 上架商品**/
                    actionMsg = "确定上架商品？";
                    currentUrl = "http://203.0.113.10:80/mobile/api/v1/mgoods/soldGoods";
                    if (storeStatus.equals("1")) {
                        checkData();
                    } else {
                        CustomToast.show(publishEditActivity, R.drawable.toast_right, CommonSettingProvider.MainSet.getStoreStatusInfo(publishEditActivity));
                    }
                }
                break;
            case R.id.goods_edit_right_bt:
                // Delete also sends only goodsNo after confirmation.
                currentUrl = "http://203.0.113.10:80/mobile/api/v1/mgoods/deleteGoods";
                if (storeStatus.equals("1") || storeStatus.equals("3")) {
                    actionMsg = "确定删除商品？";
                    deleteOrDownGoods();
                } else {
                    CustomToast.show(publishEditActivity, R.drawable.toast_right, CommonSettingProvider.MainSet.getStoreStatusInfo(publishEditActivity));
                    return;
                }
                break;
            case R.id.address_ll:
                selectAddressPopWondow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.auto_get_address_img:
                // Cleared first, then filled with the location text held by MyApplication.
                detailedEddressEt.setText("");
                detailedEddressEt.setText(MyApplication.getInstance().address);
                break;
            default:
                break;
        }
    }

    private void checkData() {
        uPselectImages.clear();
        if (selectImages.size() > 0) {
            for (int i = 0; i < selectImages.size(); i++) {
                if (selectImages.get(i).contains("http:")) {
                    serviceImgMap.remove(selectImages.get(i));
                } else {
                    uPselectImages.add(selectImages.get(i));
                }
            }
        }
        if (serviceImgMap.size() > 0) {
            // The delete list is rebuilt from the map's ids; HashMap order is not fixed, so
            // deletes run in no set order.
            serviceImagesId.clear();
            for (Map.Entry<String, String> entry : serviceImgMap.entrySet()) {
                serviceImagesId.add(entry.getValue());
            }
        }
        if (StringUtils.isEmpty(goodsNameEt.getText().toString().trim())) {
            CustomToast.show(this, R.drawable.toast_right, "未输入商品名称");
        } else if (StringUtils.isEmpty(categoryText.getText().toString().trim())) {
            CustomToast.show(this, R.drawable.toast_right, "未选择商品分类");
        } else if (dataTypesMap.get(categoryText.getText().toString().trim()) == null) {
            CustomToast.show(this, R.drawable.toast_right, "未选择商品分类");
        } else if (selectImages.size() == 0 && serviceImgMap.size() == serviceImagesId.size()) {
            CustomToast.show(this, R.drawable.toast_right, "未选择商品图图片");
        } else if (StringUtils.isEmpty(goodsDescribeEt.getText().toString().trim())) {
            CustomToast.show(this, R.drawable.toast_right, "请输入商品描述");
        } else if (StringUtils.isEmpty(goodsCurrentPriceEt.getText().toString().trim())) {
            CustomToast.show(this, R.drawable.toast_right, "请输入现价");
        } else if (StringUtils.isEmpty(goodsOrgPriceEt.getText().toString().trim())) {
            CustomToast.show(this, R.drawable.toast_right, "请输入原价");
        } else if (StringUtils.isEmpty(freightExpressEt.getText().toString().trim())) {
            CustomToast.show(this, R.drawable.toast_right, "请输入运费");
        } else if (StringUtils.isEmpty(goodsnumEt.getText().toString().trim())) {
            CustomToast.show(this, R.drawable.toast_right, "请输入库存");
        } else {
            Double currentPrice;
            Double orgPrice;
            try {
                // Both prices must parse as numbers; a text such as "." passes the emptiness test
                // but fails here.
                currentPrice = new Double((goodsCurrentPriceEt.getText().toString()) + "");
                orgPrice = new Double((goodsOrgPriceEt.getText().toString()) + "");
            } catch (NumberFormatException e) {
                CustomToast.show(this, R.drawable.toast_right, "请输入正确的价格");
                return;
            }
            try {
                new Double(goodsnumEt.getText().toString().trim());
            } catch (NumberFormatException e) {
                CustomToast.show(this, R.drawable.toast_right, "请输入库存");
                return;
            }
            // Equal prices pass; a current price of 12.5 against an original of 10 is refused.
            if (currentPrice.doubleValue() > orgPrice.doubleValue()) {
                CustomToast.show(this, R.drawable.toast_right, "现价不能大于原价");
            } else {
                goodsNameString = goodsNameEt.getText().toString().trim();
                categoryString = categoryText.getText().toString().trim();
                goodsDescribeString = goodsDescribeEt.getText().toString().trim();
                goodsCurrentPriceString = goodsCurrentPriceEt.getText().toString().trim();
                goodsOrgPriceString = goodsOrgPriceEt.getText().toString().trim();
                freightExpressString = freightExpressEt.getText().toString().trim();
                goodsnumString = goodsnumEt.getText().toString().trim();
                // One tag per tag field, with empty fields included as empty strings.
                goodsTags = new String[goodsTagsViewList.size()];
                for (int i = 0; i < goodsTagsViewList.size(); i++) {
                    goodsTags[i] = goodsTagsViewList.get(i).getText().toString().trim();
                }

                upGoods();
            }
        }
    }

    /**
     * Three linked wheels for province, city and district, backed by the local address database.
     * Moving a wheel reloads the lists below it and resets them to the first entry. The confirm
     * button copies the chosen names into the form and the ids into provinceId, cityId and
     * districtId.
     */
    private class selectAddresssPopWondow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {

        public selectAddresssPopWondow(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.popwindow_address_select, null);
            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

            setAnimationStyle(R.style.account_popwindow_anim_style);

            // A background drawable with outside touch enabled lets a tap outside the window
            // dismiss it.
            ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
            setBackgroundDrawable(dw);
            setFocusable(true);
            setOutsideTouchable(true);
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });

            // Views must be found before listeners are added and before data fills them.
            setUpViews(v);
            setUpListener();
            setUpData();

            setContentView(v);
        }

        private void setUpData() {
            try {
                String[] provinceArray = new String[provinceList.size()];
                int i = 0;
                for (Province province : provinceList) {
                    provinceArray[i] = province.getAddressName();
                    i++;
                }
                mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(publishEditActivity, provinceArray));
                // Shows the first province's cities, and through updateCities that city's
                // districts, when the popup is built.
                CurrentCityList = provinceList.get(0).getChildrenCity().getAllFromDb();
                updateCities(0);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        private void setUpViews(View v) {
            mViewProvince = (WheelView) v.findViewById(R.id.id_province);
            mViewCity = (WheelView) v.findViewById(R.id.id_city);
            mViewDistrict = (WheelView) v.findViewById(R.id.id_district);
            ConfirmSelect = (TextView) v.findViewById(R.id.txt_complete);

            mViewProvince.setVisibleItems(7);
            mViewCity.setVisibleItems(7);
            mViewDistrict.setVisibleItems(7);
        }

        private void setUpListener() {
            mViewProvince.addChangingListener(this);
            mViewCity.addChangingListener(this);
            mViewDistrict.addChangingListener(this);
            ConfirmSelect.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_complete:
                    // Confirm does nothing while any of the three lists is empty, leaving the
                    // popup open.
                    if (provinceList.size() > 0 && CurrentCityList.size() > 0 && CurrentDistrictList.size() > 0) {
                        provinceTv.setText(provinceList.get(CurrentProvinceIndex).getAddressName());
                        cityTv.setText(CurrentCityList.get(CurrentCityIndex).getAddressName());
                        areaTv.setText(CurrentDistrictList.get(CurrentDistrictIndex).getAddressName());
                        provinceId = provinceList.get(CurrentProvinceIndex).getAddressId();
                        cityId = CurrentCityList.get(CurrentCityIndex).getAddressId();
                        districtId = CurrentDistrictList.get(CurrentDistrictIndex).getAddressId();
                        dismiss();
                    }
                    break;
            }
        }

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Changing a higher wheel reloads the child lists from the database and resets the
            // lower wheels to their first item through updateCities or updateAreas.
            if (wheel == mViewProvince) {
                try {
                    CurrentProvinceIndex = newValue;
                    CurrentCityList = provinceList.get(newValue).getChildrenCity().getAllFromDb();
                    updateCities(0);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            } else if (wheel == mViewCity) {
                CurrentCityIndex = newValue;
                try {
                    CurrentDistrictList = CurrentCityList.get(newValue).getChildrenDistrict().getAllFromDb();
                    updateAreas(0);
                    MyLog.v(TAG, "****cityIndex = " + newValue);
                } catch (DbException e) {
                    e.printStackTrace();
                }

            } else if (wheel == mViewDistrict) {
                CurrentDistrictIndex = newValue;
                MyLog.v(TAG, "****districtIndex = " + newValue);
            }
        }

        /**
         * Fills the city wheel, selects its first city and loads that city's districts into the
         * district wheel.
         */
        private void updateCities(int newValue) {
            try {
                String[] cityArray = new String[CurrentCityList.size()];
                int i = 0;
                for (City city : CurrentCityList) {
                    cityArray[i] = city.getAddressName();
                    i++;
                }
                mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(publishEditActivity, cityArray));
                mViewCity.setCurrentItem(0);
                CurrentDistrictList = CurrentCityList.get(0).getChildrenDistrict().getAllFromDb();
                updateAreas(0);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        /**
         * Fills the district wheel from CurrentDistrictList and selects the first district.
         */
        private void updateAreas(int newValue) {
            String[] districtArray = new String[CurrentDistrictList.size()];
            int i = 0;
            for (District district : CurrentDistrictList) {
                districtArray[i] = district.getAddressName();
                i++;
            }
            mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(publishEditActivity, districtArray));
            mViewDistrict.setCurrentItem(0);
        }

    }

    TextView btnComplete;
    PickerView category_pv;

    /**
     * Single-wheel picker over dataTypes. Scrolling stores the chosen name in categoryString. The
     * finish button copies it into categoryText unless it is empty or the "请选择" placeholder, then
     * closes the popup held in selectCategoryPopWondow_2.
     */
    private class selectCategoryPopWondow extends PopupWindow implements View.OnClickListener {

        public selectCategoryPopWondow(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.category_select, null);
            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

            setAnimationStyle(R.style.account_popwindow_anim_style);

            ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
            setBackgroundDrawable(dw);
            setFocusable(true);
            setOutsideTouchable(true);
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            initView(v);
            setContentView(v);
        }


        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_complete:
                    if (categoryString != null && !categoryString.equals("") && !categoryString.equals("请选择")) {
                        categoryText.setText(categoryString + "");
                    }
                    // Closes through the field, which holds the latest popup built by mInit or
                    // mHandler, the same one onClick shows.
                    selectCategoryPopWondow_2.dismiss();
                    break;
            }
        }

        public void initView(View v) {
            btnComplete = (TextView) v.findViewById(R.id.tv_complete);
            category_pv = (PickerView) v.findViewById(R.id.category_pv);

            btnComplete.setOnClickListener(this);

            // PickerView receives the dataTypes list when the popup is built, which is why the
            // popup is rebuilt once the list is filled.
            category_pv.setData(dataTypes);
            category_pv.setOnSelectListener(new PickerView.onSelectListener() {

                @Override
                public void onSelect(String text) {
                    categoryString = text;
                }
            });

            // Seeds categoryString with the current category text, so pressing finish without
            // scrolling keeps the category unchanged.
            categoryString = categoryText.getText().toString().trim();
        }
    }
}
