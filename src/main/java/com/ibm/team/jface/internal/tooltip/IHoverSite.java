package com.ibm.team.jface.internal.tooltip;

/**
 * Implemented by clients interested in listening to events triggered by tooltip and controlling tooltips.
 */
public interface IHoverSite {

	/**
	 * Notifies that the user navigated to the previous item.
	 * @param tooltip the tooltip
	 */
	void navigatedToPrevious(Tooltip tooltip);

	/**
	 * Notifies that the user navigated to the next item.
	 * @param tooltip the tooltip
	 */
	void navigatedToNext(Tooltip tooltip);

	/**
	 * Request that the tooltip be closed.
	 */
	void closeRequested();
	
	/**
	 * Request that focus be set, e.g. when the user has requested focus using the F2 key.
	 */
	void focusRequested();

	/**
	 * Request that details be opened for this tooltip.
	 */
	void openRequested();

}
