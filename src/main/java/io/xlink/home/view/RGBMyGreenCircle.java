/*
 * Paints an anti-aliased green disc, both filled and stroked, on every draw pass.
 */
package io.xlink.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RGBMyGreenCircle extends View {

	Paint paint=new Paint();

	public RGBMyGreenCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setAntiAlias(true);
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	    // The centre (30, 30) and radius 30 are raw pixels that density does not scale, so the
	    // disc sits in the top-left 60 by 60 pixel square.
	    canvas.drawCircle(30, 30, 30, paint);
	}

}
