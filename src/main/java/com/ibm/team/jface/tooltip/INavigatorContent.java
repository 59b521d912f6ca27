package com.ibm.team.jface.tooltip;

/**
 * An interface that returns and sets the position of
 * the navigator content as user navigates through it.
 */
public interface INavigatorContent {

	/**
	 * @return the Object associated with current position
	 */
	Object current();
	
	/**
	 * @return the position of the current Object
	 */
	int getPosition();
	
	/**
	 * @return true if there is a next Object available
	 */
	boolean hasNext();
	
	/**
	 * @return true if there is a previous Object available
	 */
	boolean hasPrevious();
		
	/**
	 * @return the next Object and update the position
	 */
	Object next();
	
	/**
	 * @return the previous Object and update the position
	 */
	Object previous();

	/**
	 * Set the position of the current Object
	 * @param pos the new position
	 */
	void setPosition(int pos);
	
	/**
	 * @return the number of items in the navigator
	 */
	int size();
	
}
