/*
 * Collects a new name in a dialog titled with the current name, caps input at 20 bytes in GB18030,
 * and reports the text through OnCustomDialogListener.back when confirm is tapped. The dialog
 * stays open after the callback, so closing is left to the caller through disMiss or the static
 * instance.
 */
package com.ixvovex.android.pcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixvovex.android.pcam.R;

import java.io.UnsupportedEncodingException;

public class RenameDialog extends Dialog {


	private String name;

	Button confirm_button;
	EditText name_edit;
	/**
	 * Points at the most recently constructed dialog and is set in the constructor.
	 */
	public static RenameDialog instance = null;
	Context context;
	 

	private OnCustomDialogListener customDialogListener;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RenameDialog.this.customDialogListener.back(name_edit.getText()+"");
		}
	};
	public RenameDialog(Context context,String name,
			OnCustomDialogListener customDialogListener) {
		super(context);
		this.name = name;
		this.customDialogListener = customDialogListener;
		this.context = context;
		this.instance = this;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_rename_dialog);
		setTitle(name);
		name_edit = (EditText) findViewById(R.id.name_edit);
		confirm_button = (Button) findViewById(R.id.confirm_button);
		confirm_button.setOnClickListener(clickListener);
		name_edit.setFilters(new InputFilter[]{inputFilter});
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(name_edit.getWindowToken(),
                0);

	}
	
	/**
	 * Adds the GB18030 byte length of the whole current text to that of the incoming text; above
	 * 20, the whole insertion is dropped by returning an empty string rather than truncated. ASCII
	 * counts 1 byte and common Chinese characters count 2, so once ten Chinese characters are
	 * entered nothing more fits. The replaced range is still counted, so replacing a selection can
	 * be refused.
	 */
	InputFilter inputFilter = new InputFilter() {
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			
			try {
				int destBytes = dest.toString().getBytes("GB18030").length;
				int sourceBytes = source.toString().getBytes("GB18030").length;
				
				if(destBytes + sourceBytes > 20){
					source = "";
				} else {
					// A deletion (empty source over a non-empty range) removes the whole range.
					if(source.length() < 1 && (dend - dstart) >= 1){
						source = "";
					}
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// If the charset is unavailable, every insertion is refused.
				source = "";
			}
			
			return source;
		}
	};

	public interface OnCustomDialogListener {
		public void back(String name);
	}

	public void disMiss() {
		dismiss();
	}
}
