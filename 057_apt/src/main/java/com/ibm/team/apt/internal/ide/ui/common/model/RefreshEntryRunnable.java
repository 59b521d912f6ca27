/*
 * Rebuilds the viewer items under an entry and keeps their expanded or collapsed state. It records
 * the expansion hull, refreshes, and then reapplies the hull.
 */
package com.ibm.team.apt.internal.ide.ui.common.model;

import com.ibm.team.apt.internal.ide.ui.common.IOutlineSettings;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewer;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IPlanOutlineSettings;
import com.ibm.team.apt.internal.ide.ui.util.UI;

import java.util.List;

import org.eclipse.swt.widgets.Control;

class RefreshEntryRunnable extends OutlineEntryUpdateRunnable {

	public RefreshEntryRunnable(OutlineModelViewer viewer, OutlineEntry<?> entry) {
		super(viewer, entry);
	}
	
	@Override
	protected void doRun() {
		OutlineEntry<?> entry= getEntry();
		// The root entry is passed as null, so the hull is taken from the top-level items and the
		// refresh covers the whole viewer.
		OutlineEntry<?> refreshEntry= entry.isRootEntry() ? null : entry;
		
		OutlineModelViewer modelViewer= getViewer();
		// The hull must be captured before refresh, because refresh rebuilds the items that hold
		// the expansion state.
		List<OutlineModelViewer.ExpansionHullEntry> expandedPaths= modelViewer.getExpansionHull(refreshEntry);
		modelViewer.refresh(refreshEntry);
		modelViewer.setExpansionHull(refreshEntry, expandedPaths);
		super.doRun();
		
		/*
		 *  if we have a plan viewer in taskboard mode, make sure the
		 *  thing is expanded.
		 */
		boolean isTaskboard= false;
		if (modelViewer instanceof PlanViewer) {
			IOutlineSettings settings = ((PlanViewer) modelViewer).getSettings();
			if (settings instanceof IPlanOutlineSettings) {
				isTaskboard= ((IPlanOutlineSettings)settings).isTaskboardViewmode();
			}
		}
		
		// In taskboard view mode, expandAll is posted with asyncExec, so it runs after this model
		// read has finished.
		if ( isTaskboard) {
			Control control = modelViewer.getControl();
			if (control != null && !control.isDisposed()) {
				final OutlineModelViewer tmpViewer = modelViewer;
				UI.asyncExec(control, new Runnable() { 
					public void run() {
						tmpViewer.expandAll();
					}
				});
			}
		}
	}
}
