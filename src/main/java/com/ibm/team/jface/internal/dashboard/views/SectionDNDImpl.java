/*
 * Lets the user drag a section up or down within its view with the left mouse button. mouseDown
 * records an anchor point, and mouseMove switches into drag mode once the pointer has moved more
 * than 4 pixels from it. It then opens an SWT Tracker, whose controlMoved listener draws a
 * horizontal insertion line above or below the section under the cursor and chooses a cursor to
 * match. When the tracker closes, the drag state is reset and the sections manager is asked to
 * move the source section to whichever section is under the cursor. Three custom cursors are
 * created once per instance and released in dispose.
 */
package com.ibm.team.jface.internal.dashboard.views;

import java.util.Arrays;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tracker;
import org.eclipse.ui.internal.WorkbenchImages;

public class SectionDNDImpl implements MouseListener, MouseMoveListener {


	/**
	 * Feedback rectangles are parked at this negative position so no insertion line is visible
	 * while the target is invalid.
	 */
	private static final int OFFSCREEN= -200;

	/**
	 * Used to pull the bottom insertion line back inside the parent: 1 pixel on the carbon
	 * platform, 3 elsewhere.
	 */
	private static final int TRACKER_STIPPLE_SIZE= "carbon".equals(SWT.getPlatform()) ? 1 : 3; //$NON-NLS-1$

	private boolean fBlockDND= false;
	private Display fDisplay;
	private boolean fIsMouseDown;
	private SectionPart fSection;
	private TeamCentralView fTeamCentralView;

	private Tracker fTracker;
	private Point fAnchor= new Point(0, 0);
	private boolean fInDnDMode;

	private Cursor fTopCursor;

	private Cursor fBottomCursor;

	private Cursor fInvalidCursor;

	public SectionDNDImpl(TeamCentralView teamCentralView, SectionPart section) {
		fTeamCentralView= teamCentralView;
		fSection= section;
		this.fDisplay= fSection.getDisplay();

		fTopCursor= createCursor("IMG_OBJS_DND_TOP_SOURCE", "IMG_OBJS_DND_TOP_MASK"); //$NON-NLS-1$ //$NON-NLS-2$
		fBottomCursor= createCursor("IMG_OBJS_DND_BOTTOM_SOURCE", "IMG_OBJS_DND_BOTTOM_MASK"); //$NON-NLS-1$ //$NON-NLS-2$
		fInvalidCursor= createCursor("IMG_OBJS_DND_INVALID_SOURCE", "IMG_OBJS_DND_INVALID_MASK"); //$NON-NLS-1$ //$NON-NLS-2$

	}

	/**
	 * Returns null when the source image is missing, which is why dispose null-checks each cursor;
	 * the hotspot is fixed at (16, 16).
	 */
	private Cursor createCursor(String source, String mask) {
		ImageData sourceData= getImageData(source);
		if (sourceData == null)
			return null;
		return new Cursor(fDisplay, sourceData, getImageData(mask), 16, 16);
	}

