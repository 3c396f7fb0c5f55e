/*
 * Draws a density-sized disc, red until setColor changes it, with a thin outline; changR picks a
 * radius from the screen density and onDraw uses it as both centre and radius.
 */
package io.xlink.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import io.xlink.home.R;

public class RGBMySelectCircle  extends View{

	int color=Color.RED;

	public RGBMySelectCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: density 2.0 gives 25, so the disc spans a 50 pixel square; density 0.75 gives
		// 18, and exactly 1 gives 20.
		int dpsize=changR(getContext());
		Paint circlep =new Paint();
		circlep.setAntiAlias(true);
		circlep.setColor(getResources().getColor(R.color.circlewhite));
		circlep.setStyle(Paint.Style.STROKE);
		circlep.setStrokeWidth(2f);
		
		canvas.drawCircle(dpsize, dpsize, dpsize, circlep);
		
		Paint paint=new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
	    // The fill shares the outline's centre and radius, so it paints over the inner half of the
	    // 2-pixel stroke.
	    canvas.drawCircle(dpsize, dpsize, dpsize, paint);
	}
	
	public static int changR(Context context){
		float scale = context.getResources().getDisplayMetrics().density;
		int R = 20;
		if (scale > 1) {
			R=25;
		} else if(scale<1){
			R=18;
		}else{
			R=20;
		}
		return R;
		
	}
	
	public void setColor(int c){
		color=c;
		invalidate();
		
	}
}
