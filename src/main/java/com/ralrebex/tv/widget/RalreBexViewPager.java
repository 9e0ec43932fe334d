/*
 * A ViewPager whose constructors set a private touch-slop field to 5 and log it. It also declares
 * a public drag flag and fields for the initial and last touch positions and an active pointer id,
 * which start at -1 for no pointer.
 */
package com.ralrebex.tv.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import com.ralrebex.tv.debug.Console;

public class RalreBexViewPager extends ViewPager {

    public RalreBexViewPager(Context context) {
        super(context);
        ViewConfiguration.get(context);

        mTouchSlop = 5;
        Console.d(TAG, "mTouchSlop = " + mTouchSlop);
    }

    public RalreBexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration.get(context);

        mTouchSlop = 5;
        Console.d(TAG, "mTouchSlop = " + mTouchSlop);
    }

    private static final String TAG = RalreBexViewPager.class.getName();
    public boolean mIsableToDrag = false;

    private float mInitialMotionX;
    private float mInitialMotionY;
    private float mLastMotionX;
    private float mLastMotionY;
    private static final int INVALID_POINTER = -1;
    private int mActivePointerId = INVALID_POINTER;
    private int mTouchSlop;

}
