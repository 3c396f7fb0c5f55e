/*
 * Draws a disc whose colour callers can change at runtime; it starts white and setColor swaps it.
 */
package io.xlink.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RGBMyHistoryCircle extends View {

	Paint paint=new Paint();
	/**
	 * ARGB colour read by onDraw, white until setColor is called.
	 */
	int color=Color.WHITE;

	public RGBMyHistoryCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
	    canvas.drawCircle(30, 30, 30, paint);
	}
	public void setColor(int c){
		color=c;
		// invalidate schedules a redraw so the new colour shows; without it the old disc stays
		// until something else triggers onDraw.
		invalidate();
		
	}
}
