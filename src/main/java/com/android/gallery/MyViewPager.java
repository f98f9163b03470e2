/*
 * A ViewPager subclass with only the constructor the layout inflater calls, so it can be declared
 * in XML.
 */
package com.android.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the viewer's layout (activity_medium).
 */
public class MyViewPager extends ViewPager
{
    public MyViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
