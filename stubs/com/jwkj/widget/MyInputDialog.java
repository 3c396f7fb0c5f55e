// Stand-in for the camera SDK's in-page input dialog (outside code).
package com.jwkj.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A small input box (title, one masked text field, OK and cancel buttons) shown inside a mask
 * layout of the page that hosts it rather than as a window. Cancel hides it; OK calls the
 * listener, which decides whether to hide it.
 */
public class MyInputDialog {

	/** Called when the OK button (button 1) is tapped. */
	public interface OnButtonOkListener {
		void onClick();
	}

	private final LinearLayout view;
	private final TextView title;
	private final EditText input1;
	private final Button btn1;
	private final Button btn2;
	private OnButtonOkListener onButtonOkListener;
	private boolean isShowing = false;
	private RelativeLayout mask;

	public MyInputDialog(Context context) {
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.WHITE);
		view.setPadding(pad, pad, pad, pad);
		view.setClickable(true);

		title = new TextView(context);
		title.setTextColor(Color.BLACK);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		view.addView(title);

		input1 = new EditText(context);
		input1.setSingleLine(true);
		input1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		view.addView(input1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		btn1 = new Button(context);
		btn2 = new Button(context);
		buttons.addView(btn1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btn2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		view.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onButtonOkListener != null) {
					onButtonOkListener.onClick();
				}
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mask != null) {
					hide(mask);
				}
			}
		});
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setBtn1_str(String text) {
		btn1.setText(text);
	}

	public void setBtn2_str(String text) {
		btn2.setText(text);
	}

	public void setInput1HintText(int resId) {
		input1.setHint(resId);
	}

	public String getInput1Text() {
		return input1.getText().toString();
	}

	public void setOnButtonOkListener(OnButtonOkListener listener) {
		this.onButtonOkListener = listener;
	}

	/** Puts the box in the middle of mask and shows mask. */
	public void show(RelativeLayout mask) {
		this.mask = mask;
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mask.removeAllViews();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, view.getResources().getDisplayMetrics());
		lp.setMargins(margin, 0, margin, 0);
		mask.addView(view, lp);
		mask.setVisibility(View.VISIBLE);
		isShowing = true;
	}

	/** Takes the box out of mask and hides mask. */
	public void hide(RelativeLayout mask) {
		mask.removeView(view);
		mask.setVisibility(View.GONE);
		isShowing = false;
	}

	public boolean isShowing() {
		return isShowing;
	}
}
