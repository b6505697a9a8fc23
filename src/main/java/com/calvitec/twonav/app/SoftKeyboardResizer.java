package com.calvitec.twonav.app;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public final class SoftKeyboardResizer
{

	// The top level layout of the window, make it global to re-layout the window
	View contentView;

	static int lastDisplayWidth = 0;
    static TwoNavActivity currentActivity = null;
	
	// The layout parameter is used to re-layout the window
	FrameLayout.LayoutParams contentLayoutParams;



	// Remember the height before re-layout
	// and compare to the new height to know wether the layout is re-layout
	// to larger or smaller
	int lastVisibleHeight = 0;


    boolean keyboardShown = false; 

	private SoftKeyboardResizer(Activity activity)
	{

		// Get top level layout
		FrameLayout content = (FrameLayout) activity.findViewById(
				android.R.id.content);

		// Assumes the content frame already has a child, so the activity must have called
		// setContentView before attach.
		contentView = content.getChildAt(0);

		// Remember the visible width of the window
		lastDisplayWidth = getVisibleWidth(contentView);


		// Add layout listener on the top level layout
		ViewTreeObserver vto = contentView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new LayoutListener(this));

		contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();

	}

    private static int getVisibleWidth(View contentView)
    {
        Rect rect = new Rect();

        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.right - rect.left;
    }

	/**
	 * Only a TwoNavActivity may be passed; any other activity throws ClassCastException after the
	 * listener has already been registered.
	 */
	public static void attach(Activity activity)
	{
		// The listener registered in the constructor keeps the resizer alive, so the new instance
		// needs no field of its own.
		new SoftKeyboardResizer(activity);
		currentActivity = (TwoNavActivity)activity;
	}

}
