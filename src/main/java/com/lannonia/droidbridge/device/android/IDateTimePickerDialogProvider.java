package com.lannonia.droidbridge.device.android;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.Date;

/**
 * Makes the dialog a DATE_TIME DateField opens to pick a date and a time.
 */
public interface IDateTimePickerDialogProvider {
	/**
	 * Creates the dialog, showing the given moment.
	 */
	DialogInterface createDialog(Activity activity, Date date);

	/**
	 * Sets the listener of the dialog's buttons; BUTTON_POSITIVE accepts the
	 * chosen moment. Called before showDialog.
	 */
	void setOnClickListener(DialogInterface dlg,
			DialogInterface.OnClickListener listener);

	void setOnDismissListener(DialogInterface dlg,
			DialogInterface.OnDismissListener listener);

	void showDialog(DialogInterface dlg);

	/**
	 * @return the moment chosen in the dialog
	 */
	Date getSelectedDate(DialogInterface dlg);
}
