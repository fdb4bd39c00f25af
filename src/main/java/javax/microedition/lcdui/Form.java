package javax.microedition.lcdui;

import android.view.View;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.android.AndroidFormUI;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen holding a list of items; its AndroidFormUI keeps and shows them.
 */
public class Form extends Screen {
	private final AndroidFormUI ui;

	/**
	 * @param title
	 *            not shown: the runtime's Displayable has no title
	 */
	public Form(String title) {
		ui = new AndroidFormUI(MIDLetManager.getInstance(), this);
	}

	public int append(Item item) {
		return ui.append(item);
	}

	public void insert(int itemNum, Item item) {
		ui.insert(itemNum, item);
	}

	public void set(int itemNum, Item item) {
		ui.set(itemNum, item);
	}

	public void delete(int itemNum) {
		ui.delete(itemNum);
	}

	public void deleteAll() {
		ui.deleteAll();
	}

	public int size() {
		return ui.size();
	}

	public Item get(int itemNum) {
		return ui.getItem(itemNum);
	}

	public void setTicker(Ticker ticker) {
		super.setTicker(ticker);
		ui.tickerChanged();
	}

	public View getAndroidView() {
		return ui.getView();
	}

	/**
	 * Gives the list the focus, so keys move through the items at once.
	 */
	void shown() {
		ui.getView().requestFocus();
	}

	/**
	 * The form's commands and those of the focused item.
	 */
	public List<Command> getMenuCommands() {
		List<Command> list = new ArrayList<Command>(super.getMenuCommands());
		Item item = ui.getSelectedItem();
		if (item != null) {
			list.addAll(item.getCommands());
		}
		return list;
	}

	public void menuCommandSelected(Command c) {
		Item item = ui.getSelectedItem();
		if (item != null && item.getCommands().contains(c)) {
			if (item.getItemCommandListener() != null) {
				item.getItemCommandListener().commandAction(c, item);
			}
		} else {
			super.menuCommandSelected(c);
		}
	}
}
