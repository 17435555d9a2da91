package com.evlavex.android.zhanpianyi.activity.guide;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evlavex.android.zhanpianyi.LoadAppActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.StartHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the first-run guide (the launcher). */
@RunWith(RobolectricTestRunner.class)
public class GuideStartTest {

    @Test
    public void firstLaunchShowsTheGuideAndTheSecondSkipsIt() {
        Activity guide = Robolectric.buildActivity(Guideactivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
            StartHelper.settle();
        }
        View open = guide.findViewById(R.id.guide_four_open);
        StartHelper.waitUntil("the open button", () -> open.getVisibility() == View.VISIBLE);
        open.performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoadAppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        Activity again = Robolectric.buildActivity(Guideactivity.class).setup().get();
        assertEquals(LoadAppActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
