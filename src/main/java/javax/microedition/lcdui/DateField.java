package javax.microedition.lcdui;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.android.AndroidDateFieldUI;

import java.util.Date;

/**
 * An item that holds a date, a time or both.
 */
public class DateField extends Item {
	public static final int DATE = 1;
	public static final int TIME = 2;
	public static final int DATE_TIME = 3;

	private final int mode;
	private Date date;

	public DateField(String label, int mode) {
		super(label);
		if (mode < DATE || mode > DATE_TIME) {
			throw new IllegalArgumentException("invalid mode");
		}
		this.mode = mode;
		setItemUI(new AndroidDateFieldUI(MIDLetManager.getInstance(), this));
	}

	/**
	 * @return a copy of the field's value, or null when it has none
	 */
	public Date getDate() {
		return date == null ? null : new Date(date.getTime());
	}

	public void setDate(Date date) {
		this.date = date == null ? null : new Date(date.getTime());
		contentsChanged();
	}

	public int getInputMode() {
		return mode;
	}
}
