/*
 * Serves three conflict-resolution requests (automatic merge, resolve as merged, resolve with
 * proposed) and a preview of the last one. Each entry point first builds a dilemma handler. Its
 * callbacks record problems such as out-of-sync shares, missing required changes, unchecked-in
 * changes or files with no storage merger, and answer with an instruction code taken from the
 * request. The entry point then fetches the workspace's logical conflict report from SyncCache and
 * indexes its changes by component and versionable item id. It selects the changes the request
 * names and builds a client operation over them. The three resolve paths run that operation and
 * return a result DTO.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.internal.StringWrapper;
import com.ibm.team.filesystem.client.internal.operations.ApplyAcceptedOperation;
import com.ibm.team.filesystem.client.internal.operations.MarkAsMergedOperation;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
import com.ibm.team.filesystem.client.operations.ApplyAcceptedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAutoResolveConflictsOperation;
import com.ibm.team.filesystem.client.operations.IFailedAutoResolveRequest;
import com.ibm.team.filesystem.client.operations.ILineDelimiterUploadFailure;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsAutoMerge;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBackupDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsConflictedItemToResolve;
import com.ibm.team.filesystem.client.rest.parameters.ParmsConflictsToResolve;
import com.ibm.team.filesystem.client.rest.parameters.ParmsConflictsToResolveWithProposed;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLineDelimiterDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsOutOfSyncInstructions;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPendingChangesDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveAsMerged;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveWithProposed;
import com.ibm.team.filesystem.client.rest.parameters.ParmsStorageMergerInstructions;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.NonAtomicCheckInDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ConflictedChangeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.FailedMergeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.FilesystemRestClientDTOconflictFactory;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveAsMergedResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveAutoMergeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveWithProposedEvaluationDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveWithProposedResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncCache;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Holds only static members and no state of its own; everything a request needs travels through
 * parameters, the anonymous handlers' captured variables and the result DTO it fills.
 */
public class ConflictResolutionUtil
{
    /**
     * Both constants are passed only as the requestName argument of getConflictType;
     * prepareMarkAsMergedOperation passes RESOLVE_WITH_PROPOSED as well, so the resolve-as-merged
     * path uses that same name.
     */
    private static final String RESOLVE_WITH_PROPOSED = "resolveWithProposed"; //$NON-NLS-1$
    private static final String AUTO_RESOLVE_REQUEST = "autoResolve"; //$NON-NLS-1$



    /**
     * Builds the handler first, because prepareAutoResolveOperation hands it to the operation
     * factory. It then registers the selected changes and runs the operation with 10 of 100 ticks
     * for preparation and 90 for the run. The returned DTO carries the number of conflicts
     * resolved, the cancelled flag and whatever the handler callbacks recorded in the result's
     * lists.
     */
    public static ResolveAutoMergeResultDTO autoResolve(final ParmsAutoMerge parms, IProgressMonitor progress) throws TeamRepositoryException
    {
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        // When both selectors are empty, a fresh empty result is returned before any repository
        // lookup, workspace connection or conflict report fetch is made.
        if (parms.conflictsToResolve.length == 0 && parms.itemsToResolve.length == 0)
        {
            return FilesystemRestClientDTOconflictFactory.eINSTANCE.createResolveAutoMergeResultDTO();
        }

        ResolveAutoMergeResultDTO result = FilesystemRestClientDTOconflictFactory.eINSTANCE.createResolveAutoMergeResultDTO();
        AutoResolveConflictsDilemmaHandler dilemmaHandler = getAutoResolveConflictsDilemmaHandler(result, parms);
        IAutoResolveConflictsOperation op = prepareAutoResolveOperation(parms, dilemmaHandler, monitor.newChild(10));
        try
        {
            op.run(monitor.newChild(90));
        }
        catch (FileSystemClientException e)
        {
            // The resolved count is written before the client exception is wrapped in a
            // TeamRepositoryException with CommonUtil's error message, so the caller receives the
            // exception and not this result.
            result.setNumberConflictsResolved(op.numberOfConflictsResolved());
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        }
        catch (OperationCanceledException e)
        {
            // Cancellation is not rethrown: the method falls through to the normal return, so the
            // caller gets a result marked cancelled whose count reflects what op had resolved
            // before it stopped.
            result.setCancelled(true);
        }
        result.setNumberConflictsResolved(op.numberOfConflictsResolved());

        return result;
    }

