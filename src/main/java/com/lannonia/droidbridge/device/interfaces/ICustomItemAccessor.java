package com.lannonia.droidbridge.device.interfaces;

/**
 * Gives the platform side of a CustomItem access to the item's protected
 * methods.
 */
public interface ICustomItemAccessor {
	/**
	 * Calls the item's traverse.
	 * 
	 * @return true if the item took the traversal
	 */
	boolean traverseItem(int dir, int viewportWidth, int viewportHeight,
			int[] visRect_inout);

	/**
	 * @param height
	 *            the tentative height, or -1
	 */
	int getPrefContentWidthItem(int height);

	/**
	 * @param width
	 *            the tentative width, or -1
	 */
	int getPrefContentHeightItem(int width);

	/**
	 * Calls the item's paint, drawing on the given canvas.
	 */
	void paintItem(android.graphics.Canvas canvas, int w, int h);
}
