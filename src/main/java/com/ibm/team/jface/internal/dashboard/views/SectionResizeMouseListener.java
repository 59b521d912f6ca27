/*
 * Lets the user resize the dashboard section just above a section part by dragging that part's top
 * edge. A left button press records the starting screen Y and blocks drag and drop. Each later
 * move passes the vertical distance to TeamCentralResizer, and if it reports a change the parent
 * is laid out and the start point moves up to the current position. Releasing the button or
 * leaving the widget ends the drag and unblocks drag and drop.
 */
package com.ibm.team.jface.internal.dashboard.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 *
 * Listener to section resize from the top by dragging the top.
 */
public class SectionResizeMouseListener implements Listener {

	private boolean fMouseDownOnResizableSection;
	private int fMouseYStart;
	private SectionPart fResizeSection;
	private final Display fDisplay;
	private final SectionDNDImpl fDnd;
	private final SectionPart fMousePart;

	public SectionResizeMouseListener(SectionPart part, SectionDNDImpl dnd) {
		fMousePart = part;
		fDnd = dnd;
		fDisplay = part.getDisplay();
	}

	/**
	 * Mouse listener for managing resize by dragging the top edge of the section.
	 */
	public void handleEvent(Event e) {

		switch(e.type) {

		case SWT.MouseDown:
			onMouseDown(e);
			break;
		case SWT.MouseUp:
			fMouseDownOnResizableSection = false;
			fDnd.setBlockDND(false);
			break;
		case SWT.MouseMove:
			onMouseMove(e);
			break;
		case SWT.MouseHover:
			break;
		case SWT.MouseExit:
			fMouseDownOnResizableSection = false;
			fDnd.setBlockDND(false);
			break;
		}
	}

	private void onMouseMove(Event e) {

		// The resize cursor shows in the top five pixels, and anywhere while a drag is in
		// progress.
		if (isResizeSensitive(e.x, e.y) || fMouseDownOnResizableSection) {
			fMousePart.fHeader.setCursor(fDisplay.getSystemCursor(SWT.CURSOR_SIZENS));
		} else {
			fMousePart.fHeader.setCursor(fDisplay.getSystemCursor(SWT.CURSOR_ARROW));
		}

		if (fMouseDownOnResizableSection) {
			// resize

			if (fResizeSection != null) {
				SectionPart[] visibleSections = TeamCentralLayout.getVisibleSections(fMousePart.getParent());

				// Uses the display's screen position rather than event coordinates, so both ends
				// of the delta share a frame while the layout moves the widget.
				int mouseLocationY = fDisplay.getCursorLocation().y;
				// Moving up gives a positive delta: starting at 300 and moving to 290 passes 10.
				boolean layout = TeamCentralResizer.resize(visibleSections, fResizeSection, fMouseYStart - mouseLocationY, (e.stateMask & SWT.CTRL) != 0);
				if (layout) {
					fMousePart.getParent().layout();
					fMousePart.getParent().update();
					// Resetting the start only after a successful resize makes each step
					// incremental, while a rejected step keeps accumulating from the old start.
					fMouseYStart = mouseLocationY;
				}
			}
		}
	}

	private void onMouseDown(Event e) {

		if (e.button != 1) {
			return;
		}

		fResizeSection = getSectionToResize();
		if (fResizeSection != null) {
			fMouseYStart = fDisplay.getCursorLocation().y;
			fMouseDownOnResizableSection = true;
			fDnd.setBlockDND(true);
		}
	}

	private boolean isResizeSensitive(int x, int y) {
		if (y < 5)
			return true;
		return false;
	}

	/**
	 * With visible sections A, B and C and this listener's part B, returns A; the first visible
	 * section has nothing above it, so the result is null and no drag starts.
	 */
	private SectionPart getSectionToResize() {

		SectionPart[] visibleSections = TeamCentralLayout.getVisibleSections(fMousePart.getParent());

		// the section resized is the visible one just above fMousePart
		for (int i = 0; i < visibleSections.length; i++) {
			if (visibleSections[i] == fMousePart) {

				// i is not the first section
				if (i > 0) {
					return visibleSections[i - 1];
				}
			}
		}
		return null;
	}
}
