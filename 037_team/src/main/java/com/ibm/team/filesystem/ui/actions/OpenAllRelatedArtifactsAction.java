/*
 * Runs two other action delegates in turn on the same selection, shell and page, so one command
 * opens both kinds of related artifacts.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Opens artifacts related to the selection
 * (both as change set reasons and via porting).
 */
public class OpenAllRelatedArtifactsAction extends AbstractActionDelegate {

    @Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection ss) {
    	// Each delegate is first initialised with this action's part; change set reasons open
    	// before the artifacts related via porting.
    	OpenChangeSetReasonsAction openChangeSetReasonsAction = new OpenChangeSetReasonsAction();
    	openChangeSetReasonsAction.init(getPart());
    	openChangeSetReasonsAction.run(shell, page, ss);
    	
    	OpenRelatedViaPortingAction openRelatedViaPortingAction = new OpenRelatedViaPortingAction();
    	openRelatedViaPortingAction.init(getPart());
    	openRelatedViaPortingAction.run(shell, page, ss);
    }

}
