package com.ixvoza.dialer.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

public class CustomAlertDialog {
	/**
	 * Shows an alert with the buttons whose flags are set; a button with an empty label still
	 * shows a word.
	 */
	public static void showAlert(Context context,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener, String title,
			String message, boolean showPositive, String positiveLabel,
			boolean showNegative, String negativeLabel, boolean cancelable,
			Drawable icon) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title).setMessage(message).setCancelable(cancelable)
				.setIcon(icon);
		if (showPositive)
			builder.setPositiveButton(positiveLabel.equals("") ? "Yes"
					: positiveLabel, positiveListener);
		if (showNegative)
			builder.setNegativeButton(negativeLabel.equals("") ? "OK"
					: negativeLabel, negativeListener);
		builder.show();
	}
}
