package io.xlink.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel of the RGB light dialog: hue runs round the circle, saturation grows from white at
 * the centre to the full hue at the rim. Touching it moves a marker; when the finger is lifted the
 * colour under the marker is reported once as red, green and blue (0-255).
 */
public class ColorPickerView_1 extends View {

	private static final int[] HUES = new int[] { Color.RED, Color.MAGENTA, Color.BLUE,
			Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED };

	public interface OnColorChangedListener {
		void onColorChanged(int red, int green, int blue);
	}

	private OnColorChangedListener listener;
	private Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float cx, cy, radius;
	private float markX = -1, markY = -1;

	public ColorPickerView_1(Context context, AttributeSet attrs) {
		super(context, attrs);
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setStrokeWidth(3f);
		markPaint.setColor(Color.BLACK);
	}

	public void setOnColorChangedListenner(OnColorChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		cx = w / 2f;
		cy = h / 2f;
		radius = Math.min(w, h) / 2f - 6;
		if (radius <= 0) {
			return;
		}
		wheelPaint.setShader(new SweepGradient(cx, cy, HUES, null));
		whitePaint.setShader(new RadialGradient(cx, cy, radius, Color.WHITE, 0x00FFFFFF,
				Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (radius <= 0) {
			return;
		}
		canvas.drawCircle(cx, cy, radius, wheelPaint);
		canvas.drawCircle(cx, cy, radius, whitePaint);
		if (markX >= 0) {
			canvas.drawCircle(markX, markY, 10, markPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (radius <= 0) {
			return false;
		}
		float dx = event.getX() - cx;
		float dy = event.getY() - cy;
		float d = (float) Math.sqrt(dx * dx + dy * dy);
		if (d > radius) {
			// Outside the rim the marker stays on the rim in the touched direction.
			dx = dx * radius / d;
			dy = dy * radius / d;
			d = radius;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			// falls through: the marker follows the finger from the first touch
		case MotionEvent.ACTION_MOVE:
			markX = cx + dx;
			markY = cy + dy;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			markX = cx + dx;
			markY = cy + dy;
			invalidate();
			int color = colorAt(dx, dy, d);
			if (listener != null) {
				listener.onColorChanged(Color.red(color), Color.green(color), Color.blue(color));
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The colour drawn at offset (dx, dy) from the centre: the hue of the sweep at that angle,
	 * mixed with white in proportion to the distance from the rim.
	 */
	private int colorAt(float dx, float dy, float d) {
		double unit = Math.atan2(dy, dx) / (2 * Math.PI);
		if (unit < 0) {
			unit += 1;
		}
		float p = (float) (unit * (HUES.length - 1));
		int i = (int) p;
		if (i >= HUES.length - 1) {
			i = HUES.length - 2;
		}
		float f = p - i;
		int c0 = HUES[i];
		int c1 = HUES[i + 1];
		float r = Color.red(c0) + (Color.red(c1) - Color.red(c0)) * f;
		float g = Color.green(c0) + (Color.green(c1) - Color.green(c0)) * f;
		float b = Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * f;
		float s = d / radius;
		r = 255 + (r - 255) * s;
		g = 255 + (g - 255) * s;
		b = 255 + (b - 255) * s;
		return Color.rgb(Math.round(r), Math.round(g), Math.round(b));
	}
}
