/*
 * ScrollView that reports every change of scroll position to at most one listener, after the
 * platform has handled the change.
 */
package com.jalrorio.access.mobileflm.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports scroll changes to a listener
 */
public class NokiaScrollView extends ScrollView {

    private NokiaScrollViewListener scrollViewListener = null;

    public NokiaScrollView(Context context) {
        super(context);
    }

    public NokiaScrollView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    public NokiaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int x,int y, int oldx, int oldy){
        // The parent's handling runs first, and then the listener receives both the new and the
        // old offsets.
        super.onScrollChanged(x, y, oldx, oldy);
        if(scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    /**
     * A new listener replaces the old one, and passing null turns notifications off.
     */
    public void setScrollViewListener(NokiaScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

}
