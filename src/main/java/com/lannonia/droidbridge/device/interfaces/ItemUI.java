package com.lannonia.droidbridge.device.interfaces;

import javax.microedition.lcdui.Item;

/**
 * The platform side of an Item.
 */
public interface ItemUI {
	/**
	 * Called when the item's label or contents changed.
	 * 
	 * @param item
	 *            the item that changed
	 */
	void itemContentsChanged(Item item);
}
