package com.talderex.dongxi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talderex.dongxi.R;
import com.talderex.dongxi.app.HomeActivity;
import com.talderex.dongxi.app.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The intro pager: its pages are fragments added as the pager turns, and the last page's button
 * opens the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvancedFragmentStatePagerAdapterTest {

    @Test
    public void lastIntroPageOpensHome() {
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.wel_view_pager);
        assertNull(pager.findViewById(R.id.iv_enter_app));

        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        pager.findViewById(R.id.iv_enter_app).performClick();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
