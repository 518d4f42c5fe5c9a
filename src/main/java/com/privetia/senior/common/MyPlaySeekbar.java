package com.privetia.senior.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * The players' progress bar: it follows the playback position it is given. Seeking is done by
 * tapping a row, so the bar itself takes no touches.
 */
public class MyPlaySeekbar extends SeekBar {
    public MyPlaySeekbar(Context context) {
        super(context);
    }

    public MyPlaySeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
