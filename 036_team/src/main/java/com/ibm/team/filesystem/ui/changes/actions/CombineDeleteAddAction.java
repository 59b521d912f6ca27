/*
 * Combines one deleted and one added local change through the local change manager.
 * selectionChanged checks the selection and stores the pair in two fields. run reads those fields,
 * asks the user to confirm, and passes the pair to a background job that calls combineDeleteAdd.
 * run needs selectionChanged to have filled both fields first, and otherwise does nothing.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action to combine a delete with an add.
 * Requires that a single delete be selected along with a single add for the same component for the same workspace
 */
public class CombineDeleteAddAction extends AbstractActionDelegate {
    
    /**
     * Set only when the selection passes every check, and cleared at the start of each selection
     * change, so both are null while the action is disabled.
     */
    private ILocalChange changeDeletion = null;
    private ILocalChange changeAddition = null;

    @Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection sel) {
    	if (changeDeletion != null && changeAddition != null) {
    		if (confirmCombine(shell, changeDeletion.getPath().toString(), changeAddition.getPath().toString()) == false) {
    			return;
    		}
    		// Copied into finals because a later selectionChanged can null the fields while the
    		// job is still pending or running.
    		final ILocalChange deletion = changeDeletion;
    		final ILocalChange addition = changeAddition;
    		Job job = new Job(Messages.CombineChangesAction_0) {
    			@Override
    			protected IStatus run(IProgressMonitor monitor) {
    				try {
              return combineChanges(deletion, addition, monitor);
    				} catch (RuntimeException e) {
    					throw e;
    				} catch (Exception e) {
    					return new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", 
    							Messages.CombineChangesAction_2, e);
    				}
    			}
    		};
    		job.schedule();
    	}
	}
    
	/**
	 * True only when the user answers yes; the deletion path fills the first message placeholder
	 * and the addition path the second.
	 */
	private boolean confirmCombine(Shell shell, String path1, String path2) {
		String message = NLS.bind(Messages.CombineChangesAction_Dialog_Message,
				path1, path2);
		return MessageDialog.openQuestion(shell,
				Messages.CombineChangesAction_0, message);
	}

    private IStatus combineChanges(ILocalChange deletion, ILocalChange addition, IProgressMonitor monitor) throws TeamRepositoryException, CoreException {
      try {
        monitor.beginTask(Messages.CombineChangesAction_3, 100);
        LocalChangeManager lcm = (LocalChangeManager) FileSystemCore.getSharingManager().getLocalChangeManager();
        lcm.combineDeleteAdd(IRepositoryResolver.EXISTING_SHARED, deletion, addition, monitor);
      } finally {
        // Closes the monitor even when combineDeleteAdd throws; OK is returned only after
        // combineDeleteAdd returns normally.
        monitor.done();
      }
      return Status.OK_STATUS;
    }
    
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    	changeDeletion = null;
    	changeAddition = null;
    	super.selectionChanged(action, selection);
    	List list = ((IStructuredSelection)selection).toList();
		Set contexts = ComponentSyncUtil.getContexts(list);
		// Any context of the selection that is not logged in disables the action and leaves both
		// fields null.
		if (!ComponentSyncUtil.allLoggedIn(contexts)) {
			action.setEnabled(false);
			return;
		}
		// ILocalChange elements land in result[0]; a non-empty result[1] is treated as an invalid
		// selection and disables the action.
		Set[] result = ComponentSyncUtil.filter(list, new Class[] { ILocalChange.class, Object.class });
		Set<ILocalChange> localChanges = result[0];
		if (!result[1].isEmpty() || !validateSelection(localChanges)) {
			action.setEnabled(false);
			return;
		}
	    // Type 4 is a deletion, type 2 an addition
	    for (ILocalChange change : localChanges) {
	    	if (change.isType(4)) {
	    		changeDeletion = change;
	    	}
	    	if (change.isType(2)) {
	    		changeAddition = change;
	    	}
	    }
    	action.setEnabled(true);
    }

	/**
	 * True only for exactly two changes, one of the deletion type and one of the addition type,
	 * that share connection and component by item id. A pair from different components fails the
	 * last check.
	 */
	private static boolean validateSelection(Set<ILocalChange> localChanges) {
   	//Must select exactly 2
    	if (localChanges.size() != 2)
    		return false;
    	
    	//They must be one delete and one add
    	ILocalChange deletion = null;
    	ILocalChange addition = null;
	    for (ILocalChange change : localChanges) {
	    	if (change.isType(4)) {
	    		deletion = change;
	    	}
	    	if (change.isType(2)) {
	    		addition = change;
	    	}
	    }
	    if (deletion == null || addition == null) {
	    	return false;
	    }
	    //They must be in the same connection
	    if (!deletion.getConnection().sameItemId(addition.getConnection())) {
	    	return false;
	    }
	    
	    //They must be in the same component
		if (!deletion.getComponent().sameItemId(addition.getComponent())) {
	    	return false;
	    }
		return true;
    }
	
}
