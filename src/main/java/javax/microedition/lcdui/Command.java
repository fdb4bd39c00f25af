/*
 * Holds a menu command's label, type and priority, which never change after construction.
 */
package javax.microedition.lcdui;

public class Command {

	public static final int SCREEN = 1;
	public static final int BACK = 2;
	public static final int CANCEL = 3;
	public static final int OK = 4;
	public static final int HELP = 5;
	public static final int STOP = 6;
	public static final int EXIT = 7;
	public static final int ITEM = 8;

	private final String mLabel;
	private final int mCommandType;
	private final int mPriority;

	/**
	 * Values are stored as given, with no range check on type or priority.
	 */
	public Command(String label, int commandType, int priority) {
		// Command has no equals of its own, so two commands with the same label still count as
		// distinct.
		mLabel = label;
		mCommandType = commandType;
		mPriority = priority;
	}

	public String getLabel() {
		return mLabel;
	}

	public int getCommandType() {
		return mCommandType;
	}

	public int getPriority() {
		return mPriority;
	}
}
