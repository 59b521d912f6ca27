/*
 * Limits the width this composite asks for during layout to the width of its nearest enclosing
 * Section, so its content does not make that Section grow. Both computeSize overloads walk up the
 * parent chain to find the Section. Once that Section has a positive size, they ignore the
 * caller's width hint and ask for the Section's width minus 100 pixels. Until the Section has been
 * sized, the caller's hints pass through unchanged.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A special composite that will limit its reported width hint so that it doesn't make the 
 * containing Section be wider than the editor's form.
 */
public class WidthConstrainedComposite extends Composite {

	public WidthConstrainedComposite(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * {@inheritDoc}
	 */
	public Point computeSize(int wHint, int hHint) {
		Section section = getSection();
		if (section != null) {
			Point sectionSize = section.getSize();
			if (sectionSize != null && sectionSize.x > 0 && sectionSize.y > 0) {
				// The height hint is kept as given. A 450-pixel-wide Section gives a width hint of
				// 350, and a 60-pixel one gives 0 instead of -40.
				return super.computeSize(Math.max(0, sectionSize.x - 100), hHint);
			}
		}
		return super.computeSize(wHint, hHint);
	}

	/**
	 * {@inheritDoc}
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Section section = getSection();
		if (section != null) {
			Point sectionSize = section.getSize();
			if (sectionSize != null && sectionSize.x > 0 && sectionSize.y > 0) {
				return super.computeSize(Math.max(0, sectionSize.x - 100), hHint, changed);
			}
		}
		return super.computeSize(wHint, hHint, changed);
	}

	/**
	 * Returns null when no ancestor is a Section, and both computeSize methods then fall back to
	 * the caller's hints.
	 */
	private Section getSection() {
		Composite parent = getParent();
		while (parent != null && !(parent instanceof Section)) {
			parent = parent.getParent();
		}
		return (Section) parent;
	}
}
