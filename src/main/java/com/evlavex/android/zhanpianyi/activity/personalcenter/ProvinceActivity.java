/*
 * Lists provinces from a local xUtils database file in pinyin-letter order and opens CityActivity
 * for the tapped one. initUIData loads every ZpyProvince row, and filledData copies each into a
 * new object carrying a sort letter. The list is then sorted with PinyinComp_Pro and bound to
 * ProvinceAdapter. The tapped row's id and name travel to CityActivity in a bundle, and a static
 * field exposes the instance between onCreate and onDestroy.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.ProvinceAdapter;
import com.evlavex.android.zhanpianyi.models.mine.PinyinComp_Pro;
import com.evlavex.android.zhanpianyi.models.mine.ZpyProvince;
import com.evlavex.android.zhanpianyi.utils.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProvinceActivity extends BaseBackActivity {
    public static ProvinceActivity provinceActivity;
    private static final String    TAG = ProvinceActivity.class.getSimpleName();
    private TextView               titleText;
    private ListView               provinceList;
    ProvinceAdapter                provinceAdapter;
    DbUtils                        dbUtils = null;
    private CharacterParser        characterParser;
    private PinyinComp_Pro         pinyinComparator;
    private List<ZpyProvince>      provinces = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provinceActivity = this;
        setContentView(R.layout.activity_more_province);
        findView();
        // initUI must come before initUIData: filledData calls characterParser and the sort uses
        // pinyinComparator, and both are created there.
        initUI();
        initUIData();
    }

    private void findView() {
        titleText = (TextView) findView(R.id.title_text);
        titleText.setText("省份选择");
        findView(R.id.left_title_img).setOnClickListener(this);
        provinceList = (ListView) findView(R.id.provinceList);
    }

    private void initUI() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComp_Pro();
    }

    private void initUIData() {
        try {
            dbUtils = DbUtils.create(this, "zpydb_0206.data");
            // If opening the file or the query throws DbException, the catch only prints it, so no
            // adapter is set and the list stays empty.
            provinces = dbUtils.findAll(Selector.from(ZpyProvince.class));
            dbUtils.configDebug(true);
            provinces = filledData(provinces);
            // The cast holds because filledData always returns an ArrayList.
            Collections.sort((ArrayList<ZpyProvince>) provinces,
                    pinyinComparator);
            provinceAdapter = new ProvinceAdapter(this, provinces);
            provinceList.setAdapter(provinceAdapter);
            provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // position indexes the same sorted provinces list that was given to the
                    // adapter, so the tapped row and the data passed on line up.
                    Intent intent = new Intent(ProvinceActivity.this,
                            CityActivity.class);
                    Bundle bundle = new Bundle();
                    // The id is sent as a string, e.g. id 11 arrives as "11" under province_id,
                    // together with the name under provinceName.
                    bundle.putString(
                            "province_id",
                            new StringBuilder(String.valueOf(provinces.get(
                                    position).getId())).toString());
                    bundle.putString("provinceName", provinces.get(position)
                            .getName());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns new ZpyProvince objects holding only name, id and a sort letter. The letter comes
     * from the stored hanyupinyin when that is not null, otherwise from the first letter of the
     * name's pinyin as given by CharacterParser.
     */
    private List<ZpyProvince> filledData(List<ZpyProvince> date) {
        List<ZpyProvince> mSortList = new ArrayList<ZpyProvince>();
        for (int i = 0; i < date.size(); i++) {
            ZpyProvince sortModel = new ZpyProvince();
            sortModel.setName(date.get(i).getName());
            sortModel.setId(date.get(i).getId());
            String pinyin = characterParser.getSelling(date.get(i).getName());
            // Override for one reading: "zhongqingshi" becomes "chongqingshi", so that entry is
            // filed under C instead of Z; it only matters when hanyupinyin is null.
            if (pinyin.equals("zhongqingshi"))
                pinyin = "chongqingshi";
            String sortString;
            if (date.get(i).getHanyupinyin() == null) {
                sortString = pinyin.substring(0, 1).toUpperCase();
            } else {
                sortString = date.get(i).getHanyupinyin().substring(0, 1)
                        .toUpperCase();
            }
            // Anything other than a single A–Z letter, e.g. a pinyin starting with a digit, is
            // grouped under "#".
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_title_img:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        provinceActivity = null;
        super.onDestroy();
    }
}
