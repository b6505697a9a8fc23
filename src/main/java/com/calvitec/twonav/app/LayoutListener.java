/*
 * Global layout listener that shrinks the content view of a SoftKeyboardResizer so it fits above
 * the soft keyboard, and restores full size once the keyboard is gone.
 */
package com.calvitec.twonav.app;

import android.graphics.Rect;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final SoftKeyboardResizer layout;

    LayoutListener(final SoftKeyboardResizer layout) 
    {
        this.layout = layout;
    }

    @Override
    public final void onGlobalLayout() 
    {
        Rect r = new Rect();

        layout.contentView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.bottom - r.top;

        Rect r2 = new Rect();

        layout.contentView.getWindowVisibleDisplayFrame(r2);
        int visibleWidth = r2.right - r2.left;

        int displayHeight = layout.contentView.getRootView().getHeight();

        // Work happens only while the keyboard is flagged visible, or after it was hidden while
        // this listener still counts it as shown.
        boolean show = SoftKeyboardResizer.currentActivity.keyboardVisible;
        boolean hide = !SoftKeyboardResizer.currentActivity.keyboardVisible && layout.keyboardShown;

        if( !show && !hide ) 
        {
             return;
        }

        // An unchanged visible height means there is nothing to adjust on this pass.
        if (visibleHeight != layout.lastVisibleHeight) 
        {
            if( SoftKeyboardResizer.currentActivity.keyboardVisible )
            {
                layout.keyboardShown = true;
            }
            else if( visibleWidth == SoftKeyboardResizer.lastDisplayWidth &&
                        visibleHeight >= displayHeight)
            {
                layout.keyboardShown = false;
            }
             
            // Same width with the keyboard gone resets both dimensions to MATCH_PARENT;
            // lastVisibleHeight is not updated in this branch.
            if(visibleWidth == SoftKeyboardResizer.lastDisplayWidth && !layout.keyboardShown)
            {
                layout.contentLayoutParams.height = LayoutParams.MATCH_PARENT;
                layout.contentLayoutParams.width = LayoutParams.MATCH_PARENT;
                layout.contentView.requestLayout();
            }
            else
            {
                int heightDifference = displayHeight - visibleHeight;
                // A gap over a quarter of the display counts as a keyboard: with displayHeight
                // 1920 and visibleHeight 1100 the gap 820 exceeds 480, so height becomes 1100; a
                // 100-pixel gap keeps 1920.
                if (heightDifference > (displayHeight / 4)) 
                {
                    layout.contentLayoutParams.height = displayHeight - heightDifference;
                } 
                else 
                {
                    layout.contentLayoutParams.height = displayHeight;
                }
                layout.contentView.requestLayout();

                // Remembering height and width here lets the next layout pass detect a change.
                layout.lastVisibleHeight = visibleHeight;
                SoftKeyboardResizer.lastDisplayWidth = visibleWidth;
            }
        }
    }
}
