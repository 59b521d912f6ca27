/*
 * Handles delete and open for selections made only of query nodes. canDoOperation and doOperation
 * apply the same selection check, so any operation offered here is one that doOperation acts on.
 * Delete builds a new action on each call, while open reuses a single RunAction whose text
 * getLabel also reports.
 */
package com.ibm.team.enterprise.metadata.ui.query.navigator;

import com.ibm.team.enterprise.metadata.ui.query.action.DeleteMetadataQueryAction;
import com.ibm.team.enterprise.metadata.ui.query.action.RunAction;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

/**
 * MenuOperation Target controlling the run/delete operations.
 *
 */
public class QueryMenuOperationTarget implements IMenuOperationTarget {


	/**
	 * Shared by open and getLabel, so the label shown matches the action that runs; its active
	 * part and selection are reset before each run.
	 */
	RunAction runAction = new RunAction();
	
	public boolean canDoOperation(String operationId, IStructuredSelection selection) {
		if (isValidMultiSelection(selection) &&
				(operationId.equals(IMenuOperationTarget.DELETE)|| operationId.equals("jazz.open")))
			return true;
		
		return false;
	}

	public void doOperation(String operationId, IWorkbenchSite site, IStructuredSelection selection) {
		if (isValidMultiSelection(selection)) {
			if (operationId.equals(IMenuOperationTarget.DELETE)) {
				final DeleteMetadataQueryAction deleteAction = new DeleteMetadataQueryAction();
				deleteAction.setSelection(selection);
				deleteAction.setActivePart(site.getPage().getActivePart());
				deleteAction.run();
			} else if (operationId.equals("jazz.open")) {
				runAction.setActivePart(site.getPage().getActivePart());
				runAction.selectionChanged(selection);
				runAction.run();
			}
		}
	}

	public String getLabel(String operationId) {
		if ("jazz.open".equals(operationId)) {
			return runAction.getText();
		}
		return null;
	}

	protected boolean isValidSelection(IStructuredSelection selection) {
		if (selection.size() == 1) {
			if (selection.getFirstElement() instanceof QueryNodeEE)
				return true;
		}
		return false;
	}

	/**
	 * Returns true when every element is a query node, and also for an empty selection, since the
	 * loop then never finds a mismatch.
	 */
	protected boolean isValidMultiSelection(IStructuredSelection selection) {
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			Object selectedObject = iterator.next();
			if (!(selectedObject instanceof QueryNodeEE)) {
				return false;
			}
		}
		return true;
	}
}
