/*
 * Compares a selected workspace component with its basis baseline, and uses the component's
 * initial baseline when the workspace reports no basis.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.adapters.WrapperUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IBaselineHandle;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CompareComponentWithBasisAction extends AbstractActionDelegate {
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		if (selection.size() != 1)
			return;
		// The cast is unchecked, so the single selected element must be a workspace component
		// wrapper.
		WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) selection.getFirstElement();
		try {
			// Reading the component info goes through the workspace connection and can throw
			// TeamRepositoryException.
			IBaselineHandle basis = wrapper.getWorkspaceConnection().getComponentInfo(wrapper.getComponent()).basis();
			if (basis == null) {
				// When basis() returns null, the component's initial baseline is used for the
				// compare.
				basis = wrapper.getComponent().getInitialBaseline();
			}
			ChangesViewConverter.compare(getContext(), WrapperUtil.getNamespaceFor(wrapper), BaselineNamespace.create(wrapper.getRepository(), basis));
		} catch (TeamRepositoryException e) {
			// Failures are only logged; no comparison opens.
			StatusUtil.log(this, e);
		}
	}

}
