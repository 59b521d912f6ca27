/*
 * Lets the team navigator offer Delete and a "jazz.open" Show Builds operation on selections made
 * entirely of build definition nodes. The navigator is expected to ask canDoOperation first and
 * call doOperation only when it returned true, because the delete and show paths cast every
 * selected element to BuildDefinitionQueryNode without checking. Deletion hands the nodes'
 * definitions to a delete action delegate. Opening hands them to a build results action bound to
 * the active workbench page. getLabel supplies a label only for the open operation.
 */
package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.actions.DeleteBuildDefinitionActionDelegate;
import com.ibm.team.build.internal.ui.actions.ShowBuildResultsAction;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PlatformUI;

/**
 * Menu operation target for build definitions nodes.
 *
 */
public class BuildDefinitionMenuOperationTarget implements IMenuOperationTarget {

	/* (non-Javadoc)
	 * @see com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget#canDoOperation(java.lang.String, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public boolean canDoOperation(String operationId, IStructuredSelection selection) {
		// Both supported operations share the same selection test, so any other id, or a selection
		// with even one element that is not a definition node, falls through to false.
		if (operationId.equals(IMenuOperationTarget.DELETE)) {
			if (isSelectionOfBuildDefinitions(selection)) {
				return true;
			}
		}

		if ("jazz.open".equals(operationId)) { //$NON-NLS-1$
			if (isSelectionOfBuildDefinitions(selection)) {
				return true;
			}
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget#doOperation(java.lang.String, org.eclipse.ui.IWorkbenchSite, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void doOperation(String operationId, IWorkbenchSite site, IStructuredSelection selection) {
		if (operationId.equals(IMenuOperationTarget.DELETE)) {
			deleteBuildDefinitions(selection);
		}

		if ("jazz.open".equals(operationId)) { //$NON-NLS-1$
			showBuildResults(selection);
		}

	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget#getLabel(java.lang.String)
	 */
	public String getLabel(String operationId) {
		// Only the open operation gets a label here; Delete and any other id get null.
		if ("jazz.open".equals(operationId)) { //$NON-NLS-1$
			return Messages.BuildDomainActionHelper_SHOW_BUILDS;
		}

		return null;
	}

	/**
	 * @param selection The selection
	 * @return true if the selection contains only {@link BuildDefinitionQueryNode} objects.
	 */
	private boolean isSelectionOfBuildDefinitions(IStructuredSelection selection) {
		// An empty selection is rejected, so neither operation is offered with nothing to act on.
		// With two definition nodes and a folder node selected, the loop stops at the folder and
		// returns false.
		if (selection.size() > 0) {
			for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				if (!(object instanceof BuildDefinitionQueryNode)) {
					return false;
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Open a Build Results table for all the BuildDefinitionQueryNodes in the selection
	 * 
	 * @param selection
	 */
	private void showBuildResults(IStructuredSelection selection) {
		List<IBuildDefinitionHandle> definitionsForQuery = new ArrayList<IBuildDefinitionHandle>();
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			BuildDefinitionQueryNode node = (BuildDefinitionQueryNode) iterator.next();
			definitionsForQuery.add(node.getBuildDefinition());
		}

		// The action receives both the selected nodes and the definition handles pulled from them,
		// in selection order.
		ShowBuildResultsAction action = new ShowBuildResultsAction(selection.toList(), definitionsForQuery,
				getWorkbenchPage());
		action.run();
	}

	private void deleteBuildDefinitions(IStructuredSelection selection) {
		List<IBuildDefinition> definitionsToDelete = new ArrayList<IBuildDefinition>();
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			BuildDefinitionQueryNode node = (BuildDefinitionQueryNode) iterator.next();
			definitionsToDelete.add(node.getBuildDefinition());
		}

		// The delegate gets a new selection of IBuildDefinition objects rather than the nodes.
		// selectionChanged must come before run so the delegate knows what to delete.
		DeleteBuildDefinitionActionDelegate delegate = getDeleteDefinitionAction();

		// The delegate is driven directly, without an action or part.
		delegate.selectionChanged(null, new StructuredSelection(definitionsToDelete));
		delegate.run(null);
	}

	/**
	 * Creates the delete delegate; subclasses may override.
	 */
	protected DeleteBuildDefinitionActionDelegate getDeleteDefinitionAction() {
		// A fresh delegate is made on each call, so no selection state carries over between
		// deletions.
		return new DeleteBuildDefinitionActionDelegate();
	}

	/**
	 * @return the active workbench page
	 */
	protected IWorkbenchPage getWorkbenchPage() {
		// Each link in this chain is read at call time, and PlatformUI reports an active window
		// only on the UI thread, so this is meant to run there.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

}
