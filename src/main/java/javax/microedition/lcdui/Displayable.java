package javax.microedition.lcdui;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Something that can be shown on the display: its Android view goes on the launcher.
 */
public abstract class Displayable {

	private final List<Command> mCommands = new ArrayList<Command>();
	private CommandListener mCommandListener;
	private Ticker mTicker;

	Displayable() {
	}

	public void addCommand(Command cmd) {
		synchronized (mCommands) {
			if (mCommands.contains(cmd)) {
				return;
			}
			mCommands.add(cmd);
		}
		Display.getInstance().notifyCommandsChanged(this);
	}

	public void setCommandListener(CommandListener l) {
		mCommandListener = l;
	}

	/**
	 * @return the commands the options menu lists while this is shown
	 */
	public List<Command> getMenuCommands() {
		synchronized (mCommands) {
			return new ArrayList<Command>(mCommands);
		}
	}

	/**
	 * A command was picked from the options menu.
	 */
	public void menuCommandSelected(Command c) {
		CommandListener l = mCommandListener;
		if (l != null) {
			l.commandAction(c, this);
		}
	}

	public void setTicker(Ticker ticker) {
		mTicker = ticker;
	}

	public Ticker getTicker() {
		return mTicker;
	}

	/**
	 * @return the view that shows this on the launcher (called on the UI thread)
	 */
	public abstract View getAndroidView();

	/**
	 * Now visible on the display (UI thread).
	 */
	void shown() {
	}

	/**
	 * No longer visible on the display (UI thread).
	 */
	void hidden() {
	}
}
