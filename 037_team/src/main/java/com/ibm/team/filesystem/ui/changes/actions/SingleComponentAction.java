/*
 * Base for actions that work on exactly one selected component. Enablement follows getComponent,
 * so a selection of more or fewer than one element, or one not resolvable to a component wrapper,
 * disables the action.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.adapters.WrapperUtil;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * A base action for all actions that operate on a single component.
 *
 */
public abstract class SingleComponentAction extends AbstractActionDelegate {
	
	/**
	 * Create the action.
	 */
	public SingleComponentAction() {
		super();		
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// The superclass is updated first so its view of the selection is current before
		// enablement is decided.
		super.selectionChanged(action, selection);
		// Enabled only when the selection is a single component
		action.setEnabled(getComponent(selection) != null);
	}

	/**
	 * Returns the first element's namespace only for single-element selections; other sizes give
	 * null.
	 */
	protected ItemNamespace getNamespace(IStructuredSelection selection) {
		if (selection.size() == 1)
			return WrapperUtil.getNamespaceFor(selection.getFirstElement());
		return null;
	}

	protected WorkspaceComponentWrapper getComponent(ISelection selection) {
		// The cast assumes a structured selection; any other ISelection type fails here.
		IStructuredSelection ss = (IStructuredSelection) selection;
		if (ss.size() == 1)
			return WorkspaceUtil.getComponentWrapper(ss.getFirstElement());
		return null;
	}
	
	/**
	 * Like getComponent, this yields a workspace handle only for a single selected element,
	 * otherwise null.
	 */
	protected IWorkspaceHandle additionalScope(ISelection selection) {
		IStructuredSelection ss = (IStructuredSelection) selection;
		if (ss.size() == 1)
			return WorkspaceUtil.getAdditionWorkspaceScopes(ss.getFirstElement());
		return null;
	}	
	
}
