/*
 * onDraw draws the ring from the view's current size and from a percent fixed at construction, so
 * showing a new percent needs a new view.
 */
package com.PelnoTia.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The goal ring: a full grey track and, on it, a green arc of percent (0 to 100) of the day's
 * goal, from the top clockwise. The track is opaque, so a ring drawn over older ones hides them.
 */
public class RoundView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int percent;

	public RoundView(Context context, AttributeSet attrs, int percent) {
		super(context, attrs);
		this.percent = percent;
		paint.setStyle(Paint.Style.STROKE);
	}

	public int getPercent() {
		return percent;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10;
		// The stroke is centred on the oval's edge, so the oval is inset by half a stroke. In a
		// 200×100 view, size is 100 and stroke is 10, so the oval runs from (55, 5) to (145, 95).
		float left = (getWidth() - size + stroke) / 2;
		float top = (getHeight() - size + stroke) / 2;
		RectF oval = new RectF(left, top, left + size - stroke, top + size - stroke);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x43, 0xA0, 0x47));
		// -90 degrees is the top, and a positive sweep runs clockwise, so 50 percent sweeps 180
		// degrees, down to the bottom.
		canvas.drawArc(oval, -90, 360 * percent / 100f, false, paint);
	}
}
