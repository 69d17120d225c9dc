/*
 * When the scale animation ends, hands the fragment's starAnimatorTask to the fragment's executor;
 * the start and repeat callbacks do nothing.
 */
package com.zenlanor.cma.clauncher.theme;

import android.view.animation.Animation;

final class ScaleAnimationListener implements Animation.AnimationListener
{
    final PreviewFragment fragment;

    ScaleAnimationListener(PreviewFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        fragment.executor.execute(fragment.starAnimatorTask);
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }
}
