package com.ibm.team.jface.dashboard;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;

/**
 * A dashboard section. The site and the memento arrive through init before any teaser or content
 * is created. The memento is null on first creation. Sizes are reported for the content area only,
 * which the user can collapse. saveState writes into a memento that is handed back to init when
 * the same section is created again.
 */
public interface ISection {

	/**
	 * Creates the content area of the section. Note that this area can be
	 * collapsed by the user.
	 * 
	 * @param parent
	 *            the composite to use as the parent for this control.
	 * @see ISectionSite#layoutTeaser()
	 */
	public void createContent(Composite parent);

	/**
	 * Creates the teaser area of the section.
	 * 
	 * @param parent
	 *            the composite to use as the parent for this control.
	 * @see #dispose()
	 */
	public void createTeaser(Composite parent);

	/**
	 * Called when this section is being disposed.
	 */
	public void dispose();

	/**
	 * Returns the default size for the content area of this section.
	 * 
	 * @return the default content size for this section.
	 */
	public Point getDefaultContentSize();

	/**
	 * Returns the minimal size of the content area.
	 * 
	 * @return the minimal content size.
	 */
	public Point getMinimalContentSize();

	/**
	 * Returns the preferred size for the content area of this section, given
	 * the size hints.
	 * 
	 * @param widthHint
	 *            the width hint.
	 * @param heightHint
	 *            the height hint.
	 * @return the preferred content size within the limits as given by the
	 *         <code>widthHint</code> and <code>heightHint</code> parameters
	 */
	public Point getPreferredContentSize(int widthHint, int heightHint);

	/**
	 * Initializes this section with the given site.
	 * 
	 * @param site
	 *            the site passed to this section implementation.
	 * @param memento
	 *            the memento of the last runtime instance, or
	 *            <code>null</code> if this is the first time this section was
	 *            instantiated.
	 * @see #createTeaser(Composite)
	 */
	public void init(ISectionSite site, IMemento memento);

	/**
	 * Saves the state of this section. This information is typically stored in
	 * a memento that will be restored when creating the same section again.
	 * 
	 * @param memento
	 *            the memento to store the state into.
	 */
	public void saveState(IMemento memento);

	/**
	 * Sets focus to this section.
	 */
	public void setFocus();

}
