/*
 * Builds the DATE_TIME picker as a Holo AlertDialog subclass that keeps its DatePicker and
 * TimePicker, so later calls can read them back. createDialog seeds both pickers from the given
 * Date in the default time zone. The listener setters attach the caller's listeners, and
 * showDialog shows the dialog. getSelectedDate rebuilds a Date from the pickers. Each method casts
 * the DialogInterface back, so getSelectedDate needs a dialog made by createDialog, and the others
 * need an AlertDialog.
 */
package com.lannonia.droidbridge.device.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * The program's date and time picker: one dialog with a DatePicker above a
 * TimePicker.
 */
public class AndroidDateTimePickerDialogProvider implements
		IDateTimePickerDialogProvider {

	private static class DateTimeDialog extends AlertDialog {
		DatePicker datePicker;
		TimePicker timePicker;

		DateTimeDialog(Context context) {
			// the Holo theme gives spinner pickers, which fit one dialog
			super(context, AlertDialog.THEME_HOLO_LIGHT);
		}
	}

	public DialogInterface createDialog(Activity activity, Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		DateTimeDialog dlg = new DateTimeDialog(activity);
		// The dialog's context carries the Holo theme, so pickers built with it get the spinner
		// style rather than the activity's theme.
		Context context = dlg.getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		dlg.datePicker = new DatePicker(context);
		// Hides the calendar grid beside the date spinners so both pickers fit in one dialog.
		dlg.datePicker.setCalendarViewShown(false);
		// DatePicker months are 0-based like Calendar.MONTH, so the value passes through
		// unchanged; the null listener means there is no callback on change.
		dlg.datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		layout.addView(dlg.datePicker);
		dlg.timePicker = new TimePicker(context);
		// The 24-hour view lets HOUR_OF_DAY (0 to 23) go in and come out unchanged, with no AM/PM
		// step.
		dlg.timePicker.setIs24HourView(Boolean.TRUE);
		dlg.timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		dlg.timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		layout.addView(dlg.timePicker);
		// The ScrollView keeps both stacked pickers reachable on short or landscape screens.
		ScrollView scroll = new ScrollView(context);
		scroll.addView(layout);
		dlg.setView(scroll);
		return dlg;
	}

	public void setOnClickListener(DialogInterface dlg,
			DialogInterface.OnClickListener listener) {
		AlertDialog d = (AlertDialog) dlg;
		// Both buttons share one listener, which tells them apart by its which argument, where
		// BUTTON_POSITIVE means accept.
		d.setButton(DialogInterface.BUTTON_POSITIVE,
				d.getContext().getText(android.R.string.ok), listener);
		d.setButton(DialogInterface.BUTTON_NEGATIVE,
				d.getContext().getText(android.R.string.cancel), listener);
	}

	public void setOnDismissListener(DialogInterface dlg,
			DialogInterface.OnDismissListener listener) {
		((AlertDialog) dlg).setOnDismissListener(listener);
	}

	public void showDialog(DialogInterface dlg) {
		((AlertDialog) dlg).show();
	}

	public Date getSelectedDate(DialogInterface dlg) {
		DateTimeDialog d = (DateTimeDialog) dlg;
		// clearFocus commits a value still being typed into a picker
		d.datePicker.clearFocus();
		d.timePicker.clearFocus();
		Calendar cal = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so picking 14:05 gives exactly 14:05:00.000
		// instead of carrying over the current time's seconds.
		cal.clear();
		cal.set(d.datePicker.getYear(), d.datePicker.getMonth(),
				d.datePicker.getDayOfMonth(), d.timePicker.getCurrentHour(),
				d.timePicker.getCurrentMinute());
		return cal.getTime();
	}
}
