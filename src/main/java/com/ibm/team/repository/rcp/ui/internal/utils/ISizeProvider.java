package com.ibm.team.repository.rcp.ui.internal.utils;

/**
 * Computes the minimum and maximum size of a control along one axis.
 * 
 */
public interface ISizeProvider {

	/**
	 * Returns the maximum required size for the given control. This must be 
	 * views as a horizontal request if isHorizontal is true, or a vertical request
	 * otherwise.
	 */
	public int computeMaxSize(int wHint, boolean isHorizontal);

	/**
	 * Returns the minimum required size for the control. This must be 
	 * views as a horizontal request if isHorizontal is true, or a vertical request
	 * otherwise.
	 */
	public int computeMinSize(int wHint, boolean isHorizontal);

	/**
	 * Indicates an unbounded size.
	 */
	public static int INFINITE = 0x7fffffff;
	
}
