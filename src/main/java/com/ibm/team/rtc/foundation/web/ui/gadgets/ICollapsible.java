package com.ibm.team.rtc.foundation.web.ui.gadgets;

/**
 * isCollapsed must report false whenever the object is not collapsible, whatever setIsCollapsed
 * was given.
 */
public interface ICollapsible {
	
	/**
	 * Checks to see if this object is collapsible 
	 * @return	true if this object is collapsible
	 * 			false otherwise
	 */
	public boolean isCollapsible();
	
	/**
	 * Determines if this object is collapsible or not
	 * @param isCollapsible
	 */
	void setIsCollapsible(boolean isCollapsible);
			
	/**
	 * Checks to see if this object is collapsed or not
	 * @return	true if it is collapsed
	 * 			false if it is not collapsed or if this object is not collapsible 
	 */
	public boolean isCollapsed();
	
	/**
	 * Sets this object as being collapsed or not collapsed
	 * @param isCollapsed
	 */
	public void setIsCollapsed(boolean isCollapsed);
}
