package com.ibm.team.process.internal.rcp.ui;

/**
 * This interface is used to collect elements.
 */
public interface IElementCollector {
	
	/**
	 * Add an element.
	 * 
	 * @param element the element.
	 */
	public void add(Object element);
	
	/**
	 * Add an array of elements.
	 * 
	 * @param elements the array of elements.
	 */
	public void add(Object[] elements);
	
	/**
	 * Tell the provider that we are done collecting items, so
	 * that it can do clean up. 
	 */
	public void done();
	
	/**
	 * Specifies that collection was limited after reaching <code>maximumSearchItems</code> 
	 * 
	 * @param maximumSearchItems maximum number of elements to search through for matches.
	 */
	public void setMaximumSearchLimitReached(int maximumSearchItems);
}
