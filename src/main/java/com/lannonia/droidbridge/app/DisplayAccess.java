package com.lannonia.droidbridge.app;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * Lets the Android UI fire the commands of items and displayables.
 */
public class DisplayAccess {

	/**
	 * Fires the item's default command at its ItemCommandListener.
	 */
	public void dispatchDefaultItemCommand(Item item) {
		Command c = item.getDefaultCommand();
		ItemCommandListener l = item.getItemCommandListener();
		if (c != null && l != null) {
			l.commandAction(c, item);
		}
	}

	/**
	 * Fires the current displayable's OK command, if it has one.
	 */
	public void dispatchOkCommand() {
		Displayable d = Display.getInstance().getCurrent();
		if (d != null) {
			for (Command c : d.getMenuCommands()) {
				if (c.getCommandType() == Command.OK) {
					d.menuCommandSelected(c);
					return;
				}
			}
		}
	}
}
