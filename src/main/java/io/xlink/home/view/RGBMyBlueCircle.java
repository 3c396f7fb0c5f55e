/*
 * Paints a filled, anti-aliased blue disc on every draw pass.
 */
package io.xlink.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RGBMyBlueCircle extends View {

	Paint paint=new Paint();

	public RGBMyBlueCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.FILL);
	    // The centre (30, 30) and radius 30 are raw pixels, so the disc fills the top-left 60 by
	    // 60 square at any density.
	    canvas.drawCircle(30, 30, 30, paint);
	}

}
