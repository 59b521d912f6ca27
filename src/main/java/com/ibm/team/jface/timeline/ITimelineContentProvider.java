package com.ibm.team.jface.timeline;

import org.eclipse.jface.viewers.IContentProvider;

/**
 * A content provider for the timeline.
 *
 */
public interface ITimelineContentProvider extends IContentProvider {

	/**
	 * Returns the number of elements in the given element in the given range
	 */
	int getElementCount(Object element, Range range);

	/**
	 * Returns the scale for the given range. This method is called for two levels (primary and secondary scale).
	 */
	Scale getScale(Range range, boolean primaryScale);
	
	/**
	 * Returns the default range.
	 */
	Range getDefaultRange();
	
}
