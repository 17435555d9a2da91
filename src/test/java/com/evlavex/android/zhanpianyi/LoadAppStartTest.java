package com.evlavex.android.zhanpianyi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import backend.Backend;

import com.evlavex.android.zhanpianyi.db.address.AddressQueryImpl;
import com.evlavex.android.zhanpianyi.utils.DBUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: the splash loads the address data and the bundled databases, then opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LoadAppStartTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0).useAsProxy();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void splashLoadsAddressesCopiesDatabasesAndOpensHome() {
        Activity splash = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        Intent[] next = new Intent[1];
        StartHelper.waitUntil("the home screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        Context ctx = RuntimeEnvironment.getApplication();
        AddressQueryImpl address = new AddressQueryImpl(ctx);
        int provinces = backend.data.where("address", a -> ((Number) a.get("addressType")).intValue() == 1).size();
        assertEquals(provinces, address.queryAllProvince().size());
        assertTrue(DBUtil.checkHotelMetaDB(ctx));
        assertTrue(DBUtil.checkZpyMetaDB(ctx));
    }

    @Test
    public void offlineTheSplashWarnsAndStays() {
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        StartHelper.settle();
        assertEquals(ctx.getString(R.string.please_check_network), StartHelper.lastToast());
        StartHelper.settle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
