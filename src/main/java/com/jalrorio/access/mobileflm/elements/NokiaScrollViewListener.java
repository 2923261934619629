/*
 * Callback that receives the scrolling view together with its new and old scroll offsets.
 */
package com.jalrorio.access.mobileflm.elements;

public interface NokiaScrollViewListener {

    void onScrollChanged(NokiaScrollView scrollView,
                         int x, int y, int oldx, int oldy);

}
