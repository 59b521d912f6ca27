/*
 * Shows a build definition in the team History view when run as an object contribution.
 * selectionChanged records the definition held by the first selected query node, and run hands it
 * to the History view; while no definition is held, run does nothing.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.domain.BuildDefinitionQueryNode;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.team.ui.TeamUI;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Show the History of the Build Definition
 */
@SuppressWarnings({ "rawtypes" })
public class ShowBuildDefinitionHistoryActionDelegate extends ActionDelegate implements IObjectActionDelegate {

	private IBuildDefinition fDefinition;
	
	public ShowBuildDefinitionHistoryActionDelegate() {
	}

	@Override
	public void run(IAction action) {		
		if(fDefinition != null)
			TeamUI.getHistoryView().showHistoryFor(fDefinition);
	}

	@Override
	public void selectionChanged(IAction action, ISelection sel) {
		if(sel instanceof IStructuredSelection){
			IStructuredSelection selection = (IStructuredSelection) sel;
			// An empty structured selection clears the definition so that run does nothing; only
			// the first element is read, and it is cast to a query node to reach its definition.
			fDefinition = sel.isEmpty() ? null : ((BuildDefinitionQueryNode)selection.getFirstElement()).getBuildDefinition();
		}

	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		
	}

}
