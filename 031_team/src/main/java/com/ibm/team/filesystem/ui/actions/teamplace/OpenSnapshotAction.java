/*
 * Opens the selected snapshot in TeamPlacePart2 for editing, when the first selected element can
 * be adapted to RawSnapshotWrapper.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.ui.views.SnapshotEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenSnapshotAction extends AbstractActionDelegate {
	
	/**
	 * Identifier for this action, matching its fully qualified class name.
	 */
	public static final String ACTION_ID = "com.ibm.team.filesystem.ui.actions.teamplace.OpenSnapshotAction"; //$NON-NLS-1$
	
	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {		
			Object obj = selection.getFirstElement();
			
			// For a null or non-snapshot selection the action does nothing.
			if(obj != null  && Adapters.hasAdapter(obj, RawSnapshotWrapper.class)) {
				RawSnapshotWrapper snapshot = (RawSnapshotWrapper)Adapters.getAdapter(selection.getFirstElement(), RawSnapshotWrapper.class);
				TeamPlacePart2.open(page, SnapshotEditorInput.newForEdit(snapshot.getSnapshot()));
			}
	}
}
