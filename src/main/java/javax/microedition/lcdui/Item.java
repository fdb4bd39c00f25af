package javax.microedition.lcdui;

import com.lannonia.droidbridge.device.interfaces.ItemUI;

import java.util.ArrayList;
import java.util.List;

/**
 * An item that can be placed on a Form.
 */
public abstract class Item {
	private String label;
	private Screen owner;
	private ItemUI itemUI;
	private final List<Command> commands = new ArrayList<Command>();
	private Command defaultCommand;
	private ItemCommandListener commandListener;

	Item(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		contentsChanged();
	}

	/**
	 * @return the platform UI of this item, or null when it has none
	 */
	public ItemUI getItemUI() {
		return itemUI;
	}

	void setItemUI(ItemUI itemUI) {
		this.itemUI = itemUI;
	}

	/**
	 * Tells the item's UI that the label or contents changed.
	 */
	void contentsChanged() {
		if (itemUI != null) {
			itemUI.itemContentsChanged(this);
		}
	}

	/**
	 * @return the screen that holds this item, or null
	 */
	public Screen getOwner() {
		return owner;
	}

	public void setOwner(Screen owner) {
		this.owner = owner;
	}

	public boolean hasCommands() {
		return !commands.isEmpty();
	}

	List<Command> getCommands() {
		return commands;
	}

	public void addCommand(Command cmd) {
		if (cmd == null) {
			throw new NullPointerException();
		}
		if (!commands.contains(cmd)) {
			commands.add(cmd);
			if (owner != null) {
				Display.getInstance().notifyCommandsChanged(owner);
			}
		}
	}

	/**
	 * Sets the command a click on the item fires; it is also added to the
	 * item's commands.
	 */
	public void setDefaultCommand(Command cmd) {
		defaultCommand = cmd;
		if (cmd != null) {
			addCommand(cmd);
		}
	}

	public Command getDefaultCommand() {
		return defaultCommand;
	}

	public void setItemCommandListener(ItemCommandListener l) {
		commandListener = l;
	}

	public ItemCommandListener getItemCommandListener() {
		return commandListener;
	}
}
