/*
 * Carries out star-rating animation steps for a PreviewFragment on the handler's thread. Each
 * message names a step in its data bundle under "index". Steps 1 to 5 each fill one star image,
 * and step 6 reveals the second notice and starts the fragment's starAnimation on it. Stars are
 * only ever filled here, never cleared, so resetting them is the fragment's job.
 */
package com.zenlanor.cma.clauncher.theme;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zenlanor.cma.clauncher.theme.app.R;

final class StarRatingHandler extends Handler
{
    final PreviewFragment fragment;

    public StarRatingHandler(PreviewFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        Bundle data = msg.getData();
        // A message sent without data gets an empty bundle from getData, so the index reads as 0
        // and the default case ignores it.
        int current = data.getInt("index");
        switch (current)
        {
            case 1:
                fragment.starImageView1.setBackgroundResource(R.drawable.star_full);
                break;
            case 2:
                fragment.starImageView2.setBackgroundResource(R.drawable.star_full);
                break;
            case 3:
                fragment.starImageView3.setBackgroundResource(R.drawable.star_full);
                break;
            case 4:
                fragment.starImageView4.setBackgroundResource(R.drawable.star_full);
                break;
            case 5:
                fragment.starImageView5.setBackgroundResource(R.drawable.star_full);
                break;
            case 6:
                fragment.tvNotice2.setVisibility(View.VISIBLE);
                // Any earlier animation is cleared before starAnimation is attached, so repeating
                // step 6 restarts it from the beginning instead of stacking animations.
                fragment.tvNotice2.clearAnimation();
                fragment.tvNotice2.setAnimation(fragment.starAnimation);
                fragment.starAnimation.startNow();
                break;
            default:
                break;
        }
    }
}
