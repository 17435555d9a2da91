/*
 * Checks the start-up path: launching shows a four-page guide, and on its last page an open button
 * appears that starts the splash activity and finishes the guide. A second test rebuilds the image
 * guide as the system would after a configuration change and expects it to go straight on to the
 * splash and finish.
 */
package com.evlavex.android.zhanpianyi.activity.guide;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evlavex.android.zhanpianyi.GuidePageActivity;
import com.evlavex.android.zhanpianyi.LoadAppActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.StartHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run guide (the launcher). */
@RunWith(RobolectricTestRunner.class)
public class GuideStartTest {

    @Test
    public void theFirstLaunchShowsTheGuideAndItsLastPageOpensTheSplash() throws Exception {
        Activity guide = StartHelper.launch();
        assertEquals(Guideactivity.class, guide.getClass());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Shows pages 1 to 3 in turn and settles after each, so the last page's open button can
        // become visible.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
            StartHelper.settle();
        }
        View open = guide.findViewById(R.id.guide_four_open);
        StartHelper.waitUntil("the open button", () -> open.getVisibility() == View.VISIBLE);
        open.performClick();
        StartHelper.follow(guide, LoadAppActivity.class);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theImageGuideRecreatedByTheSystemGoesOnToTheSplash() {
        // setup runs create, start and resume; recreate then destroys and rebuilds the activity,
        // and the next intent it started must name the splash.
        ActivityController<GuidePageActivity> guide = Robolectric.buildActivity(GuidePageActivity.class).setup();
        guide.recreate();
        assertEquals(LoadAppActivity.class.getName(),
                shadowOf(guide.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.get().isFinishing());
    }
}
