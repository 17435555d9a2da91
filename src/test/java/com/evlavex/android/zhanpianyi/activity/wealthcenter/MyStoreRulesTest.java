/*
 * Checks that saving a goods item's new quantity from the publish-edit screen, without touching
 * the region picker, leaves the goods row's province, city and district ids as they were. The test
 * loads the app's regions, logs member 10002 in as a store owner and edits one goods row passed in
 * the launch intent. It then confirms the save and reads the row back from the backend data.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;

import backend.Backend;
import backend.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.evlavex.android.zhanpianyi.activity.wealthcenter.WealthTests.*;
import static org.junit.Assert.assertEquals;

/** The rules the my-store jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MyStoreRulesTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0).useAsProxy();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void goodsEditedWithoutThePickerKeepTheirRegion() throws Exception {
        // Loads the region table before the edit screen starts, because the wait for the district
        // name below depends on it.
        loadRegions(app);
        logIn(backend, app, 10002);
        // This is set after logIn, which clears storeNo to an empty string. In the reverse order
        // the store number would be lost.
        CommonSettingProvider.MainSet.setValue(app, "storeNo", "S10002");
        CommonSettingProvider.MainSet.setStoreStatus(app, "1");
        MyStorePublishEditActivity edit = start(MyStorePublishEditActivity.class,
                new Intent(app, MyStorePublishEditActivity.class).putExtra("mapList", new ArrayList<>(List.of(
                        Data.row("goodsNo", "G1003", "storeNo", "S10002", "goodsStatus", 0.0)))));
        // Waits until the area field shows the row's district name, so the save below starts from
        // a fully filled form.
        waitFor(() -> "西湖区".equals(text(edit, R.id.area_et)));
        type(edit, R.id.goodsnum_et, "25");
        click(edit, R.id.right_title_text);
        clickText(dialog().getWindow().getDecorView(), app.getString(R.string.ok));
        waitFor(() -> "操作成功！".equals(toast()));
        Map<String, Object> goods = backend.data.find("mgoods", "goodsNo", "G1003");
        assertEquals(25.0, (Double) goods.get("goodsNum"), 0);
        // The three region ids must still be 33, 3301 and 330106 after the save, since only
        // goodsNum was edited.
        assertEquals(List.of(33.0, 3301.0, 330106.0),
                List.of(goods.get("provinceId"), goods.get("cityId"), goods.get("districtId")));
    }
}
