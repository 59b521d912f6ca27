/*
 * Logs out of the repositories in a workbench selection, treating each selected project area as
 * its origin repository. The selection arrives through the constructor or selectionChanged, which
 * also enables the action only when some selected repository is in state 1. No workbench part is
 * needed, so setActivePart ignores its arguments.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class LogoutAction extends Action implements IObjectActionDelegate {
    
    private IStructuredSelection fSelection;
    
    /**
     * Constructor for LogoutAction.
     */
    public LogoutAction(IStructuredSelection selection) {
        super(Messages.LogoutAction_0); 
        fSelection = selection;
    }
    
    public LogoutAction() {
        super();
    }

    /**
     * Logout runs on the calling thread for each element in turn, with no job or progress monitor;
     * an element that is neither a project area nor a repository fails the cast with a
     * ClassCastException.
     */
    public void run() {
        Iterator iter = getSelection().iterator();
        while (iter.hasNext()) {
            Object selected = iter.next();
            ITeamRepository next;
			if (selected instanceof IProjectAreaHandle) {
				IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) selected;
				next = (ITeamRepository) projectAreaHandle.getOrigin();
			} else {
				next = (ITeamRepository) selected;
			}
			next.logout();
        }
    }
    
    private IStructuredSelection getSelection() {
        return fSelection;
    }

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Nothing to do
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		fSelection = (IStructuredSelection) selection;
        action.setEnabled(isEnabled(fSelection));
	}
	
    /**
     * Returns true at the first repository in state 1 and false when none is or the selection is
     * empty; every element is cast to ITeamRepository.
     */
    protected boolean isEnabled(IStructuredSelection selection) {
        Iterator iter = selection.iterator();
        while (iter.hasNext()) {
            ITeamRepository next = (ITeamRepository) iter.next();
            int state = next.getState();
            if (state == 1)
                return true;
        }
        return false;
    }
}
