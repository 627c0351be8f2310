/*
 * Shows a phone-number entry dialog prefilled with the number passed to the constructor, and hands
 * a trimmed, non-empty entry to the caller's listener before closing. Tapping either background
 * view closes it without a callback. An empty entry keeps it open and shows a toast.
 */
package com.ixvovex.android.pcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvovex.android.pcam.R;
import com.ixvovex.android.pcam.group.util.StringUtil;

public class InputPhoneDialog extends Dialog {

	private Context mContext;
	private OnConfirmListener listener;
	private String phoneNumer;

	/**
	 * The listener type here is the nested InputPhoneDialog.OnConfirmListener, which shadows the
	 * package-level interface of the same name and receives the number.
	 */
	public InputPhoneDialog(String phoneNumer, Context context,OnConfirmListener listener) {
		super(context, R.style.dialog);
		mContext = context;
		this.listener = listener;
		this.phoneNumer = phoneNumer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_phone_dialog_layout);
		findViewById(R.id.background1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.background2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		final EditText edit = (EditText) findViewById(R.id.phone_edit);
		edit.setText(phoneNumer);
		
		Button confirm = (Button) findViewById(R.id.confirm_button);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String num = edit.getText().toString().trim();
				// Input made only of whitespace trims to empty and falls to the toast branch.
				if(!StringUtil.isEmpty(num)){
					listener.confirm(num);
					dismiss();
				} else {

					Toast.makeText(mContext, R.string.not_null_phoneNum,Toast.LENGTH_SHORT).show();
					
				}
			}
		});
	}

	/**
	 * Returns the stored account minus its first three characters, but only when loginType is
	 * "phone" and the account is longer than 10 characters; e.g. a 14-character account yields its
	 * last 11. Any other case gives an empty string.
	 */
	private String getPhoneNum(){
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String accountStr = sharedPreferences.getString("account", "");
		String typeStr = sharedPreferences.getString("loginType", "");
		if(typeStr.equals("phone") && !StringUtil.isEmpty(accountStr) && accountStr.length() > 10){
			return accountStr.substring(3, accountStr.length());
		} else {
			return "";
		}
	}

	public interface OnConfirmListener {
		void confirm(String number);
	}
}
