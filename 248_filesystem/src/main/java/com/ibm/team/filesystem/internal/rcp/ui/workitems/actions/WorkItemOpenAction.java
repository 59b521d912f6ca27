/*
 * Opens an editor for each selected object that adapts to IWorkItem; other objects are skipped, so
 * a mixed selection opens only its work items.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.actions;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Open the selected work items.
 * 
 */
public class WorkItemOpenAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		for (Object obj : selection.toList()) {
		    // Even after hasAdapter succeeds, the adapted result is null-checked before
		    // WorkItemUI.openEditor is called.
		    if (obj != null && Adapters.hasAdapter(obj, IWorkItem.class)) {
                IWorkItem workItem = (IWorkItem) Adapters.getAdapter(obj, IWorkItem.class);
                if (workItem != null) {
                    WorkItemUI.openEditor(page, workItem);
                }
            }
		}
	}
}
