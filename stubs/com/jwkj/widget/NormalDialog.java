/*
 * Stand-in for the brand-2 camera SDK's dialog widget (com.jwkj.widget.NormalDialog).
 */
package com.jwkj.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog shown either as a loading box (spinner and title) or as a question with a title, a
 * text and two buttons. The first button closes the dialog and then calls the OK listener; the
 * second calls the cancel listener, or closes the dialog when none is set.
 */
public class NormalDialog extends Dialog {

	private String title;
	private String content;
	private String btn1;
	private String btn2;
	private int style;
	private TextView titleView;
	private OnButtonOkListener onButtonOkListener;
	private OnButtonCancelListener onButtonCancelListener;

	public NormalDialog(Context context) {
		this(context, "", "", "", "");
	}

	public NormalDialog(Context context, String title, String content, String btn1, String btn2) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.title = title;
		this.content = content;
		this.btn1 = btn1;
		this.btn2 = btn2;
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = String.valueOf(title);
		if (titleView != null)
			titleView.setText(this.title);
	}

	/** Style 2 makes showDialog show the loading box. */
	public void setStyle(int style) {
		this.style = style;
	}

	public void showDialog() {
		if (style == 2) {
			showLoadingDialog();
		} else {
			showNormalDialog();
		}
	}

	public void showLoadingDialog() {
		showLoading(LinearLayout.VERTICAL);
	}

	/** The loading box with the spinner beside the title. */
	public void showLoadingDialog2() {
		showLoading(LinearLayout.HORIZONTAL);
	}

	private void showLoading(int orientation) {
		LinearLayout root = box(orientation);
		root.setGravity(Gravity.CENTER);
		root.addView(new ProgressBar(getContext()));
		titleView = text(title, 16);
		root.addView(titleView);
		setContentView(root);
		show();
	}

	public void showNormalDialog() {
		LinearLayout root = box(LinearLayout.VERTICAL);
		titleView = text(title, 18);
		root.addView(titleView);
		root.addView(text(content, 15));
		LinearLayout buttons = new LinearLayout(getContext());
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.END);
		if (btn1 != null && btn1.length() > 0) {
			Button ok = new Button(getContext());
			ok.setText(btn1);
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					if (onButtonOkListener != null)
						onButtonOkListener.onClick();
				}
			});
			buttons.addView(ok);
		}
		if (btn2 != null && btn2.length() > 0) {
			Button cancel = new Button(getContext());
			cancel.setText(btn2);
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (onButtonCancelListener != null) {
						onButtonCancelListener.onClick();
					} else {
						dismiss();
					}
				}
			});
			buttons.addView(cancel);
		}
		root.addView(buttons);
		setContentView(root);
		show();
	}

	private LinearLayout box(int orientation) {
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(orientation);
		root.setPadding(32, 32, 32, 32);
		root.setBackgroundColor(0xFFFFFFFF);
		return root;
	}

	private TextView text(String s, int size) {
		TextView tv = new TextView(getContext());
		tv.setText(s);
		tv.setTextSize(size);
		tv.setTextColor(0xFF333333);
		tv.setPadding(16, 8, 16, 8);
		return tv;
	}

	public void setOnButtonOkListener(OnButtonOkListener onButtonOkListener) {
		this.onButtonOkListener = onButtonOkListener;
	}

	public void setOnButtonCancelListener(OnButtonCancelListener onButtonCancelListener) {
		this.onButtonCancelListener = onButtonCancelListener;
	}

	public interface OnButtonOkListener {
		void onClick();
	}

	public interface OnButtonCancelListener {
		void onClick();
	}
}
