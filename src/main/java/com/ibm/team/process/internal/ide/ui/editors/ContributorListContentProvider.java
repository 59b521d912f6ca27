/*
 * Supplies a viewer with the contributors of an IContributorListWorkingCopy input and keeps the
 * viewer current by listening to that working copy. When a factory is given, raw contributors are
 * wrapped into row data objects, both for the element list and for event values, so viewer
 * elements and refresh targets match. inputChanged detaches from the previous working copy before
 * attaching to a new one, and dispose detaches. Any input that is not a working copy leaves the
 * provider detached and showing no elements.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IContributorListWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.internal.ide.ui.editors.util.ViewerHelper;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;

class ContributorListContentProvider implements IStructuredContentProvider {
	private class WorkingCopyListener implements IWorkingCopyListener {
		public void workingCopyChanged(final WorkingCopyChangeEvent event) {
			String property = event.getProperty();
			// Additions refresh the whole viewer and then select the added contributors, converted
			// to row data so they match the viewer's elements; deletions and list changes only
			// refresh.
			if ("contributorList.add".equals(property)) { //$NON-NLS-1$
				ViewerHelper.refreshViewer(fViewer, new Runnable() {
					public void run() {
						List contributors = getContributorData(event.getNewValue());
						if (contributors != null && !contributors.isEmpty())
							fViewer.setSelection(new StructuredSelection(contributors), true);
					}
				});
			} else if ("contributorList.delete".equals(property) || "contributorList.change".equals(property)) { //$NON-NLS-1$ //$NON-NLS-2$
				ViewerHelper.refreshViewer(fViewer);
			} else if ("contributorList.contributor".equals(property)) { //$NON-NLS-1$
				List contributors = getContributorData(event.getNewValue());
				if (contributors != null && !contributors.isEmpty()) {
					if (fViewer instanceof StructuredViewer) {
						StructuredViewer viewer = (StructuredViewer) fViewer;
						ViewerHelper.refreshViewer(viewer, contributors.toArray());
					} else {
						ViewerHelper.refreshViewer(fViewer);
					}
				}
			}
		}
		/**
		 * Returns null for any value that is not an Object[]; for an array it returns the
		 * contributors wrapped by the factory, or the raw list when there is no factory.
		 */
		private List getContributorData(Object eventValue) {
			List ret = null;
			if (eventValue instanceof Object[]) {
				List contributors = Arrays.asList((Object[]) eventValue);
				ret = contributors;
				if (fFactory != null) {
					ret = fFactory.createContributorData(contributors, fWorkingCopy);
				}
			}
			return ret;
		}
	}
	private IWorkingCopyListener fWorkingCopyListener;
	private Viewer fViewer;
	private IContributorListWorkingCopy fWorkingCopy;
	/**
	 * Null when built with the no-argument constructor; every use checks for this and falls back
	 * to raw contributors.
	 */
	private final IContributorDataFactory fFactory;
	 
	public ContributorListContentProvider() { 
		fFactory = null;
		fWorkingCopyListener = new WorkingCopyListener();	
	}
	public ContributorListContentProvider(IContributorDataFactory factory) {
		fFactory = factory;
		fWorkingCopyListener = new WorkingCopyListener();	
	}
	public Object[] getElements(Object inputElement) {
		Object[] ret = null;
		if (fWorkingCopy != null) {
			List contributors = fWorkingCopy.getContributors();
			if (fFactory != null) {
				contributors = fFactory.createContributorData(contributors,fWorkingCopy);
			}	
			if(contributors != null){
				ret = contributors.toArray();
			}
		}
		// Never returns null: without a working copy, or when the factory yields null, the viewer
		// gets an empty array.
		if (ret == null) {
			ret = new Object[]{};
		}
		return ret;
	}
	public void dispose() {
		if (fWorkingCopy != null) {
			fWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			fWorkingCopy = null;
			fViewer = null;
		}
	}
	/**
	 * Detaching first keeps the listener registered with at most one working copy at a time.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (fWorkingCopy != null) {
			fWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			fWorkingCopy = null;
			fViewer = null;
		}
		if (newInput instanceof IContributorListWorkingCopy) {
			fViewer = viewer;
			fWorkingCopy = (IContributorListWorkingCopy) newInput;
			fWorkingCopy.addWorkingCopyListener(fWorkingCopyListener);
		}
	}

}
