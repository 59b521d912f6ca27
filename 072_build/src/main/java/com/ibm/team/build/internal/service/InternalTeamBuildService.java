/*
 * Wraps inherited build-result operations from TeamBuildService with argument checks, item locks
 * and transactions, and drives two background tasks: scheduling and pruning. The calls that change
 * a result's contributions or activities validate first. They then take runWithItemLock on the
 * result handle and run the inherited method inside runInTransaction, so the lock encloses the
 * transaction. A BuildScheduler is created in activate and destroyed in deactivate, and
 * scheduleBuilds uses it in between. Pruning runs four pruners in a fixed order and checks a
 * shared cancellation flag between them, which cancelPruningTask may set at any time.
 */
package com.ibm.team.build.internal.service;

import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.service.delete.BuildActivitiesPruner;
import com.ibm.team.build.internal.service.delete.BuildRequestsPruner;
import com.ibm.team.build.internal.service.delete.BuildResultContributionsPruner;
import com.ibm.team.build.internal.service.delete.BuildResultPruner;
import com.ibm.team.build.internal.service.schedule.BuildScheduler;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Internal TeamBuildService. Several of its WithoutProcess methods are
 * protected by an item lock.
 */
public class InternalTeamBuildService extends TeamBuildService implements IInternalTeamBuildService {

    /**
     * Set by cancelPruningTask and read by the pruning runnable between pruners. Because the field
     * is private and nothing in this class clears it, once it is true every later
     * pruneBuildResults call on this instance stops at its first check and returns 0.
     */
    private final AtomicBoolean fIsPrunerTaskCancelled = new AtomicBoolean(false);
    /**
     * Null before activate and after deactivate; scheduleBuilds dereferences it, so scheduling
     * requires an active service.
     */
    private BuildScheduler fBuildScheduler;
    
    @Override
    protected void activate() {
        // The superclass is activated before the scheduler receives this service, and deactivate
        // reverses that order.
        super.activate();
        fBuildScheduler = new BuildScheduler(this);
    }
    
    @Override
    protected void deactivate() {
        // The null check lets deactivate run when activate never completed, or a second time. The
        // scheduler is always destroyed before the superclass is deactivated.
        if (fBuildScheduler != null) {
            fBuildScheduler.destroy();
            fBuildScheduler = null;
        }
        super.deactivate();
    }
    
    @Override
    public IBuildActivity[] getBuildActivities(IBuildResultHandle buildResultHandle) throws TeamRepositoryException,
            IllegalArgumentException {
        // Plain delegation, with no validation, lock or transaction, unlike the WithoutProcess
        // methods.
        return super.getBuildActivities(buildResultHandle);
    }

