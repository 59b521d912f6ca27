/*
 * Runs a lock over every team place in the current selection, provided all of them come from one
 * repository. selectionChanged rebuilds the wrapper list, the repository and the locked flag on
 * every selection and enables the action when at least one wrapper is kept. run enqueues a
 * repository job that fetches a workspace connection for each kept wrapper, hands it to
 * addConnection and then runs the operation. Subclasses change the behavior by overriding
 * getOperationName, getOperation, addConnection and isEnabled. run reads the fields that
 * selectionChanged filled, so it depends on selectionChanged having run first.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.operations.AbstractLockOperation;
import com.ibm.team.filesystem.client.internal.operations.LockOperation;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.LockConfirmationHandler;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class LockTeamPlaceAction extends AbstractActionDelegate {

    /**
     * Filled by selectionChanged and read later by the queued job; repository is the one
     * repository every kept wrapper shares, and atLeastOneLocked is consulted only by subclasses'
     * isEnabled.
     */
    protected List<TeamPlaceWrapper> teamPlaceWrappers = new ArrayList<>();
    protected ITeamRepository repository = null;
    protected boolean atLeastOneLocked = false;

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // Reset before scanning so wrappers from an earlier selection never stay in the list and
        // get locked again.
        clearState();

        super.selectionChanged(action, selection);

        for (Object object : getStructuredSelection().toList()) {
            // Non-team-place items are skipped rather than rejected, so a mixed selection that
            // holds one team place still enables the action.
            if (!(object instanceof TeamPlaceWrapper)) {
                continue;
            }
			TeamPlaceWrapper wrapper = (TeamPlaceWrapper) object;
            // The first wrapper fixes the repository; a later wrapper from another one wipes
            // everything and stops the scan. For example, with A, A, B the list is empty after B,
            // so isEnabled returns false.
            if (repository != null && !repository.equals(wrapper.getRepository())) {
                // Team place of a different repository was selected.
                // Lock actions only support nodes from a single repository.
                clearState();
                break;
            }
            repository = wrapper.getRepository();
	        wrapper.getContextName();
            teamPlaceWrappers.add(wrapper);

            // Track whether at least one of the selected team places is locked
            if (wrapper.isLocked()) {
                atLeastOneLocked = true;
            }
        }

        // Enablement is decided once, after the whole selection has been scanned.
        action.setEnabled(isEnabled());
    }

    private void clearState() {
        repository = null;
        teamPlaceWrappers.clear();
        atLeastOneLocked = false;
    }

    @Override
    public void run(Shell shell, IWorkbenchPage targetPart, final IStructuredSelection selection) {

        // The anonymous job reaches teamPlaceWrappers through the enclosing instance, so it reads
        // the list when it runs, not when it is enqueued.
        getOperationRunner().enqueue(getOperationName(), new RepositoryOperation(repository) {

			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector collector) throws TeamRepositoryException,
					OperationFailedException {
				// 100 units in total: 5 go to fetching connections and 95 to the lock operation.
				SubMonitor progress = SubMonitor.convert(monitor, 100);

                final AbstractLockOperation operation = getOperation();

                // 5% for fetching the workspace connections, one unit of it per team place.
                SubMonitor loopProgress = progress.newChild(5).
                    setWorkRemaining(teamPlaceWrappers.size());
                // With 4 team places, each connection fetch uses 1 of 4 units inside the 5 percent
                // slice.
                for (TeamPlaceWrapper wrapper : teamPlaceWrappers) {
                    try {
                        IWorkspaceConnection connection = wrapper.getWorkspaceConnection(loopProgress.newChild(1));
                        addConnection(operation, connection);
                    } catch (TeamRepositoryException e) {
                        collector.reportException(e);
                    }
                }

                // Checked once, after all fetches and before the operation starts, so a cancel at
                // that point skips the lock entirely.
                if (progress.isCanceled())
                    throw new OperationCanceledException();

                // 95% for the operation itself
                operation.run(progress.newChild(95));
            }
        });
    }

    protected String getOperationName() {
        return Messages.LockTeamPlaceAction_operation_name;
    }

    /**
     * A new operation is built for each run, with a confirmation handler passed to the factory.
     */
    protected AbstractLockOperation getOperation() {
        return (AbstractLockOperation) IOperationFactory.instance.getLockOperation(new LockConfirmationHandler());
    }

    /**
     * The cast ties this method to the LockOperation that getOperation returns, so a subclass that
     * overrides one of them must override the other to match.
     */
    protected AbstractLockOperation addConnection(AbstractLockOperation operation, IWorkspaceConnection connection) {
        ((LockOperation)operation).lock(connection);
        return operation;
    }

    protected boolean isEnabled() {
        // enable it if at least one team place wrapper is set
        return !teamPlaceWrappers.isEmpty();
    }
}
