package com.ibm.team.repository.rcp.ui.internal.parts;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * A stack layout - for consumers who are maintaining a stack of composites 
 * where one composite is visible on top. Example usage: <br>
 * <pre>
 * StackLayoutExt stack = new StackLayoutExt();
 * Composite container = ...
 * Composite composite1 = ...
 * Composite composite2 = ...
 * container.setLayout(stack);
 * stack.setCurrent(composite1);
 * // then, at some later stage
 * stack.setCurrent(composite2);
 * container.layout();
 * </pre>
 * 
 * The current control fills the client area of the container (less the margins); all other
 * children of the container are hidden.
 */
public class StackLayoutExt extends Layout {
	/**
	 * amount of spacing around the controls in the container
	 */
	private Rectangle margins = new Rectangle(0, 0, 0, 0);
	/**
	 * currently visible control
	 */
	private Control current;

	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		Point result = new Point(0, 0);
		if (flushCache) {
			flushCache(composite);
		}
		if (current != null && !current.isDisposed()) {
			result = current.computeSize(wHint, hHint, false);
		}
		// margins.width and margins.height are total extra size. For example, a 100x50 control
		// with margins of width 10 and height 4 gives 110x54.
		return Geometry.add(result, new Point(margins.width, margins.height));
	}

	protected void layout(Composite composite, boolean flushCache) {
		if (flushCache) {
			flushCache(composite);
		}
		Control children[] = composite.getChildren();
		Rectangle clientArea = composite.getClientArea();
		// Subtracted componentwise. A 200x100 client area with margins of width 10 and height 4
		// leaves 190x96 for the current control.
		clientArea = Geometry.subtract(clientArea, margins);
		for (int i = 0; i < children.length; i++) {
			Control next = children[i];
			if (next == current) {
				// Visibility changes only when it differs, which avoids redundant show and hide
				// calls.
				if (!next.getVisible()) {
					next.setVisible(true);
				}
				next.setBounds(clientArea);
			} else {
				if (next.getVisible()) {
					next.setVisible(false);
				}
			}
		}
	}

	/**
	 * Change which control is currently on top. Hides the previous control
	 * and shows the new one.
	 */
	public void setCurrent(Control control) {
		if (current == control) {
			return;
		}

		if (current != null && !current.isDisposed()) {
			current.setVisible(false);
		}

		current = control;

		// Does not lay out. Callers must call layout() on the container to size the new control.
		// Passing null hides the previous control and shows nothing.
		if (current != null) {
			current.setVisible(true);
		}
	}

	private void flushCache(Composite composite) {
		Control children[] = composite.getChildren();
		for (int i = 0; i < children.length; i++) {
			Control control = children[i];
			// Passing -1 (SWT.DEFAULT) with changed=true makes each child discard its cached size.
			control.computeSize(-1, -1, true);
		}
	}

	/**
	 * Sets the margins.
	 * 
	 * @param newMargins
	 * 
	 */
	public void setMargins(Rectangle newMargins) {
		this.margins = newMargins;
	}
}
