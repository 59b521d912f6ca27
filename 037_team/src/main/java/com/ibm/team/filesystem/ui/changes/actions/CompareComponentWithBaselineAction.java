/*
 * Compares the namespace of one selected element with its baseline; run alone decides whether
 * anything happens.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.internal.filesystem.ui.adapters.WrapperUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CompareComponentWithBaselineAction extends AbstractActionDelegate {
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Only a single-element selection is handled; any other size is ignored.
		if (selection.size() != 1)
			return;
		ItemNamespace namespace = WrapperUtil.getNamespaceFor(selection.getFirstElement());
		// When WrapperUtil maps the element to no namespace, run ends without comparing.
		if (namespace == null)
			return;
		UIContext context = getContext();
		ChangesViewConverter.compareWithBaseline(context, namespace);
	}

}
