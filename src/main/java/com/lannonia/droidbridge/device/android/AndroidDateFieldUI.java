package com.lannonia.droidbridge.device.android;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lannonia.droidbridge.app.DroidBridge;
import com.lannonia.droidbridge.app.MIDLetManager;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.DateField;

public class AndroidDateFieldUI extends AndroidItemUI {

	/**
	 * The calendar
	 */
	protected Calendar mCalendar;

	/**
	 * The date field
	 */
	DateField mDateField;
	/**
	 * The date display
	 */
	TextView mDateDisplay;
	/**
	 * The button the show the picker
	 */
	Button mShowDialogButton;

	/**
	 * Constructor
	 * 
	 * @param manager
	 *            the midlet manager
	 * @param item
	 *            the item
	 */
	public AndroidDateFieldUI(MIDLetManager manager, DateField item) {
		super(manager, item);
	}

	// The callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Date's constructor expects the year minus 1900
			Date d = new Date(year - 1900, monthOfYear, dayOfMonth);

			mCalendar.setTime(d);
			updateDateDisplay();
			mDateField.setDate(d);
			mShowDialogButton.setEnabled(true);
		}

	};

	/**
	 * The callback received when the user "sets" the time in the dialog
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		// hourOfDay is 0 to 23, matching Date.setHours. The date part and seconds come from the
		// moment of the callback, not from mCalendar.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Date d = new Date();
			d.setHours(hourOfDay);
			d.setMinutes(minute);

			mCalendar.setTime(d);
			updateTimeDisplay();
			mDateField.setDate(d);
			mShowDialogButton.setEnabled(true);
		}
	};

	/**
	 * The callback received when the user "sets" the date and time in the
	 * dialog
	 */
	private DialogInterface.OnClickListener mDateTimeSetListener = new DialogInterface.OnClickListener() {

		// Only the positive button commits a value. Other buttons just close the dialog, and the
		// dismiss listener re-enables the button.
		public void onClick(DialogInterface dlg, int button) {
			if (button == DialogInterface.BUTTON_POSITIVE) {
				Date d = DroidBridge.sDateTimePickerDialogProvider.getSelectedDate(dlg);

				mCalendar.setTime(d);
				updateDateTimeDisplay();
				mDateField.setDate(d);
				mShowDialogButton.setEnabled(true);
			}
		};
	};

	/**
	 * The callback received when the dailog is dismissed
	 */
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		public void onDismiss(DialogInterface dialog) {
			mShowDialogButton.setEnabled(true);
		}

	};

	protected void createAndroidWidgets() {
		super.createAndroidWidgets();
		DateField item = (DateField) mItem;
		// Set before createDateFieldControl, which reads the input mode through mDateField to
		// choose the display format.
		mDateField = item;

		// With no date on the field, the calendar keeps the current time, so the pickers open on
		// now.
		mCalendar = Calendar.getInstance();
		if (item.getDate() != null) {
			mCalendar.setTime(item.getDate());
		}

		createDateFieldControl();
	}

	protected void updateItemUI() {
		super.updateItemUI();

		// The field's own value, set by a picker or by the MIDlet, is what shows.
		if (mDateField.getDate() != null) {
			mCalendar.setTime(mDateField.getDate());
		}
		updateDateTimeTextView();
	}

	private void createDateFieldControl() {

		final LinearLayout mylayout = (LinearLayout) mView;

		LinearLayout parentView = new LinearLayout(mActivity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		parentView.setLayoutParams(lp);
		parentView.setOrientation(LinearLayout.HORIZONTAL);

		// display field
		mDateDisplay = new TextView(mActivity);
		LinearLayout.LayoutParams lDisplay = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.90);
		mDateDisplay.setLayoutParams(lDisplay);
		parentView.addView(mDateDisplay);

		// button for choosing date
		mShowDialogButton = new Button(mActivity);
		// The button is 48 px wide. The remaining row width is shared between text and button by
		// the 0.90 and 0.1 weights.
		LinearLayout.LayoutParams lButton = new LinearLayout.LayoutParams(48,
				LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.1);
		mShowDialogButton.setLayoutParams(lButton);
		mShowDialogButton.setText("...");
		parentView.addView(mShowDialogButton);

		mShowDialogButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Disabled so a second tap cannot open another picker over the first. The set and
				// dismiss listeners enable it again.
				mShowDialogButton.setEnabled(false);

				if (mDateField.getInputMode() == DateField.DATE) {
					final Dialog dlg = createDialog(DATE_DIALOG_ID);
					dlg.setOnDismissListener(dismissListener);
					dlg.show();
				} else if (mDateField.getInputMode() == DateField.TIME) {
					final Dialog dlg = createDialog(TIME_DIALOG_ID);
					dlg.setOnDismissListener(dismissListener);
					dlg.show();
				} else {
					// Date-and-time mode has no built-in picker, so it is built through the
					// pluggable provider. The dialog is only shown when one is registered.
					final IDateTimePickerDialogProvider dateTimePickerDialogProvider = DroidBridge.sDateTimePickerDialogProvider;
					if (dateTimePickerDialogProvider != null) {
						final DialogInterface dlg = dateTimePickerDialogProvider
								.createDialog(mActivity, mCalendar.getTime());
						dateTimePickerDialogProvider.setOnClickListener(dlg,
								mDateTimeSetListener);
						dateTimePickerDialogProvider.setOnDismissListener(dlg,
								dismissListener);
						dateTimePickerDialogProvider.showDialog(dlg);
					} else {
						mShowDialogButton.setEnabled(true);
					}
				}
			}
		});

		// Runs after mDateDisplay exists, because every display update writes into it.
		updateDateTimeTextView();

		mylayout.addView(parentView);
	}

	/**
	 * Sets up the textview depending on mode
	 */
	private void updateDateTimeTextView() {
		if (mDateField.getInputMode() == DateField.DATE) {
			updateDateDisplay();
		} else if (mDateField.getInputMode() == DateField.TIME) {
			updateTimeDisplay();
		} else {
			updateDateTimeDisplay();
		}
	}

	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;

	/**
	 * Creates the date or time picker dialog
	 */
	private Dialog createDialog(int id) {
		// Stays null for any id other than the two constants. The click handler only passes those
		// two.
		Dialog dlg = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dlg = new DatePickerDialog(mActivity, mDateSetListener,
					mCalendar.get(Calendar.YEAR), mCalendar
							.get(Calendar.MONTH), mCalendar
							.get(Calendar.DAY_OF_MONTH));
			break;
		case TIME_DIALOG_ID:
			// The final true requests a 24-hour picker, matching the HOUR_OF_DAY display.
			dlg = new TimePickerDialog(mActivity, mTimeSetListener, mCalendar
					.get(Calendar.HOUR_OF_DAY), mCalendar
					.get(Calendar.MINUTE), true);
			break;
		}
		return dlg;
	}

	/**
	 * updates the date we display in the TextView
	 */
	private void updateDateDisplay() {
		mDateDisplay.setText(getDateDisplayString());
		setStyle();
	}

	private void setStyle() {
		mDateDisplay.setGravity(Gravity.CENTER_HORIZONTAL);
		mDateDisplay.setTypeface(Typeface.create("Arial", Typeface.BOLD));
		mDateDisplay.setTextSize(20);
	}

	/**
	 * updates the time we display in the TextView
	 */
	private void updateTimeDisplay() {
		// ***********only time field************
		mDateDisplay.setText(getTimeDisplayString());
		setStyle();
	}

	/**
	 * updates the date and time we display in the TextView
	 */
	private void updateDateTimeDisplay() {
		// ***********Date and Time fields************
		mDateDisplay.setText(getDateTimeDisplayString());
		setStyle();
	}

	/**
	 * Convert a date to a dispaly string
	 * 
	 * @return the dispaly string
	 */
	private CharSequence getDateDisplayString() {
		StringBuilder result = new StringBuilder();

		// MONTH is zero-based, hence the +1. MONTH 2, DATE 5 and YEAR Y give "3-5-Y " with a
		// trailing space.
		result.append((mCalendar.get(Calendar.MONTH) + 1)).append("-").append(
				mCalendar.get(Calendar.DATE)).append("-").append(
				mCalendar.get(Calendar.YEAR)).append(" ");

		return result;
	}

	/**
	 * Convert a time to a dispaly string
	 * 
	 * @return the dispaly string
	 */
	private CharSequence getTimeDisplayString() {
		StringBuilder result = new StringBuilder();

		result.append(padValue(mCalendar.get(Calendar.HOUR_OF_DAY))).append(':')
				.append(padValue(mCalendar.get(Calendar.MINUTE)));

		return result;
	}

	/**
	 * Convert a date and time to a dispaly string
	 * 
	 * @return the dispaly string
	 */
	private CharSequence getDateTimeDisplayString() {
		StringBuilder result = new StringBuilder();

		// ********Date and Time fields********
		result.append(getDateDisplayString()).append(" ").append(
				getTimeDisplayString());

		return result;
	}

	/* Helper */
	private static String padValue(int value) {
		// Zero-pads single digits to two characters: 7 gives "07", while 12 stays "12".
		return (value >= 10) ? String.valueOf(value) : "0"
				+ String.valueOf(value);
	}
}
