/*
 * Runs resume, suspend, discard and remove-suspended requests for change sets in a workspace. Each
 * one validates the request parameters, gets the workspace connection and then runs the matching
 * client operation. Resume, suspend and discard first build a result DTO and pass its lists to a
 * dilemma handler, so questions the operation raises while running are answered from the request's
 * instructions and recorded into that same result. A cancellation during those three runs sets the
 * result's cancelled flag instead of throwing, and client failures are rethrown as
 * TeamRepositoryException. Only resume deals with an overlap with active change sets, guided by
 * the direction the request supplies.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.operations.DiscardOperation;
import com.ibm.team.filesystem.client.internal.operations.ResumeOperation;
import com.ibm.team.filesystem.client.internal.operations.SuspendOperation;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.DiscardDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ResumeDilemmaHandler;
import com.ibm.team.filesystem.client.operations.SuspendDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDiscardChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRemoveSuspendedChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResumeChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSuspendChangeSets;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.DiscardResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetFactory;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ProblemChangeSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ResumeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.SuspendResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ActiveChangeSetsOverlapException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public class SuspendResumeDiscardChangeSetUtil {

    /**
     * Progress is split into 10 ticks for the connection, 80 for the first resume run and 10 for
     * any overlap handling.
     */
    public static final ResumeResultDTO resume(ParmsResumeChangeSets parms, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        parms.validate("postResume");

        IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(progress.newChild(10));
        List<IChangeSetHandle> changeSets = parms.getChangeSets();

        ResumeResultDTO result = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createResumeResultDTO();
        // The handler gets the result's own lists, so out-of-sync shares, line delimiter failures,
        // configurations with unchecked-in changes and shed backups recorded during the run end up
        // in the returned DTO.
        ResumeDilemmaHandler dilemmaHandler = getResumeDilemmaHandler(result.getOutOfSyncShares(), result.getLineDelimiterFailures(), result
            .getConfigurationsWithUnCheckedInChanges(), result.getBackedUpToShed(), parms);
        ResumeOperation op = new ResumeOperation(wc, changeSets, dilemmaHandler);
        try {
            try {
                op.run(progress.newChild(80));
            } catch (ActiveChangeSetsOverlapException e) {
                handleActiveChangeSets(wc, changeSets, dilemmaHandler, parms.activeChangeSetsOverlapDirection,
                    result.getActiveChangeSetsOverlap(), e, progress.newChild(10));
            }
        } catch (FileSystemClientException e) {
            // Client exceptions, including any from a retry inside handleActiveChangeSets, are
            // wrapped with the message from CommonUtil so they leave as the declared exception
            // type.
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        } catch (OperationCanceledException e) {
            // A cancellation returns the partly filled result with the cancelled flag set, instead
            // of failing the request.
            result.setCancelled(true);
        }
        return result;
    }

    /**
     * Chooses what happens after a resume hits an overlap, based on the direction string. "cancel"
     * ends in cancellation, "continue" closes the active change sets and runs the resume again,
     * and any other value, including null, rethrows the original exception.
     */
    private static void handleActiveChangeSets(IWorkspaceConnection workspace, List<IChangeSetHandle> changeSetsToResume,
        ResumeDilemmaHandler dilemmaHandler, String activeChangeSetsOverlapDirection, List<ProblemChangeSetsDTO> activeChangeSetsOverlapEncountered,
        ActiveChangeSetsOverlapException exception, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        // Stays empty unless the change sets are fetched below; the "continue" path always
        // fetches, so closeChangeSets never gets this empty default.
        List<IChangeSet> activeChangeSets = Collections.EMPTY_LIST;
        // Change sets are fetched when they must be closed or reported. For example, a null
        // direction with a non-null report list fetches and records them, then still rethrows.
        if ("continue".equals(activeChangeSetsOverlapDirection) || activeChangeSetsOverlapEncountered != null) {
            activeChangeSets = workspace.teamRepository().itemManager().fetchCompleteItems(changeSetsToResume, 0,
                progress.newChild(20));
            // The fetched items are the change sets being resumed. Inactive ones are removed in
            // place, so only active ones are closed or reported; this needs the fetched list to
            // support removal.
            Iterator<IChangeSet> iCs = activeChangeSets.iterator();
            while (iCs.hasNext()) {
                IChangeSet cs = iCs.next();
                if (!cs.isActive()) {
                    iCs.remove();
                }
            }
            if (activeChangeSetsOverlapEncountered != null) {
                // Each overlap adds one problem DTO, which covers every active change set among
                // those being resumed.
                activeChangeSetsOverlapEncountered.add(CoreUtil.translateProblemChangeSetsDTO(workspace, activeChangeSets));
            }
        }

        if ("cancel".equals(activeChangeSetsOverlapDirection)) {
            throw new OperationCanceledException();
        } else if ("continue".equals(activeChangeSetsOverlapDirection)) {
            workspace.closeChangeSets(activeChangeSets, progress.newChild(10));

            // The retry reuses the same dilemma handler, so its answers keep going into the same
            // result lists as the first run.
            ResumeOperation op = new ResumeOperation(workspace, changeSetsToResume, dilemmaHandler);
            op.run(progress.newChild(80));
        } else {
            // Any unrecognised direction sends the original overlap exception out of resume.
            throw exception;
        }
    }

    /**
     * Builds the handler chain from the request's instructions. The backup handler must be created
     * first because the out-of-sync and commit handlers both receive it, and the commit handler
     * also receives the out-of-sync handler, so these calls must stay in this order. Each factory
     * is given a result list to record into.
     */
    private static ResumeDilemmaHandler getResumeDilemmaHandler(final List outOfSyncShares, final List lineDelimiterErrors,
        final List configurationsWithPendingChanges, final List<BackupInShedDTO> backedUpInShed, ParmsResumeChangeSets parms)
        throws TeamRepositoryException {
        BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(parms.backupDilemmaHandler, backedUpInShed);
        final OutOfSyncDilemmaHandler outOfSyncDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(parms.outOfSyncInstructions,
            outOfSyncShares, backupDilemmaHandler);
        final CommitDilemmaHandler commitDilemmaHandler = CommitUtil.getCommitDilemmaHandler(parms.pendingChangesDilemmaHandler, outOfSyncDilemmaHandler,
            backupDilemmaHandler, lineDelimiterErrors);
        // Computed once; every uncheckedInChanges callback returns this same value.
        final int uncheckedInChangesInstruction = CommitUtil.getUncheckedInChangesInstruction(parms.pendingChangesDilemmaHandler);
        ResumeDilemmaHandler dilemmaHandler = new ResumeDilemmaHandler() {
            @Override
            public int uncheckedInChanges(Map<ConfigurationDescriptor, Collection<ILocalChange>> changes) {
                // Records each affected configuration into the result before answering, so the
                // caller sees which configurations had unchecked-in changes.
                recordConfigurationDescriptors(changes.keySet(), configurationsWithPendingChanges);
                return uncheckedInChangesInstruction;
            }

            @Override
            public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
                return outOfSyncDilemmaHandler;
            }

            @Override
            public CommitDilemmaHandler getCommitDilemmaHandler() {
                return commitDilemmaHandler;
            }

            @Override
            public BackupDilemmaHandler getBackupDilemmaHandler() {
                return backupDilemmaHandler;
            }
        };
        return dilemmaHandler;
    }

    /**
     * Same flow as resume without the overlap handling: 10 ticks for the connection and 90 for the
     * suspend run.
     */
    public static final SuspendResultDTO suspend(ParmsSuspendChangeSets parms, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        parms.validate("postSuspendChangeSets");

        IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(progress.newChild(10));
        List<IChangeSetHandle> changeSets = parms.getChangeSets();

        SuspendResultDTO result = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createSuspendResultDTO();
        // As in resume, the handler writes into this result's lists.
        SuspendDilemmaHandler dilemmaHandler = getSuspendDilemmaHandler(result.getOutOfSyncShares(), result.getLineDelimiterFailures(),
            result.getConfigurationsWithUnCheckedInChanges(), result.getBackedUpToShed(), parms);
        SuspendOperation op = new SuspendOperation(wc, changeSets, dilemmaHandler);
        try {
            op.run(progress.newChild(90));
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        } catch (OperationCanceledException e) {
            // Cancellation is reported through the result rather than as an exception.
            result.setCancelled(true);
        }
        return result;
    }

    /**
     * Builds the suspend handler with the same chain and call order as getResumeDilemmaHandler;
     * only the handler interface differs.
     */
    private static SuspendDilemmaHandler getSuspendDilemmaHandler(final List outOfSyncShares, final List lineDelimiterErrors,
        final List configurationsWithPendingChanges, final List<BackupInShedDTO> backedUpInShed, ParmsSuspendChangeSets parms)
        throws TeamRepositoryException {
        BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(parms.backupDilemmaHandler, backedUpInShed);
        final OutOfSyncDilemmaHandler outOfSyncDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(parms.outOfSyncInstructions,
            outOfSyncShares, backupDilemmaHandler);
        final CommitDilemmaHandler commitDilemmaHandler = CommitUtil.getCommitDilemmaHandler(parms.pendingChangesDilemmaHandler, outOfSyncDilemmaHandler,
            backupDilemmaHandler, lineDelimiterErrors);
        final int uncheckedInChangesInstruction = CommitUtil.getUncheckedInChangesInstruction(parms.pendingChangesDilemmaHandler);
        SuspendDilemmaHandler dilemmaHandler = new SuspendDilemmaHandler() {
            @Override
            public int uncheckedInChanges(Map<ConfigurationDescriptor, Collection<ILocalChange>> changes) {
                recordConfigurationDescriptors(changes.keySet(), configurationsWithPendingChanges);
                return uncheckedInChangesInstruction;
            }

            @Override
            public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
                return outOfSyncDilemmaHandler;
            }

            @Override
            public CommitDilemmaHandler getCommitDilemmaHandler() {
                return commitDilemmaHandler;
            }

            @Override
            public BackupDilemmaHandler getBackupDilemmaHandler() {
                return backupDilemmaHandler;
            }
        };
        return dilemmaHandler;
    }

    /**
     * Follows the suspend flow, with 90 ticks for the discard run and the same cancellation and
     * error mapping.
     */
    public static final DiscardResultDTO discard(ParmsDiscardChangeSets parms, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        parms.validate("postDiscard");

        IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(progress.newChild(10));
        List<IChangeSetHandle> changeSets = parms.getChangeSets();

        DiscardResultDTO result = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createDiscardResultDTO();
        DiscardDilemmaHandler dilemmaHandler = getDiscardDilemmaHandler(result.getOutOfSyncShares(), result.getLineDelimiterFailures(), result
            .getConfigurationsWithUnCheckedInChanges(), result.getBackedUpToShed(), parms);
        DiscardOperation op = new DiscardOperation(wc, changeSets, dilemmaHandler);
        try {
            op.run(progress.newChild(90));
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        } catch (OperationCanceledException e) {
            result.setCancelled(true);
        }
        return result;
    }

    /**
     * Same chain and call order as for resume and suspend, returned as a DiscardDilemmaHandler.
     */
    private static DiscardDilemmaHandler getDiscardDilemmaHandler(final List outOfSyncShares, final List lineDelimiterErrors,
        final List configurationsWithPendingChanges, final List<BackupInShedDTO> backedUpInShed, ParmsDiscardChangeSets parms)
        throws TeamRepositoryException {
        BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(parms.backupDilemmaHandler, backedUpInShed);
        final OutOfSyncDilemmaHandler outOfSyncDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(parms.outOfSyncInstructions,
            outOfSyncShares, backupDilemmaHandler);
        final CommitDilemmaHandler commitDilemmaHandler = CommitUtil.getCommitDilemmaHandler(parms.pendingChangesDilemmaHandler, outOfSyncDilemmaHandler,
            backupDilemmaHandler, lineDelimiterErrors);
        final int uncheckedInChangesInstruction = CommitUtil.getUncheckedInChangesInstruction(parms.pendingChangesDilemmaHandler);
        DiscardDilemmaHandler dilemmaHandler = new DiscardDilemmaHandler() {
            @Override
            public int uncheckedInChanges(Map<ConfigurationDescriptor, Collection<ILocalChange>> changes) {
                recordConfigurationDescriptors(changes.keySet(), configurationsWithPendingChanges);
                return uncheckedInChangesInstruction;
            }

            @Override
            public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
                return outOfSyncDilemmaHandler;
            }

            @Override
            public CommitDilemmaHandler getCommitDilemmaHandler() {
                return commitDilemmaHandler;
            }

            @Override
            public BackupDilemmaHandler getBackupDilemmaHandler() {
                return backupDilemmaHandler;
            }
        };
        return dilemmaHandler;
    }

    /**
     * @param configurationDescriptorDTOs the collection to add to
     * @param configurationDescriptors the descriptors to be added
     */
    private static void recordConfigurationDescriptors(Collection<ConfigurationDescriptor> configurationDescriptors,
        List<ConfigurationDescriptorDTO> configurationDescriptorDTOs) {
        // A null target list makes this a no-op. Otherwise each descriptor is translated and
        // appended without any check for duplicates: two descriptors add two DTOs even if equal
        // ones are already in the list.
        if (configurationDescriptorDTOs != null) {
            for (ConfigurationDescriptor descriptor : configurationDescriptors) {
                configurationDescriptorDTOs.add(CoreUtil.translateConfigurationDescriptor(descriptor));
            }
        }
    }

    /**
     * Unlike the other requests, this builds handles from raw item ids and the repository URL and
     * works directly on the connection with no dilemma handler or result. Progress is split 10 for
     * the connection and 90 for the removal, and cancellation or failure propagates to the caller.
     */
    public static final void removeSuspended(ParmsRemoveSuspendedChangeSets parms, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        parms.validate("postRemoveSuspendedChangeSets");

        IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(progress.newChild(10));
        List<IChangeSetHandle> changeSets = CommonUtil.createHandles(IChangeSet.ITEM_TYPE, parms.workspace.repositoryUrl, parms.changeSetItemIds);

        wc.removeSuspended(changeSets, progress.newChild(90));
    }
}
