/*
 * Removes the links of change sets selected in a view. Enablement requires every selected element
 * to adapt to ChangeSetWrapper. run groups the change set handles by repository, rejects an empty
 * or multi-repository grouping with an error dialog, and asks for confirmation. It then enqueues
 * one repository operation per map entry, each calling the workspace manager's
 * removeChangeSetLinks in a job. Because more than one repository is rejected first, at most one
 * operation is ever queued.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Removes the links of the selected change sets, after asking the user for
 * confirmation. All selected change sets must belong to one repository.
 */

public class RemoveChangeSetLinksAction extends AbstractActionDelegate {
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // Starts enabled, so a non-structured or empty structured selection leaves the action
        // enabled. The loop disables it only for a null element or one without a ChangeSetWrapper
        // adapter.
        boolean isEnabled = true;
        
        if (selection instanceof IStructuredSelection) {
        	IStructuredSelection ss = (IStructuredSelection) selection;
        	List<?> selectionList = ss.toList();
        	Iterator elements = selectionList.iterator();
        	while (elements.hasNext()) {
        		Object element = elements.next();
        		if (element == null || !Adapters.hasAdapter(element, ChangeSetWrapper.class)) {
        			isEnabled = false;
        			break;
        		}
        	}
        }
        
        action.setEnabled(isEnabled);
    }

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
    	// Create a map of ITeamRepository to a List<IChangeSetHandle> so that we can
    	// enqueue an operation per repository
    	Map<ITeamRepository, List<IChangeSetHandle>> repoToChangeSetMap = new HashMap<ITeamRepository, List<IChangeSetHandle>>();
        List<?> selectionList = selection.toList();
        Iterator elements = selectionList.iterator();
        while (elements.hasNext()) {
        	Object o = elements.next();
        	// Nulls and elements that do not adapt to IChangeSetHandle are skipped rather than
        	// rejected, so a mixed selection still runs on the adaptable ones.
        	if (o != null) {
	        	if (Adapters.hasAdapter(o, IChangeSetHandle.class)) {
		        	ChangeSetWrapper wrapper = (ChangeSetWrapper) Adapters.getAdapter(o, ChangeSetWrapper.class);
		        	// The grouping key is the wrapper's repository. For example, three change sets
		        	// from one repository give one entry with a three-item list.
		        	ITeamRepository repo = wrapper.getRepository();
		        	IChangeSetHandle cs = wrapper.getChangeSet();
		        	List<IChangeSetHandle> csList = repoToChangeSetMap.get(repo);
		        	if (csList == null) {
		        		csList = new ArrayList<IChangeSetHandle>();
		        		repoToChangeSetMap.put(repo, csList);
		        	}
		        	csList.add(cs);
	        	}
        	}
        }
        
        // An empty map means no selected element was usable.
        if (repoToChangeSetMap.size() == 0) {
			MessageDialog.openError(shell, Messages.RemoveChangeSetLinksAction_INVALID_SELECTION_DIALOG_TITLE,
					Messages.RemoveChangeSetLinksAction_INVALID_SELECTION_DIALOG_MESSAGE_EMPTY);
			return;
        }
        
        // Change sets from two or more repositories are refused as a whole, and nothing is
        // removed.
        if (repoToChangeSetMap.size() > 1) {
			MessageDialog.openError(shell, Messages.RemoveChangeSetLinksAction_INVALID_SELECTION_DIALOG_TITLE,
					Messages.RemoveChangeSetLinksAction_INVALID_SELECTION_DIALOG_MESSAGE_MULTI_REPO);
			return;
        }
        
		// Confirmation is asked only after validation passes; answering No ends without queuing
		// anything.
		if (!MessageDialog.openQuestion(shell, 
				Messages.RemoveChangeSetLinksAction_CONFIRM_DIALOG_TITLE, 
				Messages.RemoveChangeSetLinksAction_CONFIRM_DIALOG_MESSAGE)) {
			return;
		}
		
        // The entry is final so the anonymous operation can read its repository and list when the
        // job runs later.
        for (final Map.Entry<ITeamRepository, List<IChangeSetHandle>> entry : repoToChangeSetMap.entrySet()) {
	        getOperationRunner().enqueue(Messages.RemoveChangeSetLinksAction_JOB_NAME,
	        		new RepositoryOperation(entry.getKey()) {
                        @Override
                        public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException,
                                FileSystemException, OperationFailedException {
                            // The workspace manager is looked up inside the job, for the same
                            // repository the operation was constructed with.
                            IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(entry.getKey());
                            manager.removeChangeSetLinks(entry.getValue(), monitor);
                        }
	        });
        }
    }    
}
