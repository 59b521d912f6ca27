/*
 * Supplies a viewer with the links of a project link list working copy and keeps that viewer
 * current by listening to the working copy's change events. inputChanged detaches the listener
 * from any previous working copy and attaches it to the new input only when that input is an
 * IProjectLinkListWorkingCopy. Adding links refreshes the viewer and then selects them, deleting
 * or changing links refreshes it fully, and "linkList.link" refreshes only the elements it carries
 * when the viewer is a StructuredViewer.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProjectLinkListWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.internal.ide.ui.editors.util.ViewerHelper;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;

class ProjectLinkListContentProvider implements IStructuredContentProvider {
	private class WorkingCopyListener implements IWorkingCopyListener {
		public void workingCopyChanged(final WorkingCopyChangeEvent event) {
			String property = event.getProperty();
			if ("linkList.add".equals(property)) { //$NON-NLS-1$
				// Selecting the added links is handed to refreshViewer as a Runnable rather than
				// done directly in this method.
				ViewerHelper.refreshViewer(fViewer, new Runnable() {
					public void run() {
						if (event.getNewValue() instanceof Object[]) {
							// Select newly created link in the viewer
							Object[] obj = (Object[]) event.getNewValue();
							fViewer.setSelection(new StructuredSelection(Arrays.asList(obj)), true);
						}
					}
				});
			} else if ("linkList.delete".equals(property) || //$NON-NLS-1$
					"linkList.change".equals(property)) { //$NON-NLS-1$
				ViewerHelper.refreshViewer(fViewer);
			} else if ("linkList.link".equals(property)) { //$NON-NLS-1$
				// A "linkList.link" event whose new value is not an Object[] triggers no refresh
				// at all.
				if (event.getNewValue() instanceof Object[]) {
					if (fViewer instanceof StructuredViewer) {
						ViewerHelper.refreshViewer((StructuredViewer) fViewer, (Object[]) event.getNewValue());
					} else {
						ViewerHelper.refreshViewer(fViewer);
					}
				}
			}
		}
	}
	
	private IWorkingCopyListener fWorkingCopyListener = new WorkingCopyListener();
	private Viewer fViewer;
	private IProjectLinkListWorkingCopy fWorkingCopy;
	
	/**
	 * inputElement is ignored; the links come from fWorkingCopy. With no working copy or a null
	 * list, the result is an empty array.
	 */
	public Object[] getElements(Object inputElement) {
		if (fWorkingCopy != null) {
			List links = fWorkingCopy.getLinks();
			if (links != null) {
				return links.toArray();
			}
		}
		
		return new Object[]{};
	}

	/**
	 * fViewer is cleared only when a working copy was attached, the same state inputChanged sets
	 * up.
	 */
	public void dispose() {
		if (fWorkingCopy != null) {
			fWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			fWorkingCopy = null;
			fViewer = null;
		}
	}

	/**
	 * Detaching first keeps the listener registered on at most one working copy; any other input,
	 * including null, leaves both fields null.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (fWorkingCopy != null) {
			fWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			fWorkingCopy = null;
			fViewer = null;
		}
		if (newInput instanceof IProjectLinkListWorkingCopy) {
			fViewer = viewer;
			fWorkingCopy = (IProjectLinkListWorkingCopy) newInput;
			fWorkingCopy.addWorkingCopyListener(fWorkingCopyListener);
		}
	}
}
