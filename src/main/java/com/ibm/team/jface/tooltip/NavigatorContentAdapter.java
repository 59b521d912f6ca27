package com.ibm.team.jface.tooltip;

import java.util.List;

/**
 * Adapts a list of items in a navigator.
 */
public class NavigatorContentAdapter implements INavigatorContent {

	private Object[] fArray;
	private int fPos;
	private final int fUnread;
	
	/**
	 * Starts at position 0. For an empty list, current() returns null and hasNext() returns false.
	 */
	public NavigatorContentAdapter(List list) {
		// toArray copies the list, so later changes to the list are not seen.
		fArray = list.toArray();
		fPos = 0;
		fUnread = 0;
	}
	
	/**
	 * Specify the starting item to show to the user.
	 * 
	 * @param list the collection of all navigable items
	 * @param current entry in list user wishes to see
	 */
	public NavigatorContentAdapter(List list, Object current) {
		this(list, current, 0);
	}
	
	/**
	 * @param list the collection of all navigable items
	 * @param current the current entry
	 * @param unread the number of unread items starting with current entry
	 */
	public NavigatorContentAdapter(List list, Object current, int unread) {
		fArray = list.toArray();
		// indexOf uses equals(). If current is not found, the position stays 0.
		int pos = list.indexOf(current);
		if (pos >= 0)
			fPos = pos;
		fUnread = unread;
	}
	
	/**
	 * @return number of unread items starting with current entry
	 */
	public int getUnreadCount() {
		return fUnread;
	}
	
	public Object current() {
		return fPos >= 0 && fPos < fArray.length ? fArray[fPos] : null;
	}
	
	public int getPosition() {
		return fPos;
	}
	
	public boolean hasNext() {
		// For an empty array, length - 1 is -1, so this returns false.
		return fPos < fArray.length - 1 ? true : false;
	}
	
	public boolean hasPrevious() {
		return fPos > 0 && fPos < fArray.length ? true : false;
	}

	public Object next() {
		return hasNext() ? fArray[++fPos] : null;
	}

	public Object previous() {
		return hasPrevious() ? fArray[--fPos] : null;
	}

	/**
	 * There is no bounds check. For an out-of-range position, current() returns null and
	 * hasPrevious() returns false.
	 */
	public void setPosition(int pos) {
		fPos = pos;
	}
	
	public int size() {
		return fArray.length;
	}
	
}
