/*
 * Unloads the selected workspace components from the local file system. After an empty-selection
 * check, it builds a message that reflects the selection count and lets UnloadAction prompt about
 * local changes. That prompt also supplies whether local content is deleted, and cancelling it
 * stops the action. The work itself is a runnable handed to runOnSelection. The runnable receives
 * a workspace connection and the selected objects, gathers the component handles among them and
 * runs an unshare operation for that connection.
 */
package com.ibm.team.internal.filesystem.ui.actions.components;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.ui.actions.teamplace.CommonAction;
import com.ibm.team.filesystem.ui.actions.teamplace.UnloadAction;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnUnShareUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class UnLoadComponentsAction extends CommonAction {

	@Override
	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		if (selection.size() == 0) return;

		String message;
		if (selection.size() == 1) {
			message = Messages.UnLoadComponentsAction_0;
		} else {
		  // Several selected items use the plural message with the count bound in; for example,
		  // three items give a message bound with 3.
		  message = NLS.bind(Messages.UnLoadComponentsAction_1, Integer.valueOf(selection.size()));
		}
		
		// warn about local changes so the user is aware they may be lost
		final UnloadAction.UnshareWarningResults promptResults = UnloadAction.promptIfNeeded(shell, Messages.UnLoadComponentsAction_2, message, selection, false, true);
		if (promptResults.isCancelled())
			return;

    	   ITeamPlaceRunnable teamPlaceRunner = new ITeamPlaceRunnable() {
    		   @Override
    		   public IStatus run(final IWorkspaceConnection connection, Object[] selectedObjects, IProgressMonitor pm) {
    			   try {
    			   SubMonitor progress = SubMonitor.convert(pm, NLS.bind(Messages.UnLoadComponentsAction_3, connection.getName()), 1);
    			   
    			   List<IComponentHandle> components = new ArrayList<IComponentHandle>();
    			   // Only WorkspaceComponentWrapper entries contribute, and other selected objects
    			   // are skipped, so the list can end up empty.
    			   for (int i = 0; i < selectedObjects.length; i++) {
    				   if (selectedObjects[i] instanceof WorkspaceComponentWrapper) {
    					   WorkspaceComponentWrapper component = (WorkspaceComponentWrapper) selectedObjects[i];
    					   components.add(component.getComponent());
    				   }
    			   }

    			   // The delete-content choice from the prompt is passed both to the user callback
    			   // and, just below, to the operation itself, so the two agree.
    			   IUnshareOperation op = IOperationFactory.instance.getUnshareOperation(
    					   new WarnUnShareUser(shell, Messages.UnLoadAction_UnShareOperationTitle, promptResults.isDeleteContent()),
    					   IRepositoryResolver.EXISTING_SHARED);
    			   op.requestUnshare(connection, components);
    			   op.setDeleteContent(promptResults.isDeleteContent());
    			   // The single progress unit goes entirely to the unshare run.
    			   op.run(progress.newChild(1));
    			   progress.done();
    			   return Status.OK_STATUS;
    			   } catch (TeamRepositoryException e) {
    				   return StatusUtil.newStatus(this, e);
    			   }
    		   }
    	   };
		   runOnSelection(selection, teamPlaceRunner);
	}

	@Override
	protected String getOperationName() {
		return Messages.UnLoadComponentsAction_4;
	}

}
