package com.zenlanor.cma.clauncher.theme;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zenlanor.cma.clauncher.theme.app.R;

final class StarRatingHandler extends Handler
{
    final PreviewFragment fragment;

    public StarRatingHandler(PreviewFragment ppt)
    {
        this.fragment = ppt;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        Bundle data = msg.getData();
        int current = data.getInt("index");
        switch (current)
        {
            case 1:
                fragment.star1Image.setBackgroundResource(R.drawable.star_full);
                break;
            case 2:
                fragment.star2Image.setBackgroundResource(R.drawable.star_full);
                break;
            case 3:
                fragment.star3Image.setBackgroundResource(R.drawable.star_full);
                break;
            case 4:
                fragment.star4Image.setBackgroundResource(R.drawable.star_full);
                break;
            case 5:
                fragment.star5Image.setBackgroundResource(R.drawable.star_full);
                break;
            case 6:
                fragment.notice2Text.setVisibility(View.VISIBLE);
                fragment.notice2Text.clearAnimation();
                fragment.notice2Text.setAnimation(fragment.starAnimation);
                fragment.starAnimation.startNow();
                break;
            default:
                break;
        }
    }
}
