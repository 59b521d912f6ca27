package com.ibm.team.jface.dashboard;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;

/**
 * Base section where only createContent and setFocus must be written. Every other hook is a no-op
 * or returns a size of "no preference".
 */
public abstract class Section implements ISection {

	private IMemento fSectionMemento;
	private ISectionSite fSectionSite;

	@Override
	public abstract void createContent(Composite parent);

	@Override
	public void createTeaser(Composite parent) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public Point getDefaultContentSize() {
		// -1 equals SWT.DEFAULT, so all three size queries report no explicit width or height.
		return new Point(-1, -1);
	}

	@Override
	public Point getMinimalContentSize() {
		return new Point(-1, -1);
	}

	@Override
	public Point getPreferredContentSize(int wHint, int hHint) {
		return new Point(-1, -1);
	}

	/**
	 * Convenience method to access the memento passed to this section.
	 * 
	 * @return the section's memento or <code>null</code> if none was passed.
	 */
	public IMemento getSectionMemento() {
		return fSectionMemento;
	}

	/**
	 * Returns the site that was passed to this section.
	 * 
	 * @return the section site of this section or <code>null</code> if no site
	 *         was passed to this section.
	 */
	public ISectionSite getSectionSite() {
		return fSectionSite;
	}

	@Override
	public void init(ISectionSite site, IMemento memento) {
		// Both are kept exactly as passed, so the getters return null before init runs and the
		// memento stays null on first creation.
		fSectionSite = site;
		fSectionMemento = memento;
	}

	@Override
	public void saveState(IMemento memento) {

	}

	@Override
	public abstract void setFocus();
	
	/**
	 * Refreshes the contents of this section. This is an optional operation;
	 * the default implementation does nothing.
	 */
	public void refreshContent(){
		
	}

}
