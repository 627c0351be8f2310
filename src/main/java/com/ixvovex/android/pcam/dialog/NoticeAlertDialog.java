/*
 * A confirmation dialog that shows one string resource in edit_dialog_layout. The confirm button
 * calls the listener and then closes the dialog. A tap on dialog_layout closes it without calling
 * the listener.
 */
package com.ixvovex.android.pcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovex.android.pcam.R;

public class NoticeAlertDialog extends Dialog {

	/**
	 * A string resource id, which setText resolves to its text.
	 */
	private int mNoticeTextId;
	private OnConfirmListener listener;

	public NoticeAlertDialog(Context context, int noticeId, OnConfirmListener listener) {
		super(context, R.style.dialog);
		// The text is applied in onCreate, once the layout exists, not here in the constructor.
		mNoticeTextId = noticeId;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_dialog_layout);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.dialog_layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView notice = (TextView) findViewById(R.id.dialog_notice_text);
		notice.setText(mNoticeTextId);
		Button confirm = (Button) findViewById(R.id.confirm_button);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs first, and the dialog is dismissed after it returns.
				listener.confirm();
				dismiss();
			}
		});
	}

	public interface OnConfirmListener {
		void confirm();
	}
}
