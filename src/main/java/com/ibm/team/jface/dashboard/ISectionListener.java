package com.ibm.team.jface.dashboard;

/**
 * A listener for section state.
 * 
 * @see ISectionSite#addSectionListener(ISectionListener)
 * @see ISectionSite#removeSectionListener(ISectionListener)
 */
public interface ISectionListener {

	/**
	 * Called when the section has been collapsed.
	 */
	public void sectionCollapsed();

	/**
	 * Called when the section has been expanded.
	 */
	public void sectionExpanded();

	/**
	 * Called when the section has been maximized.
	 * 
	 * @param isContentClipped
	 *            true if the content is clipped, false otherwise.
	 */
	public void sectionMaximized(boolean isContentClipped);

	/**
	 * Called when the section has been opened.
	 */
	public void sectionOpened();

	/**
	 * Called when the section has been resized.
	 */
	public void sectionResized();

}
