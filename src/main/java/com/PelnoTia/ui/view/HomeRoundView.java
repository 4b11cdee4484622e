/*
 * A RoundView sized to fill its parent, drawing the percent it is given.
 */
package com.PelnoTia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * The home screen's goal ring. It fills parentLayout, which it is added to over the rings before
 * it; type is 0 for the empty ring of a start or reset and 1 for the day's progress.
 */
public class HomeRoundView extends RoundView {

	public HomeRoundView(Context context, AttributeSet attrs, ViewGroup parentLayout, int type, int percent) {
		super(context, attrs, percent);
		// With MATCH_PARENT both ways the view takes the parent's full size, and RoundView draws
		// the ring in the largest centred square.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
