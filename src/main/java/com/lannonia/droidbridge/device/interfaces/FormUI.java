package com.lannonia.droidbridge.device.interfaces;

import javax.microedition.lcdui.Item;

/**
 * The platform side of a Form: it holds the form's items.
 */
public interface FormUI {
	int append(Item item);

	void insert(int itemNum, Item item);

	void set(int itemNum, Item item);

	void delete(int itemNum);

	void deleteAll();

	int size();

	Item getItem(int itemNum);

	/**
	 * @return the item that has the focus, or null
	 */
	Item getSelectedItem();
}
