/*
 * Sends six messages to the fragment's starRatingHandler, one every 200 ms, each carrying an
 * "index" extra that counts from 1 to 6.
 */
package com.zenlanor.cma.clauncher.theme;

import android.os.Bundle;
import android.os.Message;

// 依次点亮五颗星，然后显示第二条提示
final class StarAnimator implements Runnable
{
    private static final int PAUSE_MILLIS = 200;
    final PreviewFragment fragment;

    StarAnimator(PreviewFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void run()
    {
        for (int index = 1; index <= 6; index++)
        {
            try
            {
                Thread.sleep(PAUSE_MILLIS);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the sequence early, so no later index is sent.
                return;
            }
            Message msg = fragment.starRatingHandler.obtainMessage();
            Bundle data = new Bundle();
            data.putInt("index", index);
            msg.setData(data);
            fragment.starRatingHandler.sendMessage(msg);
        }
    }
}