	private ImageData getImageData(String imageString) {
		ImageDescriptor imageDescriptor= WorkbenchImages.getImageDescriptor(imageString);
		if (imageDescriptor == null)
			return null;
		return imageDescriptor.getImageData();
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	/**
	 * The drag flag is cleared on every press; only button 1 arms a drag, and only while dragging
	 * is not blocked.
	 */
	public void mouseDown(MouseEvent e) {
		fInDnDMode= false;
		if (e.button == 1 && !fBlockDND) {
			fIsMouseDown= true;
			fAnchor.x= e.x;
			fAnchor.y= e.y;
		}
	}

	public void mouseMove(MouseEvent e) {
		if (!fInDnDMode && fIsMouseDown) {
			// the drag starts once the mouse has moved past a small threshold
			int dx= Math.abs(e.x - fAnchor.x);
			int dy= Math.abs(e.y - fAnchor.y);
			if (Math.sqrt(dx * dx + dy * dy) > 4)
				fInDnDMode= true;
		}
		// The fTracker null check stops a second tracker from being opened while one is already
		// running.
		if (fInDnDMode && fIsMouseDown && fTracker == null && !fBlockDND) {

			final Rectangle sourceBounds= fSection.getBounds();

			int sectionIndex= fTeamCentralView.indexOf(fSection);
			int trackerStyle= SWT.UP | SWT.DOWN;
			// The first section can only move down and the last visible one only up; any other
			// section gets both directions.
			if (sectionIndex == 0)
				trackerStyle= SWT.DOWN;
			else if (sectionIndex == fTeamCentralView.getPerspectivesManager().getCurrentVisibleSectionsCount() - 1)
				trackerStyle= SWT.UP;

			fTracker= new Tracker(fSection.getParent(), trackerStyle);
			fTracker.addControlListener(new ControlAdapter() {
				public void controlMoved(ControlEvent e) {

					final SectionPart hoverSection= getSection(fDisplay.getCursorControl());
					// Hovering over the dragged section itself or outside any section is an
					// invalid drop, so the line is hidden off screen.
					if (hoverSection == fSection || hoverSection == null) {
						fTracker.setCursor(fInvalidCursor);
						fTracker.setRectangles(new Rectangle[] { new Rectangle(OFFSCREEN, OFFSCREEN, 0, 0) });
						fTracker.setStippled(false);
					} else {
						final Rectangle hoverBounds= hoverSection.getBounds();
						fTracker.setCursor(fDisplay.getSystemCursor(SWT.CURSOR_ARROW));
						fTracker.setStippled(true);
						// A target above the source gets a line along its top edge, and a target
						// below gets one 3 pixels under its bottom edge; both are 3 pixels wider
						// than the target on each side.
						if (hoverBounds.y < sourceBounds.y) {
							Rectangle feedback= new Rectangle(hoverBounds.x - 3, hoverBounds.y, hoverBounds.width + 6, 0);
							fTracker.setCursor(fTopCursor);
							if (feedback.y < fSection.getParent().getBounds().y) {
								feedback.y= 0;
							}
							Rectangle[] existingTracker= fTracker.getRectangles();
							// The rectangles are only reset when they differ from the single line
							// already shown.
							boolean updateTracker= existingTracker == null || !Arrays.equals(existingTracker, new Rectangle[] { feedback });
							if (updateTracker) {
								fTracker.setRectangles(new Rectangle[] { feedback });
							}
						} else {
							Rectangle feedback= new Rectangle(hoverBounds.x - 3, hoverBounds.y + hoverBounds.height + 3, hoverBounds.width + 6, 0);

							fTracker.setCursor(fBottomCursor);
							if (feedback.y > fSection.getParent().getBounds().y + fSection.getParent().getBounds().height) {
								feedback.y= fSection.getParent().getBounds().y + fSection.getParent().getBounds().height - TRACKER_STIPPLE_SIZE;
							}
							Rectangle[] existingTracker= fTracker.getRectangles();
							boolean updateTracker= existingTracker == null || !Arrays.equals(existingTracker, new Rectangle[] { feedback });
							if (updateTracker) {
								fTracker.setRectangles(new Rectangle[] { feedback });
							}
						}
					}
				}
			});


			// Tracker.open blocks until the user releases or cancels, so the lines after it run
			// once the drag has ended.
			fTracker.open();

			fIsMouseDown= false;
			fInDnDMode= false;
			fTracker= null;

			// The drop target is looked up again from the current cursor control, so it may be
			// null or the source section itself.
			fTeamCentralView.getSectionsManager().moveSection(fSection, getSection(fDisplay.getCursorControl()));
		}
	}

	public void mouseUp(MouseEvent e) {
		fIsMouseDown= false;
		fInDnDMode= false;
	}

	/**
	 * Walks up the parent chain to the nearest enclosing SectionPart, or returns null when there
	 * is none.
	 */
	private static SectionPart getSection(Control control) {
		while (control != null && !(control instanceof SectionPart)) {
			control= control.getParent();
		}
		if ((control != null) && (control instanceof SectionPart)) {
			return((SectionPart) control);
		}
		return null;
	}

	/**
	 * While blocked, a press does not arm a drag and no tracker is opened.
	 */
	public void setBlockDND(boolean blockDND) {
		this.fBlockDND= blockDND;
	}

	public void dispose() {
		if (fTopCursor != null)
			fTopCursor.dispose();
		if (fBottomCursor != null)
			fBottomCursor.dispose();
		if (fInvalidCursor != null)
			fInvalidCursor.dispose();
	}

}