    /**
     * Builds the handler that the automatic-resolve operation consults, giving each sub-handler
     * lists obtained from the same result DTO. Mark-as-merged, apply-accepted, backup and
     * out-of-sync handlers are created once, up front, and returned by the getters. The
     * storage-merger fallback values and per-path content types are also fixed here and captured
     * by the anonymous class.
     */
    private static AutoResolveConflictsDilemmaHandler getAutoResolveConflictsDilemmaHandler(final ResolveAutoMergeResultDTO result,
        final ParmsAutoMerge parms) throws TeamRepositoryException
    {
        ITeamRepository repository = CommonUtil.getTeamRepository(parms.workspace.repositoryUrl);
        // The unmerged-changes instruction is fixed to "continue" with a null list. Through
        // getInstruction this makes the unmergedChanges callback return 0 and record nothing
        // during automatic resolution.
        final MarkAsMergedDilemmaHandler markAsMergeddilemmaHandler = getMarkAsMergedDilemmaHandler(repository, parms.outOfSyncInstructions, result.getOutOfSyncShares(),
            parms.pendingChangesDilemmaHandler, result.getConfigurationsWithUnCheckedInChanges(), result.getLineDelimiterFailures(), result.getEncodingFailures(), parms.missingRequiredChangesDilemmaHandler,
            result.getMissingRequiredChanges(), "continue", null, parms.backupDilemmaHandler, result.getBackedUpToShed(), result.getNonAtomicCheckInOffers()); //$NON-NLS-1$        
        final ApplyAcceptedDilemmaHandler applyAcceptedDilemmaHandler = getApplyAcceptedDilemmaHandler(parms.outOfSyncInstructions, result.getOutOfSyncShares(),
            parms.missingRequiredChangesDilemmaHandler, result.getMissingRequiredChanges(), parms.backupDilemmaHandler, result.getBackedUpToShed());
        // This backup handler is shared by the out-of-sync handler below, by
        // getBackupDilemmaHandler and by every change-properties handler built later, so they all
        // write backups to the same backedUpToShed list.
        final BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(parms.backupDilemmaHandler, result.getBackedUpToShed());
        final OutOfSyncDilemmaHandler oosDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(parms.outOfSyncInstructions, result.getOutOfSyncShares(),
            backupDilemmaHandler);
        final HashMap<StringWrapper, String> sensitiveStorageMergerInstructions = new HashMap<StringWrapper, String>();
        final HashMap<StringWrapper, String> insensitiveStorageMergerInstructions = new HashMap<StringWrapper, String>();
        // Instruction code that missingStorageMerger returns when at least one failed request
        // could not be given a content type.
        final int generalStoragMergerInstruction;
        final String generalContentType;
        if (parms.missingStorageMergerDilemmaHandler == null)
        {
            // With no storage-merger instructions in the request, the code is 2, the same value
            // getInstruction yields for any unrecognised or null string. The empty general content
            // type and the untouched maps mean every failed request falls through to this code.
            generalStoragMergerInstruction = 2;
            generalContentType = ""; //$NON-NLS-1$
        }
        else
        {
            generalStoragMergerInstruction = getInstruction(parms.missingStorageMergerDilemmaHandler.generalStorageMergerInstruction);
            if (parms.missingStorageMergerDilemmaHandler.generalContentType != null)
            {
                generalContentType = parms.missingStorageMergerDilemmaHandler.generalContentType;
            }
            else
            {
                // A null general content type is normalised to the empty string;
                // handleMissingStorageMerger then treats it, like any zero-length value, as
                // absent.
                generalContentType = ""; //$NON-NLS-1$
            }
            // Per-file content types are loaded into both maps here, once, before the handler
            // exists; the callbacks only read them afterwards.
            initializeStorageMergerInstructions(parms.missingStorageMergerDilemmaHandler.storageMergerInstructions, sensitiveStorageMergerInstructions,
                insensitiveStorageMergerInstructions);

        }

        AutoResolveConflictsDilemmaHandler dilemmaHandler = new AutoResolveConflictsDilemmaHandler()
        {

            @Override
            public ApplyAcceptedDilemmaHandler getApplyAcceptedDilemmaHandler()
            {
                return applyAcceptedDilemmaHandler;
            }

            @Override
            public ChangePropertiesDilemmaHandler getChangePropertiesDilemmaHandler()
            {
                // The line-delimiter handler is taken from the nested commit handler only when
                // both pendingChangesDilemmaHandler and its commitDilemmaHandler are non-null;
                // otherwise null is passed on.
                ParmsLineDelimiterDilemmaHandler lineDelimiterDilemmaHandler = null;
                if (parms.pendingChangesDilemmaHandler != null && parms.pendingChangesDilemmaHandler.commitDilemmaHandler != null)
                {
                    lineDelimiterDilemmaHandler = parms.pendingChangesDilemmaHandler.commitDilemmaHandler.lineDelimiterDilemmaHandler;
                }
                // Unlike the other getters, this builds a fresh handler on every call, but each
                // one uses the shared backup handler and the same result lists.
                return ResourceUtil.getChangePropertiesDilemmaHandler(lineDelimiterDilemmaHandler, result.getLineDelimiterFailures(), parms.outOfSyncInstructions,
                    result.getOutOfSyncShares(), backupDilemmaHandler);
            }

            @Override
            public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler()
            {
                return markAsMergeddilemmaHandler;
            }

            @Override
            public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler()
            {
                return oosDilemmaHandler;
            }

            @Override
            public int missingStorageMerger(Collection<IFailedAutoResolveRequest> unknownTypes, Collection<IFailedAutoResolveRequest> itemsWithNoHandlers, IProgressMonitor monitor)
                throws FileSystemClientException
            {
                // Splits 100 ticks into one child per collection, sized by the collection's
                // element count, and gives each request one tick. For 3 unknown types and 2 items
                // with no handler, that is 3 and 2 ticks.
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                boolean useGeneralInstruction = false;
                SubMonitor ip = progress.newChild(unknownTypes.size());
                for (IFailedAutoResolveRequest request : unknownTypes)
                {
                    // Every failed request is reported in missingStorageMergers, even one that a
                    // per-path or general content type marks below for a retried merge. The two
                    // flags record which collection it came from.
                    result.getMissingStorageMergers().add(translateFailure(request, true, false, ip.newChild(1)));
                    useGeneralInstruction |= handleMissingStorageMerger(request, generalContentType, sensitiveStorageMergerInstructions, insensitiveStorageMergerInstructions);
                }
                ip = progress.newChild(itemsWithNoHandlers.size());
                for (IFailedAutoResolveRequest request : itemsWithNoHandlers)
                {
                    result.getMissingStorageMergers().add(translateFailure(request, false, true, ip.newChild(1)));
                    useGeneralInstruction |= handleMissingStorageMerger(request, generalContentType, sensitiveStorageMergerInstructions, insensitiveStorageMergerInstructions);
                }
                // The flag is OR-ed across both loops, so a single request left without a content
                // type makes the general instruction the answer for the whole batch. Otherwise 0
                // is returned.
                if (useGeneralInstruction)
                {
                    return generalStoragMergerInstruction;
                }
                return 0;
            }

            // Picks a content type for one failed request and marks it for a retried merge. A
            // per-path instruction wins over the general content type. Only when neither exists
            // does it return true, which asks the caller to use the general instruction.
            private boolean handleMissingStorageMerger(IFailedAutoResolveRequest request, String generalContentType, HashMap<StringWrapper, String> sensitiveStorageMergerInstructions,
                HashMap<StringWrapper, String> insensitiveStorageMergerInstructions)
            {
                boolean useGeneralInstruction = false;
                String contentType = null;
                // The map is chosen by the sandbox's case sensitivity. Keys are built the same way
                // as in initializeStorageMergerInstructions: the local path's segments joined by
                // PathUtils, wrapped with the matching flag.
                if (request.getConflictedShareable().getSandbox().isCaseSensitive())
                {
                    contentType = sensitiveStorageMergerInstructions.get(new StringWrapper(PathUtils.getString(request.getConflictedShareable().getLocalPath().segments()), true));
                }
                else
                {
                    contentType = insensitiveStorageMergerInstructions.get(new StringWrapper(PathUtils
                        .getString(request.getConflictedShareable().getLocalPath().segments()), false));
                }
                if (contentType != null)
                {
                    request.setRetryMerge(true);
                    request.defaultContentTypeMerger(contentType);
                }
                else if (generalContentType != null && generalContentType.length() > 0)
                {
                    request.setRetryMerge(true);
                    request.defaultContentTypeMerger(generalContentType);
                }
                else
                {
                    useGeneralInstruction = true;
                }
                return useGeneralInstruction;
            }

            // Converts a failed request into a FailedMergeDTO. Half the ticks go to resolving the
            // share, whose component id is recorded, and half to resolving the remote versionable,
            // whose id and type are recorded. The local path and the two origin flags are also
            // set.
            private FailedMergeDTO translateFailure(IFailedAutoResolveRequest request, boolean unknownContentType, boolean noMerger, IProgressMonitor monitor)
                throws FileSystemClientException
            {
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                FailedMergeDTO failedMerge = FilesystemRestClientDTOconflictFactory.eINSTANCE.createFailedMergeDTO();
                IShare share = request.getConflictedShareable().getShare(progress.newChild(50));
                failedMerge.setComponentItemId(share.getSharingDescriptor().getComponent().getItemId().getUuidValue());
                IVersionableHandle remote = request.getConflictedShareable().getRemote(progress.newChild(50));
                failedMerge.setVersionableItemId(remote.getItemId().getUuidValue());
                failedMerge.setVersionableItemType(CoreUtil.getVersionableItemType(remote));
                failedMerge.setPath(CoreUtil.translatePath(request.getConflictedShareable().getLocalPath()));
                failedMerge.setUnknownContentType(unknownContentType);
                failedMerge.setNoMergerForContentType(noMerger);
                return failedMerge;
            }

            @Override
            public BackupDilemmaHandler getBackupDilemmaHandler()
            {
                return backupDilemmaHandler;
            }

        };
        return dilemmaHandler;
    }

