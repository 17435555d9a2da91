/*
 * Robolectric tests of the splash path on a second launch, run against a local backend. With the
 * network up, the splash fills the address store and both bundled databases before home opens.
 * With no network, or a backend that never answers, it still moves on to home.
 */
package com.evlavex.android.zhanpianyi;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import backend.Backend;

import com.evlavex.android.zhanpianyi.db.address.AddressQueryImpl;
import com.evlavex.android.zhanpianyi.utils.DBUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On a second launch the splash loads the address data and the bundled databases, then opens the home screen. */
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

    /** A second launch: the guide, seen once, is skipped and the splash opens. */
    private static Activity secondLaunch() throws Exception {
        StartHelper.launch();
        // The first launch only gets past the guide; the second launcher must finish itself and
        // hand over to the splash.
        Activity launcher = StartHelper.launch();
        assertTrue(launcher.isFinishing());
        return StartHelper.follow(launcher, LoadAppActivity.class);
    }

    @Test
    public void aSecondLaunchSkipsTheGuideTheSplashLoadsAddressesAndDatabasesThenHomeOpens() throws Exception {
        Activity splash = secondLaunch();
        MainActivity home = StartHelper.follow(splash, MainActivity.class);
        assertEquals("苏州市", ((TextView) home.findViewById(R.id.location)).getText().toString());

        Context ctx = RuntimeEnvironment.getApplication();
        AddressQueryImpl address = new AddressQueryImpl(ctx);
        // Provinces are the address rows whose addressType is 1; the local address store must hold
        // exactly that many after the splash.
        int provinces = backend.data.where("address", a -> ((Number) a.get("addressType")).intValue() == 1).size();
        assertEquals(provinces, address.queryAllProvince().size());
        assertTrue(DBUtil.checkHotelMetaDB(ctx));
        assertTrue(DBUtil.checkZpyMetaDB(ctx));
    }

    @Test
    public void offlineOrUnansweredTheSplashGoesOnToHomeWithoutTheAddresses() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back for the second half of the test.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the splash shows the check-network toast and must still finish
        // and open home.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = secondLaunch();
        assertEquals(ctx.getString(R.string.please_check_network), StartHelper.lastToast());
        StartHelper.follow(splash, MainActivity.class);
        assertTrue(splash.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Stopping the backend leaves requests unanswered; the next launch's splash must still
        // reach home.
        backend.stop();
        Activity again = StartHelper.follow(StartHelper.launch(), LoadAppActivity.class);
        StartHelper.follow(again, MainActivity.class);
    }
}
