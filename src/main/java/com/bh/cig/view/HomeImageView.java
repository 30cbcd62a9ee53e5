/*
 * Image view that ignores requests to enter the pressed state on platform versions below Jelly
 * Bean. Requests to leave that state still pass through to ImageView.
 */
package com.bh.cig.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HomeImageView extends ImageView
{
    /**
     * This is computed once when the class loads. It is false on API 16 and above, where
     * setPressed behaves exactly as in ImageView.
     */
    private static final boolean INTERCEPT_PRESS_TRUE_STATE = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN);

    public HomeImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public HomeImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HomeImageView(Context context)
    {
        super(context);
    }

    @Override
    public void setPressed(boolean pressed)
    {
        if (INTERCEPT_PRESS_TRUE_STATE && pressed)
        {
            return;
        }

        super.setPressed(pressed);
    }
}
