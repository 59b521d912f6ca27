package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This class can be shared between multiple viewer parts to keep track of which source viewers
 * a particular viewer part owns.  The viewer part must keep
 * this information up-to-date.
 *
 */
public class SourceViewerPane {

	/**
	 * Records the StyledText that last gained focus; losing focus does not clear it, so it
	 * outlives a switch to another part.
	 */
	private class FocusListener  extends FocusAdapter {
		@Override
		public void focusGained(FocusEvent e) {
			if (e.widget instanceof StyledText) {
				fLastActiveTextWidget = (StyledText)e.widget;
			}
		}

	}
	
	private IWorkbenchPart fPart;
	private List fSourceViewers = new ArrayList();
	private StyledText fLastActiveTextWidget = null;
	private FocusListener fFocusListener = new FocusListener();
	
	public SourceViewerPane(IWorkbenchPart part) {
		fPart = part;
	}
	
    /**
     * Gives the source viewer that `last` had focus, even if some other workbench
     * part has obtained focus and is the active workbench part.
	 * @return last active source viewer
	 */
	public ISourceViewer getLastActiveSourceViewer() {
		if (fLastActiveTextWidget == null) {
			return null;
		}
		// Returns null if that widget's viewer has since been removed from this pane.
		return getSourceViewer(fLastActiveTextWidget);
	}

	/**
	 * Sets the last active source viewer.
	 * @param viewer the new active source viewer
	 */
	public void setLastActiveSourceViewer(ISourceViewer viewer) {
		// viewer must not be null.
		fLastActiveTextWidget =  viewer.getTextWidget();
	}
	
	
    /**
     * Gives the source viewer that currently has focus.
	 * @return current source viewer with focus in it
     */
	public ISourceViewer getActiveSourceViewer() {
		
        final Control focusControl= getFocusControl();
        Control control= focusControl;
        // Walks up from the focus control to the nearest StyledText, stopping at a disposed
        // control or the top of the tree.
        while (control != null && !control.isDisposed() && !(control instanceof StyledText))
        	control= control.getParent();

        if (!(control instanceof StyledText))
        	return null;
		
        // Focus may sit in a StyledText this pane does not own, for example in another part; that
        // gives null.
        return getSourceViewer(control);
	}
	
	/**
	 * Get the source viewer that corresponds to the given control.
	 * @param control control to look for
	 * @return the corresponding source viewer or null if not found
	 */
	public ISourceViewer getSourceViewer(Control control) {

        for (Iterator iter= fSourceViewers.iterator(); iter.hasNext();) {
			ISourceViewer viewer = (ISourceViewer) iter.next();
			// Matches either the text widget itself or the viewer's outer control, which may wrap
			// the text widget.
			if (viewer.getTextWidget() == control || (viewer instanceof Viewer && ((Viewer)viewer).getControl() == control)) 
			    return viewer;
		}
        return null;
	}
	
    /**
     * Get the control that currently has focus.
     * @return current control with focus in it
     */
	private Control getFocusControl() {
        final Shell shell = fPart.getSite().getShell();
        if (shell != null && !shell.isDisposed()) {
            final Display display= shell.getDisplay();
            // The display's focus control may belong to any part in that shell, not only this one.
            return display.getFocusControl();
        }
        return null;
	}

	/**
	 * Returns the first visible source viewer in this viewer pane.
	 * A source viewer is visible if its text widget is visible.
	 * If no source viewer is visible <code>null</code> is returned.
	 * 
	 * @return the first visible source viewer
	 */
	public ISourceViewer getFirstVisibleSourceViewer() {
		// Viewers are checked in the order they were added.
		List viewers =fSourceViewers;
		for (Iterator i= viewers.iterator(); i.hasNext();) {
			ISourceViewer viewer= (ISourceViewer) i.next();
			if (viewer.getTextWidget().isVisible())
				return viewer;
		}
		return null;
	}

	/**
	 * Returns the next visible source viewer after <code>viewer</code> in this viewer pane,
	 * wrapping around to the start. A source viewer is visible if its text widget is visible.
	 * If <code>viewer</code> is the only visible source viewer, it will be returned. If
	 * <code>viewer</code> is not in this pane, the first visible source viewer is returned.
	 * If there is no visible source viewer at all, <code>null</code> is returned.
	 * 
	 * @param viewer the source viewer to start after
	 * @return the next visible source viewer
	 */
	public ISourceViewer getNextVisibleSourceViewer(ISourceViewer viewer) {

		List viewers =fSourceViewers;

		// start becomes the index after viewer, or 0 if viewer is absent or null. With three
		// viewers and viewer at index 1, indices 2, 0, 1 are tried in that order.
		int start= viewers.size();	// if viewer is null - choose the first
		while (start > 0 && viewers.get(start - 1) != viewer)
			--start;

		// An empty list skips the loop and returns null.
		for (int layer= 0; layer < viewers.size(); ++layer) {
			ISourceViewer v= (ISourceViewer) viewers.get((layer + start) % viewers.size());
			if (v.getTextWidget().isVisible())
				return v;
		}
		return null;
	}
	
	/**
	 * Adds a new source viewer to the pane.
	 * 
	 * @param viewer the viewer
	 */
	public void addSourceViewer(ISourceViewer viewer) {
	    fSourceViewers.add(viewer);
		// The focus listener is what keeps the last active widget up to date.
		viewer.getTextWidget().addFocusListener(fFocusListener);
	}
	
	/**
	 * Removes the given source viewer.
	 * 
	 * @param viewer the viewer
	 */
	public void removeSourceViewer(ISourceViewer viewer) {
		StyledText textWidget= viewer.getTextWidget();
		// SWT throws on a disposed widget, so the listener is only removed from a live one.
		if (textWidget != null && ! textWidget.isDisposed())
			textWidget.removeFocusListener(fFocusListener);
	    fSourceViewers.remove(viewer);
	}
	
	/**
	 * Return the array of source viewers.
	 * 
	 * @return array of source viewers
	 */
	public ISourceViewer[] getSourceViewers() {
	    // Returns a new array; changing it does not affect the pane.
	    return (ISourceViewer[]) fSourceViewers.toArray(new ISourceViewer[fSourceViewers.size()]);
	}
	
	/**
	 * Removes all source viewers from the pane.
	 */
	public void dispose() {
    	// Iterates over a copy because removeSourceViewer removes from the list being walked.
    	Iterator iter = new ArrayList(fSourceViewers).iterator();
    	while (iter.hasNext()) {
    		ISourceViewer viewer = (ISourceViewer)iter.next();
    		removeSourceViewer(viewer);
    	}
	}


}
