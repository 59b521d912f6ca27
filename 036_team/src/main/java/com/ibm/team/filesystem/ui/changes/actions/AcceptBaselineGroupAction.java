/*
 * Runs and enables an accept of the incoming baseline groups in the current selection. Both
 * methods filter the selection with the classes IIncomingBaselineGroup and Object into two sets.
 * Enablement needs the first set to be non-empty and the second to be empty. run queues a
 * background operation on the repositories of the first set's groups. That operation accepts their
 * baselines through a WarnAcceptUser bound to the shell and the operation name.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingBaselineGroup;
import com.ibm.team.filesystem.ui.operations.FileSystemUIOperation;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnAcceptUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class AcceptBaselineGroupAction extends AbstractActionDelegate {


	@Override
	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// The array is final so the queued operation can still read result[0] when it runs later.
		final Set<?> result[] = ComponentSyncUtil.filter(selection.toList(), new Class[] { IIncomingBaselineGroup.class, Object.class});
		
		// Nothing is queued when the selection holds no baseline groups.
		if (result[0].isEmpty() ) {
			return;
		}
		final String name = Messages.AcceptBaselineGroupAction_0; 
		getOperationRunner().enqueue(name, new FileSystemUIOperation(ComponentSyncUtil.getTeamRepositories(result[0])) {
			@Override
			public void filesystemRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemClientException, OperationFailedException {
				// The warner is created when the operation runs, reusing the shell and the
				// operation's name.
				WarnAcceptUser warnAcceptUser = new WarnAcceptUser(shell, name);
				ComponentBaselineUtil.acceptBaselines(result[0], warnAcceptUser, monitor);
			}
		});
	}
	

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// The superclass is told of the selection before enablement is worked out here.
		super.selectionChanged(action, selection);
        Set<?> result[] = ComponentSyncUtil.filter(((IStructuredSelection)selection).toList(), new Class[] { IIncomingBaselineGroup.class, Object.class});
        // For example, a selection that yields two groups and no other element enables the action.
        // Any element in the second set disables it, even when groups are present.
        boolean enable = !result[0].isEmpty() && result[1].isEmpty();
		action.setEnabled(enable);
	}


}