    /**
     * Each instruction is stored under the same joined path segments in both maps, once with the
     * flag true and once with false, so a lookup works whichever case mode the sandbox has. A null
     * array leaves both maps empty. A later instruction with an identical key replaces the earlier
     * one.
     */
    private static void initializeStorageMergerInstructions(ParmsStorageMergerInstructions[] storageMergerInstructions, HashMap<StringWrapper, String> sensitiveStorageMergerInstructions,
        HashMap<StringWrapper, String> insensitiveStorageMergerInstructions)
    {
        if (storageMergerInstructions != null)
        {
            for (ParmsStorageMergerInstructions instruction : storageMergerInstructions)
            {
                // The request's filePath is parsed as an Eclipse Path, so only its segments matter
                // for the key.
                IPath path = new Path(instruction.filePath);
                sensitiveStorageMergerInstructions.put(new StringWrapper(PathUtils.getString(path.segments()), true), instruction.contentType);
                insensitiveStorageMergerInstructions.put(new StringWrapper(PathUtils.getString(path.segments()), false), instruction.contentType);
            }
        }
    }

    /**
     * Opens the workspace connection and creates the operation around the prepared handler. It
     * applies the commit settings and fetches the conflict report, then registers each selected
     * change with autoResolveConflict. Only 20 of the 100 ticks are consumed; the operation is
     * returned without running.
     */
    private static IAutoResolveConflictsOperation prepareAutoResolveOperation(ParmsAutoMerge parms, AutoResolveConflictsDilemmaHandler dilemmaHandler, IProgressMonitor progress) throws TeamRepositoryException
    {
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(10));
        IAutoResolveConflictsOperation op = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler);
        CommitUtil.configureCommit(parms.pendingChangesDilemmaHandler, op);
        ILogicalConflictReport conflictReport = getLogicalConflictReport(wc, monitor.newChild(10));
        final Collection<ILogicalChange> changes;
        // conflictsToResolve takes precedence. itemsToResolve is consulted only when
        // conflictsToResolve has no elements, and then every change on each named item is
        // selected, whatever its kind.
        if (parms.conflictsToResolve.length > 0)
        {
            changes = getChanges(conflictReport, parms.conflictsToResolve, AUTO_RESOLVE_REQUEST);
        }
        else
        {
            changes = getChanges(conflictReport, parms.itemsToResolve);
        }
        for (ILogicalChange change : changes)
        {
            op.autoResolveConflict(wc, conflictReport, change);
        }
        return op;
    }

    /**
     * Selects, for each requested component/versionable pair, every change the report holds for
     * that item, in the order autoMerge, incidental, then conflicts. Pairs absent from the report
     * add nothing. A pair listed twice adds its changes twice, since the result is a plain list.
     */
    private static Collection<ILogicalChange> getChanges(ILogicalConflictReport conflictReport, ParmsConflictedItemToResolve[] itemsToResolve)
    {
        ArrayList<ILogicalChange> logicalChanges = new ArrayList<ILogicalChange>(itemsToResolve.length);
        HashMap<UUID, HashMap<UUID, Collection<ILogicalChange>>> organizedConflictReport = new HashMap<UUID, HashMap<UUID, Collection<ILogicalChange>>>();
        organizeConflicts(conflictReport.autoMergeChanges(), organizedConflictReport);
        organizeConflicts(conflictReport.incidentalChanges(), organizedConflictReport);
        organizeConflicts(conflictReport.conflicts(), organizedConflictReport);
        for (ParmsConflictedItemToResolve conflictedItem : itemsToResolve)
        {
            // Ids arrive as strings and are converted with UUID.valueOf to match the map keys
            // built in organizeConflicts.
            HashMap<UUID, Collection<ILogicalChange>> conflictedVersionables = organizedConflictReport.get(UUID.valueOf(conflictedItem.componentItemId));
            if (conflictedVersionables != null)
            {
                Collection<ILogicalChange> conflicts = conflictedVersionables.get(UUID.valueOf(conflictedItem.versionableItemId));
                if (conflicts != null)
                {
                    for (ILogicalChange change : conflicts)
                    {
                        logicalChanges.add(change);
                    }
                }
            }
        }
        return logicalChanges;
    }


    /**
     * Same pattern as autoResolve, without the empty-request shortcut or a resolved count.
     * Preparation takes 10 ticks and the MarkAsMergedOperation run 90. A client failure is
     * rethrown as TeamRepositoryException and cancellation returns the result marked cancelled.
     */
    public static ResolveAsMergedResultDTO resolveAsMerged(ParmsResolveAsMerged parms, IProgressMonitor progress) throws TeamRepositoryException
    {
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        ITeamRepository repository = CommonUtil.getTeamRepository(parms.workspace.repositoryUrl);
        ResolveAsMergedResultDTO result = FilesystemRestClientDTOconflictFactory.eINSTANCE.createResolveAsMergedResultDTO();
        // Here the unmerged-changes instruction and list come from the request, unlike the
        // automatic path, which fixes them to "continue" and null.
        MarkAsMergedDilemmaHandler dilemmaHandler = getMarkAsMergedDilemmaHandler(repository, parms.outOfSyncInstructions, result.getOutOfSyncShares(), parms.pendingChangesDilemmaHandler,
            result.getConfigurationsWithUnCheckedInChanges(), result.getLineDelimiterFailures(), result.getEncodingFailures(), parms.missingRequiredChangesDilemmaHandler, result
                .getMissingRequiredChanges(), parms.unmergedChangesDilemmaHandler, result.getUnmergedChanges(), parms.backupDilemmaHandler, result.getBackedUpToShed(), result
                .getNonAtomicCheckInOffers());
        MarkAsMergedOperation op = prepareMarkAsMergedOperation(parms, dilemmaHandler, monitor.newChild(10));
        try
        {
            op.run(monitor.newChild(90));
        }
        catch (FileSystemClientException e)
        {
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        }
        catch (OperationCanceledException e)
        {
            result.setCancelled(true);
        }

        return result;
    }

    /**
     * Returns a handler whose callbacks append translated DTOs to the supplied lists and answer
     * with instruction codes computed once at construction. Line-delimiter and non-atomic-commit
     * questions are forwarded to a commit handler that shares the same out-of-sync and backup
     * handlers.
     */
    private static MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler(final ITeamRepository repository, ParmsOutOfSyncInstructions outOfSyncDilemmaHandler, final List<ShareDTO> outOfSyncShares,
        ParmsPendingChangesDilemmaHandler changeDilemmaHandler, final List<ConfigurationDescriptorDTO> uncheckedInPendingChanges, final List<LineDelimiterErrorDTO> lineDelimiterFailures,
        final List<EncodingErrorDTO> encodingFailures, final String missingRequiredChangesDilemmaHandler, final List<ConflictedChangeDTO> missingRequiredChanges,
        final String unmergedChangesDilemmaHandler, final List<ConflictedChangeDTO> unmergedChanges, ParmsBackupDilemmaHandler backupInstructions, List<BackupInShedDTO> backedUpInShed,
        List<NonAtomicCheckInDTO> nonAtomicCommitOffers)
    {
        MarkAsMergedDilemmaHandler dilemmaHandler = new MarkAsMergedDilemmaHandler()
        {

            // Set in the instance initializer below and never reassigned, so every callback sees
            // the same handlers and codes.
            BackupDilemmaHandler backupDilemmaHandler;
            OutOfSyncDilemmaHandler oosDilemmaHandler;
            CommitDilemmaHandler commitDilemmaHandler;
            int uncheckedinChangesInstruction;
            int missingRequiredChangesInstruction;
            int unmergedChangesInstruction;

            {
                // Order matters: the backup handler is needed by the out-of-sync handler, and both
                // are needed by the commit handler.
                backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(backupInstructions, backedUpInShed);
                oosDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(outOfSyncDilemmaHandler, outOfSyncShares, backupDilemmaHandler);
                commitDilemmaHandler = CommitUtil.getCommitDilemmaHandler(changeDilemmaHandler, oosDilemmaHandler, backupDilemmaHandler, lineDelimiterFailures, encodingFailures,
                    nonAtomicCommitOffers);
                uncheckedinChangesInstruction = CommitUtil.getUncheckedInChangesInstruction(changeDilemmaHandler);
                missingRequiredChangesInstruction = getInstruction(missingRequiredChangesDilemmaHandler);
                // Each string goes through getInstruction, so "continue" becomes 0, "cancel" 1,
                // and anything else, including null, 2.
                unmergedChangesInstruction = getInstruction(unmergedChangesDilemmaHandler);
            }

            @Override
            public int missingRequiredChanges(Collection<ILogicalChange> requiredChanges)
            {
                // A null list means the caller does not collect these changes. The instruction is
                // still returned, so the operation proceeds as instructed.
                if (missingRequiredChanges != null)
                {
                    for (ILogicalChange change : requiredChanges)
                    {
                        ConflictedChangeDTO conflictedChange = translateConflictedChange(change);
                        missingRequiredChanges.add(conflictedChange);
                    }
                }
                return missingRequiredChangesInstruction;
            }

            @Override
            public int uncheckedInChanges(Collection<ILocalChange> uncheckedInChanges)
            {
                if (uncheckedInPendingChanges != null)
                {
                    // Changes are reduced to distinct configurations: several unchecked-in changes
                    // in the same connection and component, yielding equal
                    // ConfigurationDescriptors, produce one DTO. The DTOs are added in HashSet
                    // iteration order, which is unspecified.
                    HashSet<ConfigurationDescriptor> configurations = new HashSet<ConfigurationDescriptor>();
                    for (ILocalChange uncheckedInChange : uncheckedInChanges)
                    {
                        // Each descriptor combines the captured repository's id and URI with the
                        // change's connection and component.
                        ConfigurationDescriptor descriptor = new ConfigurationDescriptor(repository.getId(), repository.getRepositoryURI(), uncheckedInChange.getConnection(), uncheckedInChange
                            .getComponent());
                        configurations.add(descriptor);
                    }
                    for (ConfigurationDescriptor descriptor : configurations)
                    {
                        uncheckedInPendingChanges.add(CoreUtil.translateConfigurationDescriptor(descriptor));
                    }
                }
                return uncheckedinChangesInstruction;
            }

            @Override
            public int unmergedChanges(Collection<ILogicalChange> unmergedChangesCollection)
            {
                if (unmergedChanges != null)
                {
                    for (ILogicalChange change : unmergedChangesCollection)
                    {
                        ConflictedChangeDTO conflictedChange = translateConflictedChange(change);
                        unmergedChanges.add(conflictedChange);
                    }
                }
                return unmergedChangesInstruction;
            }

            @Override
            public int lineDelimiterErrors(Collection<? extends ILineDelimiterUploadFailure> failedFiles, IProgressMonitor monitor) throws FileSystemClientException
            {
                // Line-delimiter failures are decided by the commit handler, which records them in
                // the lineDelimiterFailures list it was built with.
                return commitDilemmaHandler.lineDelimiterErrors(failedFiles, monitor);
            }

            @Override
            public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler()
            {
                return oosDilemmaHandler;
            }

            @Override
            public BackupDilemmaHandler getBackupDilemmaHandler()
            {
                return backupDilemmaHandler;
            }

            @Override
            public int nonAtomicCommit(IWorkspaceConnection workspace, int numChanges, int numUploads)
            {
                // The non-atomic commit decision is also delegated, so offers land in the
                // nonAtomicCommitOffers list given to CommitUtil.
                return commitDilemmaHandler.nonAtomicCommit(workspace, numChanges, numUploads);
            }
        };
        return dilemmaHandler;
    }

    /**
     * Connects and fetches the conflict report (10 ticks each), then selects the requested changes
     * by kind and conflict type. The constructor can throw a client exception, which is wrapped as
     * TeamRepositoryException. Commit settings are applied only after construction, because
     * configureCommit needs the operation instance.
     */
    private static MarkAsMergedOperation prepareMarkAsMergedOperation(ParmsResolveAsMerged parms, MarkAsMergedDilemmaHandler dilemmaHandler, IProgressMonitor progress) throws TeamRepositoryException
    {
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(10));
        ILogicalConflictReport conflictReport = getLogicalConflictReport(wc, monitor.newChild(10));
        Collection<ILogicalChange> changes = getChanges(conflictReport, parms.conflictsToResolve, RESOLVE_WITH_PROPOSED);
        MarkAsMergedOperation op;
        try
        {
            op = new MarkAsMergedOperation(wc, conflictReport, changes, dilemmaHandler);
        }
        catch (FileSystemClientException e)
        {
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        }
        CommitUtil.configureCommit(parms.pendingChangesDilemmaHandler, op);
        return op;
    }

    /**
     * Runs an ApplyAcceptedOperation over the requested changes under the same 10/90 split. Only
     * the out-of-sync, missing-required-changes and backup lists of the result can be filled.
     * Cancellation is reported through the result's cancelled flag.
     */
    public static ResolveWithProposedResultDTO resolveWithProposed(ParmsResolveWithProposed parms, IProgressMonitor progress) throws TeamRepositoryException
    {
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        ResolveWithProposedResultDTO result = FilesystemRestClientDTOconflictFactory.eINSTANCE.createResolveWithProposedResultDTO();
        ApplyAcceptedDilemmaHandler dilemmaHandler = getApplyAcceptedDilemmaHandler(parms.outOfSyncInstructions, result.getOutOfSyncShares(), parms.missingRequiredChangesDilemmaHandler, result
            .getMissingRequiredChanges(), parms.backupDilemmaHandler, result.getBackedUpToShed());
        ApplyAcceptedOperation op = prepareApplyAcceptedOperation(parms, dilemmaHandler, monitor.newChild(10));
        try
        {
            op.run(monitor.newChild(90));
        }
        catch (FileSystemClientException e)
        {
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        }
        catch (OperationCanceledException e)
        {
            result.setCancelled(true);
        }
        return result;
    }

    /**
     * A lighter handler than the mark-as-merged one: it only builds backup and out-of-sync
     * handlers and records missing required changes. Any list argument may be null, as
     * evaluateResolveWithProposed passes null for all three.
     */
    private static ApplyAcceptedDilemmaHandler getApplyAcceptedDilemmaHandler(ParmsOutOfSyncInstructions outOfSyncDilemmaHandler, final List<ShareDTO> outOfSyncShares,
        final String missingRequiredChangesDilemmaHandler, final List<ConflictedChangeDTO> missingRequiredChanges, ParmsBackupDilemmaHandler parmsBackupDilemmaHandler,
        List<BackupInShedDTO> backedUpInShed)
    {
        ApplyAcceptedDilemmaHandler dilemmaHandler = new ApplyAcceptedDilemmaHandler()
        {

            BackupDilemmaHandler backupDilemmaHandler;
            OutOfSyncDilemmaHandler oosDilemmaHandler;
            int missingRequiredChangesInstruction;

            {
                // The backup handler is created first because the out-of-sync handler is built on
                // top of it.
                backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(parmsBackupDilemmaHandler, backedUpInShed);
                oosDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(outOfSyncDilemmaHandler, outOfSyncShares, backupDilemmaHandler);
                missingRequiredChangesInstruction = getInstruction(missingRequiredChangesDilemmaHandler);
            }

            @Override
            public int missingRequiredChanges(Collection<ILogicalChange> requiredChanges)
            {
                // With a null list, as in the evaluation path, nothing is recorded but the parsed
                // instruction is still returned.
                if (missingRequiredChanges != null)
                {
                    for (ILogicalChange change : requiredChanges)
                    {
                        ConflictedChangeDTO conflictedChange = translateConflictedChange(change);
                        missingRequiredChanges.add(conflictedChange);
                    }
                }
                return missingRequiredChangesInstruction;
            }

            @Override
            public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler()
            {
                return oosDilemmaHandler;
            }

            @Override
            public BackupDilemmaHandler getBackupDilemmaHandler()
            {
                return backupDilemmaHandler;
            }
        };
        return dilemmaHandler;
    }

    /**
     * Builds, but does not run, the operation. getChanges fills changes, parentFolders and names
     * in step, one entry in each list per selected change. After construction, any conflict that
     * was given a new parent folder and name is registered for resolution at that location.
     */
    private static ApplyAcceptedOperation prepareApplyAcceptedOperation(ParmsResolveWithProposed parms, ApplyAcceptedDilemmaHandler dilemmaHandler, IProgressMonitor progress)
        throws TeamRepositoryException
    {
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(10));
        ILogicalConflictReport conflictReport = getLogicalConflictReport(wc, monitor.newChild(10));
        List<ILogicalChange> changes = new ArrayList<ILogicalChange>();
        List<IFolderHandle> parentFolders = new ArrayList<IFolderHandle>();
        List<String> names = new ArrayList<String>();
        // The repository from the workspace connection is needed here to create folder handles for
        // requested new parents.
        getChanges(wc.teamRepository(), conflictReport, parms.conflictsToResolve, changes, parentFolders, names, RESOLVE_WITH_PROPOSED);

        ApplyAcceptedOperation op;

        try
        {
            op = new ApplyAcceptedOperation(wc, conflictReport, changes, dilemmaHandler);
            Iterator<IFolderHandle> iParentFolders = parentFolders.iterator();
            Iterator<String> iNames = names.iterator();

            for (ILogicalChange change : changes)
            {
                // Only changes that are ILogicalConflict instances advance the two iterators.
                if (change instanceof ILogicalConflict)
                {
                    IFolderHandle parentFolder = iParentFolders.next();
                    String name = iNames.next();
                    // A null parent means the request named no new location, so the conflict keeps
                    // the default resolution placement.
                    if (parentFolder != null)
                    {
                        op.setParentForResolution((ILogicalConflict) change, parentFolder, name);
                    }
                }
            }
        }
        catch (FileSystemClientException e)
        {
            throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
        }

        return op;
    }

    /**
     * The conflict report comes from the SyncCache singleton's fetch for this workspace, using the
     * given monitor for progress.
     */
    private static ILogicalConflictReport getLogicalConflictReport(IWorkspaceConnection workspace, IProgressMonitor monitor) throws TeamRepositoryException
    {
        ILogicalConflictReport conflictReport = SyncCache.get().fetch(workspace, monitor).logicalConflictReport;
        return conflictReport;
    }

    /**
     * Fills three parallel output lists. A requested item contributes each change on it whose kind
     * matches the request, and, for conflicts, whose conflict type matches as well. A matching
     * conflict whose request has a non-empty newName gets a folder handle for
     * newParentFolderItemId plus that name. Every other match gets a null pair.
     */
    private static void getChanges(ITeamRepository repo, ILogicalConflictReport conflictReport, ParmsConflictsToResolveWithProposed[] conflictsToResolve, List<ILogicalChange> logicalChanges,
        List<IFolderHandle> parentFolders, List<String> names, String requestName)
    {
        HashMap<UUID, HashMap<UUID, Collection<ILogicalChange>>> organizedConflictReport = new HashMap<UUID, HashMap<UUID, Collection<ILogicalChange>>>();
        organizeConflicts(conflictReport.autoMergeChanges(), organizedConflictReport);
        organizeConflicts(conflictReport.incidentalChanges(), organizedConflictReport);
        organizeConflicts(conflictReport.conflicts(), organizedConflictReport);
        for (ParmsConflictsToResolveWithProposed conflictToResolve : conflictsToResolve)
        {
            // Kind and conflict type strings are parsed before the lookup, so an unrecognised
            // value throws IllegalArgumentException even when the item has no changes. For a
            // non-conflict kind, conflictType stays -1 and is never compared.
            int kind = getKind(conflictToResolve.kind);
            int conflictType = -1;
            if (kind == 1)
            {
                conflictType = getConflictType(conflictToResolve.conflictType, requestName);
            }
            HashMap<UUID, Collection<ILogicalChange>> conflictedVersionables = organizedConflictReport.get(UUID.valueOf(conflictToResolve.componentItemId));
            if (conflictedVersionables != null)
            {
                Collection<ILogicalChange> conflicts = conflictedVersionables.get(UUID.valueOf(conflictToResolve.versionableItemId));
                if (conflicts != null)
                {
                    for (ILogicalChange change : conflicts)
                    {
                        if (change.kind() == kind)
                        {
                            if (kind == 1)
                            {
                                // For example, kind "conflict" with conflictType "move_move"
                                // parses to 1 and 6, so only kind-1 changes on the item whose
                                // conflictType() is 6 are added. The cast is reached only after
                                // change.kind() equals 1.
                                if (((ILogicalConflict) change).conflictType() == conflictType)
                                {
                                    logicalChanges.add(change);
                                    if (conflictToResolve.newName != null && conflictToResolve.newName.length() > 0)
                                    {
                                        // The handle is created from the id alone, with no state
                                        // fetched, and needs newParentFolderItemId to parse as a
                                        // UUID whenever newName is non-empty.
                                        IFolderHandle parent = (IFolderHandle) IFolder.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(conflictToResolve.newParentFolderItemId), null);
                                        parentFolders.add(parent);
                                        names.add(conflictToResolve.newName);
                                    }
                                    else
                                    {
                                        parentFolders.add(null);
                                        names.add(null);
                                    }
                                }
                            }
                            else
                            {
                                // Incidental and autoresolve matches never carry a new location,
                                // so null placeholders keep the three lists the same length.
                                logicalChanges.add(change);
                                parentFolders.add(null);
                                names.add(null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same kind and conflict-type filtering as the overload above, without parent folders or
     * names. The list's initial capacity is the request count, though each request may add zero or
     * several changes.
     */
    private static Collection<ILogicalChange> getChanges(ILogicalConflictReport conflictReport, ParmsConflictsToResolve[] conflictsToResolve, String requestName)
    {
        ArrayList<ILogicalChange> logicalChanges = new ArrayList<ILogicalChange>(conflictsToResolve.length);
        HashMap<UUID, HashMap<UUID, Collection<ILogicalChange>>> organizedConflictReport = new HashMap<UUID, HashMap<UUID, Collection<ILogicalChange>>>();
        organizeConflicts(conflictReport.autoMergeChanges(), organizedConflictReport);
        organizeConflicts(conflictReport.incidentalChanges(), organizedConflictReport);
        organizeConflicts(conflictReport.conflicts(), organizedConflictReport);
        for (ParmsConflictsToResolve conflictToResolve : conflictsToResolve)
        {
            int kind = getKind(conflictToResolve.kind);
            int conflictType = -1;
            if (kind == 1)
            {
                conflictType = getConflictType(conflictToResolve.conflictType, requestName);
            }
            HashMap<UUID, Collection<ILogicalChange>> conflictedVersionables = organizedConflictReport.get(UUID.valueOf(conflictToResolve.componentItemId));
            if (conflictedVersionables != null)
            {
                Collection<ILogicalChange> conflicts = conflictedVersionables.get(UUID.valueOf(conflictToResolve.versionableItemId));
                if (conflicts != null)
                {
                    for (ILogicalChange change : conflicts)
                    {
                        if (change.kind() == kind)
                        {
                            if (kind == 1)
                            {
                                if (((ILogicalConflict) change).conflictType() == conflictType)
                                {
                                    logicalChanges.add(change);
                                }
                            }
                            else
                            {
                                logicalChanges.add(change);
                            }
                        }
                    }
                }
            }
        }
        return logicalChanges;
    }

    /**
     * Maps a request's kind string to the numeric kind that ILogicalChange.kind() reports:
     * "conflict" 1, "autoresolve" 2, "incidental" 3. The comparison calls equals on kind itself,
     * so kind must be non-null.
     */
    private static int getKind(String kind)
    {
        if (kind.equals("conflict")) //$NON-NLS-1$
        {
            return 1;
        }
        if (kind.equals("incidental")) //$NON-NLS-1$
        {
            return 3;
        }
        if (kind.equals("autoresolve")) //$NON-NLS-1$
        {
            return 2;
        }
        // Any other string fails the whole request rather than being skipped.
        throw new IllegalArgumentException(NLS.bind("Invalid kind : {0} was supplied", kind)); //$NON-NLS-1$
    }

    /**
     * Maps the ten conflict-type strings to the numbers ILogicalConflict.conflictType() returns,
     * from "add_add" 1 to "modify_delete" 10. The literal is the receiver of equals, so a null
     * conflictType reaches the exception instead of a NullPointerException.
     */
    private static int getConflictType(String conflictType, String requestName)
    {
        if ("add_add".equals(conflictType)) //$NON-NLS-1$
        {
            return 1;
        }
        if ("add_delete".equals(conflictType)) //$NON-NLS-1$
        {
            return 2;
        }
        if ("delete_add".equals(conflictType)) //$NON-NLS-1$
        {
            return 3;
        }
        if ("delete_move".equals(conflictType)) //$NON-NLS-1$
        {
            return 4;
        }
        if ("delete_modify".equals(conflictType)) //$NON-NLS-1$
        {
            return 5;
        }
        if ("move_move".equals(conflictType)) //$NON-NLS-1$
        {
            return 6;
        }
        if ("move_add".equals(conflictType)) //$NON-NLS-1$
        {
            return 7;
        }
        if ("move_delete".equals(conflictType)) //$NON-NLS-1$
        {
            return 8;
        }
        if ("modify_modify".equals(conflictType)) //$NON-NLS-1$
        {
            return 9;
        }
        if ("modify_delete".equals(conflictType)) //$NON-NLS-1$
        {
            return 10;
        }
        throw new IllegalArgumentException(NLS.bind("Invalid conflictType : {0} was supplied", conflictType)); //$NON-NLS-1$
    }

    /**
     * Inverse of the string overload: turns a change's numeric kind back into its request string,
     * or returns null for any kind other than 1, 2 or 3.
     */
    public static String getKind(ILogicalChange logicalChange)
    {
        if (logicalChange.kind() == 1)
        {
            return "conflict"; //$NON-NLS-1$
        }
        if (logicalChange.kind() == 3)
        {
            return "incidental"; //$NON-NLS-1$
        }
        if (logicalChange.kind() == 2)
        {
            return "autoresolve"; //$NON-NLS-1$
        }
        return null;
    }


    /**
     * Inverse of the string overload for conflicts only. It returns null when the change is not
     * kind 1, or when its conflictType() lies outside 1 to 10.
     */
    public static String getConflictType(ILogicalChange logicalChange)
    {
        if (logicalChange.kind() == 1)
        {
            int conflictType = ((ILogicalConflict) logicalChange).conflictType();
            if (conflictType == 1)
            {
                return "add_add"; //$NON-NLS-1$
            }
            if (conflictType == 2)
            {
                return "add_delete"; //$NON-NLS-1$
            }
            if (conflictType == 3)
            {
                return "delete_add"; //$NON-NLS-1$
            }
            if (conflictType == 5)
            {
                return "delete_modify"; //$NON-NLS-1$
            }
            if (conflictType == 4)
            {
                return "delete_move"; //$NON-NLS-1$
            }
            if (conflictType == 10)
            {
                return "modify_delete"; //$NON-NLS-1$
            }
            if (conflictType == 9)
            {
                return "modify_modify"; //$NON-NLS-1$
            }
            if (conflictType == 7)
            {
                return "move_add"; //$NON-NLS-1$
            }
            if (conflictType == 8)
            {
                return "move_delete"; //$NON-NLS-1$
            }
            if (conflictType == 6)
            {
                return "move_move"; //$NON-NLS-1$
            }
        }
        return null;
    }

    /**
     * Adds each change to a two-level index keyed by component item id, then versionable item id,
     * creating inner maps and lists on first use. Calling it repeatedly on one map, as the callers
     * do, appends to existing lists, so one item can hold changes of several kinds in call order.
     */
    private static void organizeConflicts(Collection<ILogicalChange> changes, HashMap<UUID, HashMap<UUID, Collection<ILogicalChange>>> organizedConflictReport)
    {
        for (ILogicalChange change : changes)
        {
            HashMap<UUID, Collection<ILogicalChange>> conflictedVersionables = organizedConflictReport.get((change.component().getItemId()));
            if (conflictedVersionables == null)
            {
                conflictedVersionables = new HashMap<UUID, Collection<ILogicalChange>>();
                organizedConflictReport.put(change.component().getItemId(), conflictedVersionables);
            }
            Collection<ILogicalChange> conflicts = conflictedVersionables.get(change.item().getItemId());
            if (conflicts == null)
            {
                // An initial capacity of 2 suits the usual case of only one or two changes per
                // item.
                conflicts = new ArrayList<ILogicalChange>(2);
                conflictedVersionables.put(change.item().getItemId(), conflicts);
            }
            conflicts.add(change);
        }
    }

    /**
     * Builds the DTO used to report a change: component and versionable ids, item type, kind
     * string and, for kind 1, the conflict-type string. The mappings match getKind and
     * getConflictType; an unrecognised kind or type leaves that field unset. The path always comes
     * from one of the change's path hints.
     */
    private static ConflictedChangeDTO translateConflictedChange(ILogicalChange change)
    {
        ConflictedChangeDTO conflictedChange = FilesystemRestClientDTOconflictFactory.eINSTANCE.createConflictedChangeDTO();
        conflictedChange.setComponentItemId(change.component().getItemId().getUuidValue());
        conflictedChange.setVersionableItemId(change.item().getItemId().getUuidValue());
        conflictedChange.setVersionableItemType(CoreUtil.getVersionableItemType(change.item()));
        if (change.kind() == 1)
        {
            conflictedChange.setKind("conflict"); //$NON-NLS-1$
            ILogicalConflict conflict = (ILogicalConflict) change;
            if (conflict.conflictType() == 1)
            {
                conflictedChange.setConflictType("add_add"); //$NON-NLS-1$
            }
            else if (conflict.conflictType() == 2)
            {
                conflictedChange.setConflictType("add_delete"); //$NON-NLS-1$
            }
            else if (conflict.conflictType() == 3)
            {
                conflictedChange.setConflictType("delete_add"); //$NON-NLS-1$
            }
            else if (conflict.conflictType() == 5)
            {
                conflictedChange.setConflictType("delete_modify"); //$NON-NLS-1$
            }
            else if (conflict.conflictType() == 4)
            {
                conflictedChange.setConflictType("delete_move"); //$NON-NLS-1$
            }
            else if (conflict.conflictType() == 10)
            {
                conflictedChange.setConflictType("modify_delete"); //$NON-NLS-1$
            }
            else if (conflict.conflictType() == 9)
            {
                conflictedChange.setConflictType("modify_modify"); //$NON-NLS-1$
            }
            else if (conflict.conflictType() == 7)
            {
                conflictedChange.setConflictType("move_add"); //$NON-NLS-1$
            }
            else if (conflict.conflictType() == 8)
            {
                conflictedChange.setConflictType("move_delete"); //$NON-NLS-1$
            }
            else if (conflict.conflictType() == 6)
            {
                conflictedChange.setConflictType("move_move"); //$NON-NLS-1$
            }
        }
        else if (change.kind() == 3)
        {
            conflictedChange.setKind("incidental"); //$NON-NLS-1$
        }
        else if (change.kind() == 2)
        {
            conflictedChange.setKind("autoresolve"); //$NON-NLS-1$
        }
        // change type 8 marks a move, whose path is taken from the new location
        if (change.isChangeType(8))
        {
            conflictedChange.setPath(CoreUtil.translatePath(change.getNewPathHint()));
        }
        else
        {
            conflictedChange.setPath(CoreUtil.translatePath(change.getPathHint()));
        }
        return conflictedChange;
    }

    /**
     * Turns a dilemma instruction string into a handler return code: "continue" 0, "cancel" 1, and
     * 2 for anything else, null included. The literal is the receiver of equals, so null needs no
     * special check.
     */
    private static int getInstruction(String dilemmaInstruction)
    {
        if ("continue".equals(dilemmaInstruction)) //$NON-NLS-1$
        {
            return 0;
        }
        if ("cancel".equals(dilemmaInstruction)) //$NON-NLS-1$
        {
            return 1;
        }
        return 2;
    }

    /**
     * Previews a resolve-with-proposed request without applying it. The operation is prepared with
     * the same change selection and parent placement as resolveWithProposed but never run. The
     * result only lists the changes that the operation reports as needing content removed or
     * needing a parent for resolution. Only 10 of the 100 ticks are used.
     */
    public static ResolveWithProposedEvaluationDTO evaluateResolveWithProposed(ParmsResolveWithProposed parms, IProgressMonitor progress) throws TeamRepositoryException
    {
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        ResolveWithProposedEvaluationDTO result = FilesystemRestClientDTOconflictFactory.eINSTANCE.createResolveWithProposedEvaluationDTO();
        // Null result lists are passed for out-of-sync shares, missing required changes and
        // backups, because no run happens here that could report them.
        ApplyAcceptedDilemmaHandler dilemmaHandler = getApplyAcceptedDilemmaHandler(parms.outOfSyncInstructions, null, parms.missingRequiredChangesDilemmaHandler, null, parms.backupDilemmaHandler,
            null);
        ApplyAcceptedOperation op = prepareApplyAcceptedOperation(parms, dilemmaHandler, monitor.newChild(10));
        // Each reported change is converted with translateConflictedChange, so the preview uses
        // the same DTO shape as the failure reports from the other paths.
        for (ILogicalChange change : op.needContentToRemoved())
        {
            result.getNeedContentToRemoved().add(translateConflictedChange(change));
        }
        for (ILogicalChange change : op.needParentForResolution())
        {
            result.getNeedParentForResolution().add(translateConflictedChange(change));
        }
        return result;
    }
}
