/*
 * Opens a comparison between a local component context's namespace and its baseline.
 * selectionChanged stores the context only when exactly one local component context is selected
 * and enables the action only then. run uses that stored field, not its selection argument.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.internal.filesystem.ui.util.PendingChangesUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CompareComponentContextWithBaselineAction
	extends AbstractActionDelegate
{
	/**
	 * Set by selectionChanged; null when the selection does not qualify.
	 */
	IComponentSyncContext context;

	public CompareComponentContextWithBaselineAction() {
		super();
	}

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// A context that was disposed after it was selected is ignored and no comparison opens.
		if (context.isDisposed()) 
			return;
		ItemNamespace namespace = PendingChangesUtil.getLocalNamespace(context);
		ChangesViewConverter.compareWithBaseline(getContext(), namespace);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);		
		IStructuredSelection ss = (IStructuredSelection)selection;
		
		boolean enable = false;
		// Reset first so a selection that does not qualify clears the previous context.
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
