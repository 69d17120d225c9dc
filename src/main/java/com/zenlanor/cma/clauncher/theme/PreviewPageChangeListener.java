/*
 * Keeps the page dots in step with the ViewPager and starts the hand animation when the last page
 * is selected; scroll callbacks are ignored.
 */
package com.zenlanor.cma.clauncher.theme;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import java.util.List;

final class PreviewPageChangeListener implements ViewPager.OnPageChangeListener
{
    final ThemePreviewActivity activity;
    final List<Fragment> fragments;

    PreviewPageChangeListener(ThemePreviewActivity activity, List<Fragment> fragments)
    {
        this.activity = activity;
        this.fragments = fragments;
    }

    @Override
    public final void onPageSelected(int position)
    {
        // ScreenNumView redraws only inside updateIndicators, so the index must be written before
        // that call.
        activity.screenIndicator.currentIndex = position;
        activity.screenIndicator.updateIndicators();
        // 最后一页（提示页）显示时播放手势动画
        if (position == fragments.size() - 1)
        {
            // The last entry in the list must be a PreviewFragment for this cast to succeed.
            PreviewFragment fragment = (PreviewFragment) fragments.get(position);
            fragment.ivHand.startAnimation(fragment.handAnimation);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }
}
