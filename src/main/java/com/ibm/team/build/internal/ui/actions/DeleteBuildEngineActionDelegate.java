/*
 * Deletes the build engines in the current selection. selectionChanged only keeps the raw
 * selection. The engines are picked out of it when performAction runs, and removeEngines then
 * deletes each one through the build client of the repository it came from.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action delegate that deletes the selected build engines.
 */
public class DeleteBuildEngineActionDelegate extends AbstractRepositoryActionDelegate implements IObjectActionDelegate {

	/**
	 * Last selection seen, kept unfiltered; performAction reads it as a structured selection.
	 */
	private ISelection fSelection;

	public DeleteBuildEngineActionDelegate() {
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	protected String getConfirmationMessage() {
		return BuildUIActionMessages.DeleteBuildEngineActionDelegate_0;
	}

	protected String getJobLabel() {
		return BuildUIActionMessages.DeleteBuildEngineActionDelegate_1;
	}

	protected void performAction(IProgressMonitor progressMonitor) throws TeamRepositoryException {
		List<IBuildEngine> selectedEngines = new ArrayList<IBuildEngine>();
		IStructuredSelection selection = (IStructuredSelection)fSelection;
		// Elements that are not build engines are left out, so a mixed selection deletes only its
		// engines.
		for (Iterator iter = selection.iterator(); iter.hasNext(); ) {
			Object element = iter.next();
			if (element instanceof IBuildEngine) {
				selectedEngines.add((IBuildEngine) element);
			}
		}
		removeEngines(selectedEngines, progressMonitor);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		fSelection = selection;
	}
	
	private void removeEngines(List<IBuildEngine> engines, IProgressMonitor progressMonitor) throws TeamRepositoryException {
		// One work unit per engine, each handed to the delete's sub-monitor; 4 engines give a
		// 4-unit task.
		progressMonitor.beginTask(BuildUIActionMessages.DeleteBuildEngineActionDelegate_1, engines.size());
		try {
			Iterator<IBuildEngine> iterator = engines.iterator();
			while (iterator.hasNext()) {
				IBuildEngine engine = iterator.next();
				ITeamRepository teamRepository= (ITeamRepository)engine.getOrigin();
				ITeamBuildClient buildClient = ClientFactory.getTeamBuildClient(teamRepository);
				// An engine that is already gone is skipped quietly. Any other
				// TeamRepositoryException leaves the loop and stops the remaining deletes, and the
				// finally block still calls done.
				try {
					buildClient.delete(engine, new org.eclipse.core.runtime.SubProgressMonitor(progressMonitor, 1));
				} catch (ItemNotFoundException e) {
					// Never existed or was already deleted
				}
			}
		} finally {
			progressMonitor.done();
		}
	}

}
