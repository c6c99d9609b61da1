package com.cybetec.occft.view.lib;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
	
	/**
	 * Gets maximum item length. It is used to determine the wheel width.
	 * If -1 is returned there will be no limiting.</p>
	 * @return the maximum length of item text or -1
	 */
	public int getMaximumLength();
}
