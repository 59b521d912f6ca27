/*
 * Compares a local component context's current snapshot with its local baseline. As in the
 * baseline variant, selectionChanged caches the context for a single local component context, and
 * run reads that field. run does nothing when the context has been disposed or has no local
 * baseline.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.internal.filesystem.ui.util.PendingChangesUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IBaseline;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CompareComponentContextWithBasisAction
	extends AbstractActionDelegate
{
	IComponentSyncContext context;
	
	public CompareComponentContextWithBasisAction() {
		super();
	}
	
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		if (context.isDisposed()) 
			return;
		
		// Without a local baseline there is nothing to compare against, so run returns silently.
		IBaseline baseline = context.getLocalBaseline();
		if (baseline == null)
			return;
		// The snapshot side comes from the context, and the baseline side is built against the
		// context's local team repository.
		ChangesViewConverter.compare(getContext(), PendingChangesUtil.getSnapshot(context), BaselineNamespace.create(context.localTeamRepository(), baseline));
	}

	
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);		
		IStructuredSelection ss = (IStructuredSelection)selection;
		
		boolean enable = false;
		// Cleared before the check so run never works on a context from an earlier selection.
		context = null;
		if(ss.size() == 1 && ss.getFirstElement() instanceof IComponentSyncContext) {
			IComponentSyncContext context = (IComponentSyncContext)ss.getFirstElement();
			if(context.isLocal()) {		
				enable = true;
				this.context = context;
			}
		}
		action.setEnabled(enable);
	}
}
