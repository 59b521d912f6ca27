package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.operations.ResumeDilemmaHandler;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Base class for the callbacks of the accept process; a subclass decides how each problem found
 * while accepting is handled. Methods with empty bodies default to doing nothing, so only the
 * abstract ones must be implemented.
 */
public abstract class AcceptDilemmaHandler {
    /**
     * Tells reportFailure why it was called; apart from UNKNOWN, each value names one kind of
     * failure: active change sets, gaps or n-way forks.
     */
    enum FailureReason { UNKNOWN, ACTIVE_CHANGE_SETS, GAPS, NWAYFORKS }
    /**
     * The answer reportFailure gives: apply the content anyway or skip.
     */
    enum FailureAction { APPLY_CONTENT, SKIP };
    /**
     * The answer overlappingSuspendedFound gives; COMPLETE_AND_RESUME is the one choice it adds
     * beyond those of FailureAction.
     */
    enum OverlappingSuspendedResult { APPLY_CONTENT, SKIP, COMPLETE_AND_RESUME }

    public abstract ApplyPatchDilemmaHandler getPatchDilemmaHandler();

    public abstract ResumeDilemmaHandler getResumeProblemHandler();

    /**
     * Select workspaces for a list of components if resuming a suspended accept
     * 
     * @param componentIds
     *            the components to select workspaces for
     * @return the selected workspaces
     * @throws TeamRepositoryException
     */
    public abstract Map<ItemId<IComponent>, WorkspaceNamespace> selectWorkspaces(Set<ItemId<IComponent>> componentIds) throws TeamRepositoryException;

    /**
     * Handle change sets that have been suspended and not yet resumed.  This can happen if
     * an incoming change set had dependencies that were not present in the destination, so
     * rather than fail the entire process, the change set is not applied and is suspended until
     * a later time when the dependencies are available. 
     * @param suspendedChangeSets
     * @param progress
     * @throws OperationCanceledException
     * @throws OperationFailedException
     */
    public void suspendedChangeSetsFound(
        List<ItemLocator<IChangeSet>> suspendedChangeSets,
        IProgressMonitor progress) throws OperationCanceledException, OperationFailedException {
        // No-op
    }

    /**
     * Report that a specific known change set is missing from the incoming ones for the
     * accept operation.  This happens during interrupted accepts and is probably a very
     * unlikely event. Derived classes should generally not override this method as there
     * is no recovery from this state.
     * @param missingChanges
     * @throws OperationCanceledException
     * @throws OperationFailedException
     */
    public void missingChangeSetDetected(List<ItemLocator<IChangeSet>> missingChanges) throws OperationCanceledException, OperationFailedException {
    }
    
    /**
     * Report that an active change has been found that should prevent the 
     * accept operation from proceeding.
     * @return A problem handling action
     * @throws OperationCanceledException
     * @throws OperationFailedException
     * @throws TeamRepositoryException
     */
    public abstract FailureAction reportFailure(
        List<ItemLocator<IChangeSet>> activeChangeSets, FailureReason reason, IProgressMonitor progress) throws OperationCanceledException, OperationFailedException, TeamRepositoryException;

    /**
     * Reports that a state was found that is already in history
     */
    public void alreadyInHistoryFound() throws OperationCanceledException, OperationFailedException {
    }
    
    /**
     * When a suspended change set tries to resume, it may suspend again because
     * it cannot fully apply.  In this case, find out why and what to do about 
     * it
     * @param suspendedChangeSets
     * @param progress
     * @return what to do with the suspended change sets
     */
    public abstract OverlappingSuspendedResult overlappingSuspendedFound(List<ItemLocator<IChangeSet>> suspendedChangeSets, IProgressMonitor progress);
}
