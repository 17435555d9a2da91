/*
 * Robolectric test of the city picker against a local backend. It waits until the list matches the
 * backend's cities table, then filters by typing. It checks that the tapped city reaches the home
 * screen's location label and the static city id.
 */
package com.evlavex.android.zhanpianyi;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Choosing a city from the local table filled from /cities/retrieve. */
@RunWith(RobolectricTestRunner.class)
public class CitySortsStartTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0).useAsProxy();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // The adapter counts header views too, so they are taken off; a list with no adapter yet
        // counts as zero rows.
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount();
    }

    @Test
    public void theListComesFromTheServerFiltersAndThePickShowsOnHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CitySortsActivity sorts = StartHelper.tap(main, R.id.location, CitySortsActivity.class);
        ListView list = (ListView) sorts.findViewById(android.R.id.list);
        int cities = backend.data.table("cities").size();
        // The list fills from the backend asynchronously, so the looper runs until every row of
        // the cities table is shown.
        StartHelper.waitUntil("the city list", () -> rows(list) == cities);
        assertEquals("北京市", ((TextView) sorts.findViewById(R.id.city_hot_1)).getText().toString());

        StartHelper.type(sorts, R.id.search, "杭");
        // The one-character filter must leave exactly one city, the row clicked next.
        assertEquals(1, rows(list));
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(sorts.isFinishing());
        assertEquals("杭州市", ((TextView) main.findViewById(R.id.location)).getText().toString());
        assertEquals("3301", MainActivity.curCityId);
    }
}