    @SuppressWarnings("javadoc")
    @Override
    public void deleteBuildResultContributionsWithoutProcess(
            final IBuildResultHandle buildResultHandle,
            final IBuildResultContribution[] buildResultContributions)
            throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNull("buildResultContributions", buildResultContributions); //$NON-NLS-1$
        // Both the array and each of its elements are checked before any lock is taken.
        ValidationHelper.validateNotNullElements("buildResultContributions", buildResultContributions); //$NON-NLS-1$
        // runWithItemLock keyed on the result handle encloses runInTransaction, so the transaction
        // runs inside the locked section; the later activity and contribution methods nest the
        // same way.
        runWithItemLock(buildResultHandle, new ITeamBuildRunnable<Object>() {
            @Override
            public Object run() throws TeamRepositoryException {
                return runInTransaction(false, new ITransactionRunnable() {
                    @Override
                    public Object run() throws TeamRepositoryException {
                        // The qualified super reaches the inherited deletion; an unqualified call
                        // here would resolve to this override and re-enter the lock.
                        InternalTeamBuildService.super.deleteBuildResultContributionsWithoutProcess(
                                buildResultHandle, buildResultContributions);
                        return null;
                    }}); 
            }});
    }

    @Override
    public IBuildResultContribution[] getBuildResultContributions(IBuildResultHandle buildResultHandle,
            String[] extendedContributionTypeIds) throws TeamRepositoryException, IllegalArgumentException {
        return super.getBuildResultContributions(buildResultHandle, extendedContributionTypeIds);
    }

    @SuppressWarnings("javadoc")
    @Override
    public IBuildActivityId startBuildActivityWithoutProcess(
            final IBuildResultHandle buildResultHandle, final String label,
            final String parentId, final boolean autoComplete)
            throws TeamRepositoryException {
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        // The label must be non-empty, but parentId is not checked, so a null parentId reaches the
        // superclass as given.
        ValidationHelper.validateNotEmpty("label", label); //$NON-NLS-1$
        return runWithItemLock(buildResultHandle, new ITeamBuildRunnable<IBuildActivityId>() {
            @Override
            public IBuildActivityId run() throws TeamRepositoryException {
                return (IBuildActivityId) runInTransaction(false, new ITransactionRunnable<IBuildActivityId>() {
                    @Override
                    public IBuildActivityId run() throws TeamRepositoryException {
                        return InternalTeamBuildService.super.startBuildActivityWithoutProcess(buildResultHandle, label, parentId, autoComplete);
                    }});
            }});
    }

    @SuppressWarnings("javadoc")
    @Override
    public void completeBuildActivityWithoutProcess(
            final IBuildResultHandle buildResultHandle, final String id)
            throws TeamRepositoryException {
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        // As with starting an activity, the id must be non-empty before the lock and transaction
        // are entered.
        ValidationHelper.validateNotEmpty("id", id); //$NON-NLS-1$
        runWithItemLock(buildResultHandle, new ITeamBuildRunnable<Object>() {
            @Override
            public Object run() throws TeamRepositoryException {
                return runInTransaction(false, new ITransactionRunnable() {
                    @Override
                    public Object run() throws TeamRepositoryException {
                        InternalTeamBuildService.super.completeBuildActivityWithoutProcess(buildResultHandle, id);
                        return null;
                    }});
            }});
    }

    @SuppressWarnings("javadoc")
    @Override
    public IBuildResult addBuildResultContributionsWithoutProcess(
            final IBuildResultHandle buildResultHandle,
            final IBuildResultContribution[] buildResultContributions,
            final String[] properties) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNull("buildResultContributions", buildResultContributions); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("buildResultContributions", buildResultContributions); //$NON-NLS-1$
        // Unlike buildResultContributions, properties is only checked for null elements, not for
        // being null itself.
        ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$
        return runWithItemLock(buildResultHandle, new ITeamBuildRunnable<IBuildResult>() {
            @Override
            public IBuildResult run() throws TeamRepositoryException {
                return (IBuildResult) runInTransaction(false, new ITransactionRunnable<IBuildResult>() {
                    @Override
                    public IBuildResult run() throws TeamRepositoryException {
                        return InternalTeamBuildService.super.addBuildResultContributionsWithoutProcess(buildResultHandle, buildResultContributions, properties);
                    }});
            }});
    }

    @SuppressWarnings("javadoc")
    @Override
    public void deleteWithoutProcess(IBuildResultHandle buildResultHandle) throws TeamRepositoryException, TeamBuildStateException {
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        // Fetch the build result so we can create an event
        final IBuildResult deletedResult = (IBuildResult) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(buildResultHandle, IBuildResult.PROPERTIES_COMPLETE);
        // Unlike the other changing methods here, deletion takes no item lock; only the
        // transaction surrounds it.
        runInTransaction(false, new ITransactionRunnable() {
            @Override
            public Object run() throws TeamRepositoryException {
                // doDeleteWithoutProcess receives the fetched item rather than the handle.
                InternalTeamBuildService.super.doDeleteWithoutProcess(deletedResult);
                return null;
            }});
        // Events are created only after the transaction returns, so a deletion that throws
        // produces no delete events.
        createDeleteEvents(deletedResult);
    }

    /**
     * Called in order to cancel an in progress pruning operation
     */
    public void cancelPruningTask() {
        // compareAndSet only moves false to true, so a second call changes nothing.
        this.fIsPrunerTaskCancelled.compareAndSet(false, true);
    }
    
    /**
     * Called in order to determine if a pruning operation has been cancelled
     * @return <code>true</code> if the pruning task has been cancelled,
     * <code>false</code> otherwise
     */
    public boolean isPruningTaskCancelled() {
        return this.fIsPrunerTaskCancelled.get();
    }
    
    @Override
    public int pruneBuildResults(PrunerConfiguration configuration) throws TeamRepositoryException {
        // The local runnable keeps the count in a field because the value passed back through
        // runWithoutException is not used. Only the results pruner's count is recorded.
        class PruneResultsRunnable implements ITeamBuildRunnable {
            private int fResultsPruned = 0;
            public Object run() throws TeamRepositoryException {
                /* If prune was cancelled before it started running then
                 * bail out.
                 */
                if (isPruningTaskCancelled()) {
                    // A cancel that arrives before this check means nothing is pruned at all.
                    throw new OperationCanceledException();
                }

                // This pruner takes no limit from configuration; the three later pruners each take
                // a maximum from it.
                BuildResultPruner resultsPruner = new BuildResultPruner(InternalTeamBuildService.this, queryHelper());
                fResultsPruned = resultsPruner.pruneBuildResults();
                
                /* If cancellation was received after this point then
                 * bail out because the other pruners might not have
                 * been started yet.
                 */
                if (isPruningTaskCancelled()) {
                    // Cancellation is noticed only at these checkpoints, never inside a pruner.
                    // For example, a cancel arriving during BuildRequestsPruner lets that pruner
                    // finish, and the next check throws. The activities and contributions pruners
                    // are then skipped, and the method returns 0 even though results and requests
                    // were pruned.
                    throw new OperationCanceledException();
                }

                new BuildRequestsPruner(InternalTeamBuildService.this, configuration.getMaxRequestsToPrune()).prune();

                /* If cancellation was received after this point then
                 * bail out because the other pruners might not have
                 * been started yet.
                 */
                if (isPruningTaskCancelled()) {
                    throw new OperationCanceledException();
                }
                
                new BuildActivitiesPruner(InternalTeamBuildService.this, configuration.getMaxActivitiesToPrune()).prune();
                
                /* If cancellation was received after this point then
                 * bail out because the other pruners might not have
                 * been started yet.
                 */
                if (isPruningTaskCancelled()) {
                    throw new OperationCanceledException();
                }
                
                new BuildResultContributionsPruner(InternalTeamBuildService.this, configuration.getMaxContributionsToPrune()).prune();
                /* If cancellation was received while the last pruner
                 * ran then report the task as cancelled.
                 */
                if (isPruningTaskCancelled()) {
                    // Even after all four pruners finish, a cancel seen here discards the recorded
                    // count and the method reports 0.
                    throw new OperationCanceledException();
                }
                
                return null;
            }
            
        }
        
        PruneResultsRunnable runnable = new PruneResultsRunnable();
        try {
            // The catch below turns a cancellation thrown from the runnable into a logged message
            // and a return of 0.
            runWithoutException(Messages.getServerString("InternalTeamBuildService.0"), runnable);  //$NON-NLS-1$
        } catch(OperationCanceledException ex) {
            // Pruning was cancelled; log it and report nothing pruned
            String msg = Messages.getServerString("InternalTeamBuildService.2"); //$NON-NLS-1$
            getLog().info(msg);
            return 0;
        }
        // Reached only when no cancellation was seen, and reports the build results count alone.
        return runnable.fResultsPruned;
    }

    /**
     * Ask the build scheduler to check for schedulable builds and schedule them.
     */
    @Override
    public IBuildRequest[] scheduleBuilds() throws TeamRepositoryException {
        // The requests are kept in a field because the result of runWithoutException is not used.
        // If runAsRetryable runs the inner call more than once, the field holds the array from the
        // last run that got as far as assigning it.
        class BuildSchedulerRunnable implements ITeamBuildRunnable {
            IBuildRequest[] fBuildRequests;
            @Override
            public Object run() throws TeamRepositoryException {
                return runAsRetryable(new ITeamBuildRunnable() {
                    @Override
                    public Object run() throws TeamRepositoryException {
                        fBuildRequests = fBuildScheduler.scheduleBuilds();
                        return fBuildRequests;
                    }});
            }
        }
        BuildSchedulerRunnable runnable = new BuildSchedulerRunnable();
        runWithoutException(Messages.getServerString("InternalTeamBuildService.1"), runnable);  //$NON-NLS-1$
        // If the assignment never happens, the field keeps its default and null is returned.
        return runnable.fBuildRequests;
    }
    
    @Override
    public String getSecret(IItemHandle associatedItemHandle, String type) throws TeamRepositoryException {
        // The secret methods delegate unchanged; no validation or lock is added here.
        return super.getSecret(associatedItemHandle, type);
    }

    @Override
    public void setSecret(IItemHandle associatedItemHandle, String type, String secret) throws TeamRepositoryException {
        super.setSecret(associatedItemHandle, type, secret);
    }

    @Override
    public void deleteSecrets(IItemHandle associatedItemHandle) throws TeamRepositoryException {
        super.deleteSecrets(associatedItemHandle);
    }    
}
