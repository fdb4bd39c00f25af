package javax.microedition.lcdui;

/**
 * A line of text shown above a Screen's contents.
 */
public class Ticker {
	private String string;

	public Ticker(String str) {
		setString(str);
	}

	public String getString() {
		return string;
	}

	public void setString(String str) {
		if (str == null) {
			throw new NullPointerException();
		}
		string = str;
	}
}
