/*
 * Callback with no arguments, unlike the nested InputPhoneDialog variant.
 */
package com.ixvovex.android.pcam.dialog;

public interface OnConfirmListener {
    void confirm();
}
