/*
 * Shows a build engine in the team History view when run as an object contribution.
 * selectionChanged records the engine behind the first selected query node, and run hands it to
 * the History view; while no engine is held, run does nothing.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.ui.domain.BuildEngineQueryNode;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.team.ui.TeamUI;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Show the History of the Build Engine
 */
@SuppressWarnings({ "rawtypes" })
public class ShowBuildEngineHistoryActionDelegate extends ActionDelegate implements IObjectActionDelegate {

	private IBuildEngine fEngine;
	
	public ShowBuildEngineHistoryActionDelegate() {
	}

	@Override
	public void run(IAction action) {		
		if(fEngine != null)
			TeamUI.getHistoryView().showHistoryFor(fEngine);
	}

	@Override
	public void selectionChanged(IAction action, ISelection sel) {
		if(sel instanceof IStructuredSelection){
			IStructuredSelection selection = (IStructuredSelection) sel;
			
			// The engine is reached through the first query node's status record; an empty
			// structured selection clears it, so run then does nothing.
			fEngine = sel.isEmpty() ? null : ((BuildEngineQueryNode)selection.getFirstElement()).getBuildEngineStatusRecord().getBuildEngine();
		}
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		
	}

}
