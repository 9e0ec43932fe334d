/*
 * An abstract Dialog that inflates a fixed OK/Cancel layout and sends both buttons to one onClick.
 * That method calls the subclass hook for the button pressed, then dismisses.
 */
package com.ralrebex.tv.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrebex.tv.R;

/**
 * 确定/取消对话框。子类填写提示内容，并决定两个按钮做什么；按下任一按钮后对话框关闭。
 */
public abstract class OKCancelDialog extends Dialog implements View.OnClickListener {
	protected TextView content;

	public OKCancelDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.ok_cancel_dialog);
		content = (TextView) findViewById(R.id.ok_cancel_dialog_content);
		Button ok = (Button) findViewById(R.id.ok_cancel_dialog_ok);
		Button cancel = (Button) findViewById(R.id.ok_cancel_dialog_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/** 刷新 content 中的提示文字。 */
	public abstract void updateContent();

	public abstract void doOKBtn();

	public abstract void doCancelBtn();

	@Override
	public void onClick(View v) {
		// Only the OK id is checked; any other view that reaches this listener is treated as
		// Cancel.
		if (v.getId() == R.id.ok_cancel_dialog_ok) {
			doOKBtn();
		} else {
			doCancelBtn();
		}
		// Dismissal comes after the hook, so the hook still runs while the dialog is showing.
		dismiss();
	}
}
