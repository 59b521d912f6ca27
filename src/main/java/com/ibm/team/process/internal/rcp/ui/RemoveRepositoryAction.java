/*
 * Object action delegate that removes the selected team repositories after confirmation. The
 * workbench supplies the part and the selection through setActivePart and selectionChanged, and
 * run reads both, so both must be set first. run asks a confirm question worded for one or many
 * items and, on approval, removes each selected element, cast to a repository, through the
 * repository service.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class RemoveRepositoryAction implements IObjectActionDelegate {

	private IWorkbenchPart fTargetPart;
	private IStructuredSelection fSelection;
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fTargetPart = targetPart;
	}

	public void run(IAction action) {
		String message = Messages.RemoveRepositoryAction_0;
		// Plural wording is used when more than one element is selected.
		if (fSelection.size() > 1) {
			message = Messages.RemoveRepositoryAction_1;
		}
		boolean proceed = MessageDialog.openConfirm(fTargetPart.getSite().getShell(),
				Messages.RemoveRepositoryAction_2, message);
		if (!proceed) 
			return;
		Collection selection = fSelection.toList();
		Iterator iter = selection.iterator();
		while(iter.hasNext()) {
			ITeamRepository repo = (ITeamRepository)iter.next();
			TeamPlatform.getTeamRepositoryService().removeTeamRepository(repo);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		fSelection = (IStructuredSelection) selection;
	}

}
