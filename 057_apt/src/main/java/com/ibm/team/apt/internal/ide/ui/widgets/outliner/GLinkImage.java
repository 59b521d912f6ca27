/*
 * An image in the outline that behaves like a link: it shows a hand cursor on enter and an arrow
 * on exit, and it runs its assigned action on mouse release.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;

public class GLinkImage extends GImage {

	private IAction fAction;

	public GLinkImage(CompositeGadget parent, Image image) {
		super(parent, image);
	}

	public void setAction(IAction action) {
		fAction = action;
	}

	@Override
	public void handleMouseEnter(MouseEvent e) {
		Outline outline = getOutlineItem().getOutline();
		outline.setCursor(outline.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
	}

	@Override
	public void handleMouseExit(MouseEvent e) {
		Outline outline = getOutlineItem().getOutline();
		outline.setCursor(outline.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
	}

	@Override
	public void handleMouseUp(MouseEvent e) {
		// There is no button check here, so releasing any mouse button runs the action.
		if (fAction == null)
			return;
		fAction.run();
	}
}
