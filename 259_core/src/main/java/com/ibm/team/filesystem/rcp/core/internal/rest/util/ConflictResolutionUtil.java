/*
 * Serves three conflict-resolution requests (auto-merge, resolve as merged, resolve with proposed)
 * and a dry-run evaluation of resolve with proposed, turning REST parameter objects into
 * filesystem client operations and their outcomes back into DTOs. Each public entry point
 * validates its parameters and builds a dilemma handler whose callbacks append to lists owned by
 * the result DTO. It then prepares the operation from the workspace's cached logical conflict
 * report and runs it, giving 10 of 100 progress units to preparation and 90 to the run. Requested
 * items are matched against the report through a two-level map from component item id to
 * versionable item id built by organizeConflicts, and are optionally filtered by kind and conflict
 * type. Kind and conflict-type strings are converted to and from the integer codes that
 * ILogicalChange and ILogicalConflict report.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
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
import com.ibm.team.filesystem.client.operations.IFailedUpload;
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
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ConflictedChangeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.FailedMergeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.FilesystemRestClientDTOconflictFactory;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveAsMergedResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveAutoMergeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveWithProposedEvaluationDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveWithProposedResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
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
 * Holds only static methods; the only fields are the request names below, so no state is shared
 * between calls.
 */
public class ConflictResolutionUtil {

	/**
	 * Request names passed to parms.validate and to the selection helpers; they tell those calls
	 * which request is being processed.
	 */
	private static final String RESOLVE_AS_MERGED_REQUEST = "resolveAsMerged"; //$NON-NLS-1$
	private static final String RESOLVE_WITH_PROPOSED = "resolveWithProposed"; //$NON-NLS-1$
	private static final String AUTO_RESOLVE_REQUEST = "autoResolve"; //$NON-NLS-1$

	/**
	 * <p>
	 * Performs an auto-merge on the files and folders that are listed in this method.
	 * <p>
	 * This API will cause the methods in the missingStorageMergerDilemmaHandler to be called during the
	 * auto-resolve whenever an heuristic is used using lines and the type of the content
	 * is not specified. The following example shows how the client can specify the behavior that the server
	 * must do when a missingStorage is found:
	 * <table><tr><td>
	 * <code><pre>
	 * "parms" : {
	 *      ...
	 *   	    "config" : "838c7c11-3a76-aa90-986b-081ab9715910",
	 *   	    "uuid" : "838c7c11-3a76-aa90-986b-081ab9715910"
	 *   },
	 *   "missingStorageMergerDilemmaHandler":{
     *      "generalContentType":"text/plain",
     *      "generalStorageMergerInstruction":"cancel"
     *  }
	 * </pre></code>
	 * </td></tr></table>
	 * 
	 * <p>
	 * This operation does not fly over the conflicts that were not selected to be resolved.
	 * </p>
	 * 
	 * @param parms
	 * @param progress
	 * 
	 * @return ResolveAutoMergeResultDTO
	 */

	public static ResolveAutoMergeResultDTO autoResolve(ParmsAutoMerge parms, IProgressMonitor progress) throws TeamRepositoryException {
		// The monitor has 100 units: 10 go to preparing the operation and 90 to running it.
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		parms.validate(AUTO_RESOLVE_REQUEST);

		// With nothing selected in either array, no workspace connection or conflict report is
		// fetched, and a fresh result DTO is returned at once.
		if (parms.conflictsToResolve.length == 0 && // 
				parms.itemsToResolve.length == 0) {
			return FilesystemRestClientDTOconflictFactory.eINSTANCE.createResolveAutoMergeResultDTO();
		}

		ResolveAutoMergeResultDTO result = FilesystemRestClientDTOconflictFactory.eINSTANCE.createResolveAutoMergeResultDTO();
		// The handler writes into lists owned by result while op runs, so result must exist before
		// the handler is built and is filled as a side effect of run.
		AutoResolveConflictsDilemmaHandler dilemmaHandler = getAutoResolveConflictsDilemmaHandler(result, parms);
		// Preparation fetches the workspace connection and conflict report and queues the selected
		// changes; nothing in the workspace changes until run is called.
		IAutoResolveConflictsOperation op = prepareAutoResolveOperation(parms, dilemmaHandler, monitor.newChild(10));

		try {
			op.run(monitor.newChild(90));
		} catch (FileSystemClientException e) {
			/* There could have been some conflicts that were resolved before the error happen */
			result.setNumberConflictsResolved(op.numberOfConflictsResolved());
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		} catch (OperationCanceledException e) {
			// Cancellation is not treated as an error: the request returns normally with the
			// cancelled flag and the count of conflicts resolved before cancellation, which is set
			// just below.
			result.setCancelled(true);
		}

		result.setNumberConflictsResolved(op.numberOfConflictsResolved());
		return result;
	}

	/**
	 * Builds the callback object the auto-resolve operation consults when it meets a dilemma.
	 * Every sub-handler reports into the lists of result, and the storage-merger settings from
	 * parms are resolved once here and captured by the anonymous class.
	 */
	private static AutoResolveConflictsDilemmaHandler getAutoResolveConflictsDilemmaHandler(final ResolveAutoMergeResultDTO result, final ParmsAutoMerge parms) throws TeamRepositoryException {
		final ITeamRepository repository = CommonUtil.getTeamRepository(parms.workspace.repositoryUrl);
		// Unmerged changes get the fixed instruction "continue" and a null list, so this handler's
		// unmergedChanges callback records nothing and returns getInstruction("continue"), which
		// is 0.
		final MarkAsMergedDilemmaHandler markAsMergeddilemmaHandler = 
				getMarkAsMergedDilemmaHandler(repository, parms.outOfSyncInstructions, result.getOutOfSyncShares(), 
						parms.pendingChangesDilemmaHandler, result.getConfigurationsWithUnCheckedInChanges(), result.getLineDelimiterFailures(),
						parms.missingRequiredChangesDilemmaHandler, result.getMissingRequiredChanges(),
						"continue", null, //$NON-NLS-1$
						parms.backupDilemmaHandler, result.getBackedUpToShed());
		// The apply-accepted handler builds its own backup and out-of-sync handlers from the same
		// parameters and result lists as the ones built just below, so both report into the same
		// lists.
		final ApplyAcceptedDilemmaHandler applyAcceptedDilemmaHandler = getApplyAcceptedDilemmaHandler(parms.outOfSyncInstructions, 
				result.getOutOfSyncShares(),
				parms.missingRequiredChangesDilemmaHandler, result.getMissingRequiredChanges(),
				parms.backupDilemmaHandler, result.getBackedUpToShed());

		// These two handlers are shared by getOutOfSyncDilemmaHandler, getBackupDilemmaHandler and
		// every ChangePropertiesDilemmaHandler created later, rather than being rebuilt on each
		// call.
		final BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(parms.backupDilemmaHandler, 
				result.getBackedUpToShed());
		final OutOfSyncDilemmaHandler oosDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(parms.outOfSyncInstructions, 
				result.getOutOfSyncShares(), backupDilemmaHandler);

		final int generalStoragMergerInstruction;
		final String generalContentType;
		final HashMap<String, String> storageMergerInstructions; //key -> filePath, value -> contentType

		// Without a missingStorageMergerDilemmaHandler section, the fallback instruction is 2, the
		// value getInstruction gives for a null or unrecognised string. No content type is
		// available, so every failed request falls through to that instruction.
		if (parms.missingStorageMergerDilemmaHandler == null) {
			/* In case the missingStorageMergerDilemmaHandler was not provided, use the default instruction */
			generalStoragMergerInstruction = 2;
			generalContentType = ""; //$NON-NLS-1$;
			storageMergerInstructions = new HashMap<String, String>(); 
		} else {
			// A missing or unrecognised generalStorageMergerInstruction also maps to 2 here;
			// "continue" gives 0 and "cancel" gives 1.
			generalStoragMergerInstruction = getInstruction(parms.missingStorageMergerDilemmaHandler.generalStorageMergerInstruction);
			// A null general content type becomes the empty string, which
			// handleMissingStorageMerger treats the same as an absent one.
			if (parms.missingStorageMergerDilemmaHandler.generalContentType != null) {
				generalContentType = parms.missingStorageMergerDilemmaHandler.generalContentType;
			} else {
				generalContentType = ""; //$NON-NLS-1$
			}
			storageMergerInstructions = 
					initializeStorageMergerInstructions(parms.missingStorageMergerDilemmaHandler.storageMergerInstructions);			
		}

		AutoResolveConflictsDilemmaHandler dilemmaHandler = new AutoResolveConflictsDilemmaHandler() {
			@Override
			public ApplyAcceptedDilemmaHandler getApplyAcceptedDilemmaHandler() {
				return applyAcceptedDilemmaHandler;
			}

			@Override
			public ChangePropertiesDilemmaHandler getChangePropertiesDilemmaHandler() {
				// A new handler is created on every call. The line-delimiter handler is taken from
				// pendingChangesDilemmaHandler.commitDilemmaHandler when both levels are present,
				// and null is passed otherwise.
				ParmsLineDelimiterDilemmaHandler lineDelimiterDilemmaHandler = null;
				if (parms.pendingChangesDilemmaHandler != null) {
					if (parms.pendingChangesDilemmaHandler.commitDilemmaHandler != null) {
						lineDelimiterDilemmaHandler = parms.pendingChangesDilemmaHandler.commitDilemmaHandler.lineDelimiterDilemmaHandler;
					}
				}

				return ResourceUtil.getChangePropertiesDilemmaHandler(lineDelimiterDilemmaHandler, result.getLineDelimiterFailures(), 
						parms.outOfSyncInstructions, result.getOutOfSyncShares(), backupDilemmaHandler);
			}

			@Override
			public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler() {
				return markAsMergeddilemmaHandler;
			}

			@Override
			public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
				return oosDilemmaHandler;
			}

			// Receives the requests the merge could not handle, split into those with an unknown
			// content type and those whose type has no merger. Each is recorded in the result and,
			// where a content type can be chosen, marked for retry with it. Returns 0 when every
			// request got a content type, otherwise the general instruction. For example, one
			// request mapped to "text/plain" plus one unmapped request, with an empty general type
			// and "cancel", returns 1.
			@Override
			public int missingStorageMerger(Collection<IFailedAutoResolveRequest> unknownTypes, 
					Collection<IFailedAutoResolveRequest> itemsWithNoHandlers, IProgressMonitor monitor) throws FileSystemClientException {
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				boolean useGeneralInstruction = false;

				// Each item consumes one unit of a child monitor sized to the number of items in
				// its collection.
				SubMonitor iterProgress = progress.newChild(unknownTypes.size());
				for (IFailedAutoResolveRequest request : unknownTypes) {
					result.getMissingStorageMergers().add(translateFailure(request, true, false, iterProgress.newChild(1)));
					// The flag is OR-ed, so a single request without a content type is enough to
					// select the general instruction for the whole batch.
					useGeneralInstruction |= handleMissingStorageMerger(request, generalContentType, storageMergerInstructions);
				}

				iterProgress = progress.newChild(itemsWithNoHandlers.size());
				for (IFailedAutoResolveRequest request : itemsWithNoHandlers) {
					// Items whose type has no merger are flagged noMerger instead of
					// unknownContentType; both kinds go to the same missingStorageMergers list.
					result.getMissingStorageMergers().add(translateFailure(request, false, true, iterProgress.newChild(1)));
					useGeneralInstruction |= handleMissingStorageMerger(request, generalContentType, storageMergerInstructions);
				}

				if (useGeneralInstruction) {
					return generalStoragMergerInstruction;
				} else {
					return 0;
				}
			}

			// Looks up the conflicted file's local path in the per-file map. A per-file entry wins
			// over the general content type, and only when neither applies is the request left
			// without a retry and true returned.
			private boolean handleMissingStorageMerger(IFailedAutoResolveRequest request, String generalContentType,
					HashMap<String, String> storageMergerInstructions) {
				boolean useGeneralInstruction = false;
				// The key is built from the local path's segments; the map's keys likewise come
				// from the segments of each requested filePath.
				String contentType = storageMergerInstructions.get(PathUtils.getPath(request.getConflictedShareable().getLocalPath().segments()));
				//use contentType first
				if (contentType != null) {
					// Retry is requested only when a content type is chosen; requests left to the
					// general instruction are not changed.
					request.setRetryMerge(true);
					request.defaultContentTypeMerger(contentType);
					//use generalContentType second
				} else if (generalContentType != null && generalContentType.length() > 0) {
					request.setRetryMerge(true);
					request.defaultContentTypeMerger(generalContentType);
				} else {
					useGeneralInstruction = true;
				}
				return useGeneralInstruction;
			}

			// Converts a failed request into a FailedMergeDTO carrying its component and
			// versionable ids, whether the remote item is a file, its local path and which of the
			// two failure flags applies. The share and remote lookups split the monitor 50/50.
			private FailedMergeDTO translateFailure(IFailedAutoResolveRequest request, boolean unknownContentType,
					boolean noMerger, IProgressMonitor monitor) throws FileSystemClientException {
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				FailedMergeDTO failedMerge = FilesystemRestClientDTOconflictFactory.eINSTANCE.createFailedMergeDTO();
				IShare share = request.getConflictedShareable().getShare(progress.newChild(50));
				failedMerge.setComponentItemId(share.getSharingDescriptor().getComponent().getItemId().getUuidValue());
				IVersionableHandle remote = request.getConflictedShareable().getRemote(progress.newChild(50));
				failedMerge.setVersionableItemId(remote.getItemId().getUuidValue());
				// A remote handle that is not an IFileItemHandle is reported with file set to
				// false, so folders show as non-files.
				failedMerge.setFile(remote instanceof IFileItemHandle);
				failedMerge.setPath(CoreUtil.translatePath(request.getConflictedShareable().getLocalPath()));						
				failedMerge.setUnknownContentType(unknownContentType);
				failedMerge.setNoMergerForContentType(noMerger);
				return failedMerge;
			}

			@Override
			public BackupDilemmaHandler getBackupDilemmaHandler() {
				return backupDilemmaHandler;
			}

		};

		return dilemmaHandler;
	}

	/**
	 * Turns the per-file instructions into a map from path to content type. A null array gives an
	 * empty map, and a later entry with the same path replaces an earlier one.
	 */
	private static HashMap<String, String> initializeStorageMergerInstructions(ParmsStorageMergerInstructions[] storageMergerInstructions) {
		HashMap<String, String> instructions = new HashMap<String, String>();

		if (storageMergerInstructions != null) {
			for (ParmsStorageMergerInstructions instruction : storageMergerInstructions) {
				// Parsing into an IPath and keeping only its segments means leading or trailing
				// separators do not change the key; "/src/a.txt" and "src/a.txt" both give the
				// segments src and a.txt.
				IPath path = new Path(instruction.filePath);				
				instructions.put(PathUtils.getString(path.segments()), instruction.contentType);
			}
		}

		return instructions;
	}

	/**
	 * Creates the auto-resolve operation and queues one autoResolveConflict call per selected
	 * change. The operation does not run until its caller invokes run; only 20 of this monitor's
	 * units are consumed.
	 */
	private static IAutoResolveConflictsOperation prepareAutoResolveOperation(ParmsAutoMerge parms, 
			AutoResolveConflictsDilemmaHandler dilemmaHandler, IProgressMonitor progress) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(10));
		IAutoResolveConflictsOperation op = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler);

		ILogicalConflictReport conflictReport = getLogicalConflictReport(wc, monitor.newChild(10));
		Collection<ILogicalChange> changes;
		// conflictsToResolve takes precedence: when it has entries, itemsToResolve is ignored even
		// if it also has entries.
		if (parms.conflictsToResolve.length > 0) {
			// In this branch changes are matched by kind and conflict type as well as by ids.
			changes = getChanges(conflictReport, parms.conflictsToResolve, AUTO_RESOLVE_REQUEST);
		} else {
			// Item selection matches ids only, so every change of any kind recorded for the item
			// is auto-resolved.
			changes = getChanges(conflictReport, parms.itemsToResolve);			
		}

		// Changes are queued in selection order; an item selected twice is queued twice.
		for (ILogicalChange change : changes) {
			op.autoResolveConflict(wc, conflictReport, change);
		}
		return op;
	}

	/**
	 * Collects every change in the report for each requested component and versionable id pair,
	 * regardless of kind. Pairs absent from the report contribute nothing, and a pair listed twice
	 * contributes its changes twice.
	 */
	private static Collection<ILogicalChange> getChanges(ILogicalConflictReport conflictReport, ParmsConflictedItemToResolve[] itemsToResolve) {
		ArrayList<ILogicalChange> logicalChanges = new ArrayList<ILogicalChange>(itemsToResolve.length);

		HashMap<UUID, HashMap<UUID, Collection<ILogicalChange>>> organizedConflictReport = new HashMap<UUID, HashMap<UUID,Collection<ILogicalChange>>>();
		// The report's three change collections are merged into one map, so within an item's list
		// the order is auto-merge changes, then incidental changes, then conflicts.
		organizeConflicts(conflictReport.autoMergeChanges(), organizedConflictReport);
		organizeConflicts(conflictReport.incidentalChanges(), organizedConflictReport);
		organizeConflicts(conflictReport.conflicts(), organizedConflictReport);

		for (ParmsConflictedItemToResolve conflictedItem : itemsToResolve) {
			HashMap<UUID, Collection<ILogicalChange>> conflictedVersionables = organizedConflictReport.get(UUID.valueOf(conflictedItem.componentItemId));
			if (conflictedVersionables != null) {
				Collection<ILogicalChange> conflicts = conflictedVersionables.get(UUID.valueOf(conflictedItem.versionableItemId));
				if (conflicts != null) {
					for (ILogicalChange change : conflicts) {
						logicalChanges.add(change);
					}
				}
			}
		}

		return logicalChanges;
	}

	/**
	 * 
	 * 
	 * <p>
	 * Marks the file and folder changes listed in <code>conflictsToResolve</code> as resolved.
	 * </p>
	 * 
	 * <p>
	 * Example:
	 * </p>
	 * 
	 * <table><tr><td>
	 * <code>
	 * <pre>
	 *    {
	 *   	"parms" : 
	 *      {
	 *   	    "config" : "838c7c11-3a76-aa90-986b-081ab9715910",
	 *   	    "uuid" : "838c7c11-3a76-aa90-986b-081ab9715910"
	 *      },
	 *      "conflictsToResolve" : 
	 *      [
	 *          { 
	 *      		"actual": "6545d11e-07d8-bd90-7097-fcede342db18",
	 *      		"base": "02603243-d20d-c390-6525-eeb305c92a63",
	 *      		"kind": "conflict",
	 *      		"proposed": "62b6e7f3-43f4-b690-7097-a82621ce8c66;",
	 *      		"versionableItemId ": "fbad899e-3eb1-470c-b4d2-369522491697"
	 *      		"componentItemId" : "df4156d0-b7e7-4536-bfd3-62123db35c99"
	 *          }
	 *      ]
	 *   }
	 * </pre></code>
	 * </td></tr></table>
	 * 
	 * @param parms
	 * @param progress
	 * 
	 * @return ResolveAsMergedResultDTO
	 * @throws TeamRepositoryException 
	 */
	public static ResolveAsMergedResultDTO resolveAsMerged(ParmsResolveAsMerged parms, IProgressMonitor progress) throws TeamRepositoryException {
		// Same 10/90 progress split as autoResolve.
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		parms.validate(RESOLVE_AS_MERGED_REQUEST);
		ITeamRepository repository = CommonUtil.getTeamRepository(parms.workspace.repositoryUrl);
		ResolveAsMergedResultDTO result = FilesystemRestClientDTOconflictFactory.eINSTANCE.createResolveAsMergedResultDTO();

		// The report lists handed in belong to result and are filled by the handler's callbacks
		// while op runs.
		MarkAsMergedDilemmaHandler dilemmaHandler = 
				getMarkAsMergedDilemmaHandler(repository, parms.outOfSyncInstructions, result.getOutOfSyncShares(), 
						parms.pendingChangesDilemmaHandler, result.getConfigurationsWithUnCheckedInChanges(), result.getLineDelimiterFailures(),
						parms.missingRequiredChangesDilemmaHandler, result.getMissingRequiredChanges(),
						parms.unmergedChangesDilemmaHandler, result.getUnmergedChanges(),
						parms.backupDilemmaHandler, result.getBackedUpToShed());;
		MarkAsMergedOperation op = prepareMarkAsMergedOperation(parms, dilemmaHandler, monitor.newChild(10));

		try {
			op.run(monitor.newChild(90));
		} catch (FileSystemClientException e) {
			// Unlike autoResolve, no resolved count is recorded; the result is dropped and only
			// the error propagates.
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		} catch (OperationCanceledException e) {
			result.setCancelled(true);
		}
		return result;

	}

	/**
	 * Builds a mark-as-merged handler whose collection callbacks append translated DTOs to the
	 * given lists and return fixed instructions computed once from the request strings. A null
	 * list turns recording off for that callback without changing the instruction it returns.
	 */
	private static MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler(final ITeamRepository repository, final ParmsOutOfSyncInstructions outOfSyncDilemmaHandler, 
			final List<ShareDTO> outOfSyncShares, final ParmsPendingChangesDilemmaHandler changeDilemmaHandler, final List<ConfigurationDescriptorDTO> uncheckedInPendingChanges, 
			final List<LineDelimiterErrorDTO> lineDelimiterFailures, final String missingRequiredChangesDilemmaHandler,
			final List<ConflictedChangeDTO> missingRequiredChanges, final String unmergedChangesDilemmaHandler,
			final List<ConflictedChangeDTO> unmergedChanges, final ParmsBackupDilemmaHandler backupInstructions,
			final List<BackupInShedDTO> backedUpInShed) {
		MarkAsMergedDilemmaHandler dilemmaHandler = new MarkAsMergedDilemmaHandler() {
			// Field initialisers run once, when the anonymous handler is created. The backup
			// handler comes first because the out-of-sync and commit handlers are built on top of
			// it.
			final BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(
					backupInstructions, backedUpInShed);

			final OutOfSyncDilemmaHandler oosDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(
					outOfSyncDilemmaHandler, outOfSyncShares, backupDilemmaHandler);

			final CommitDilemmaHandler commitDilemmaHandler = CommitUtil.getCommitDilemmaHandler(changeDilemmaHandler, 
					oosDilemmaHandler, backupDilemmaHandler, lineDelimiterFailures);

			// Instructions are resolved eagerly, so each callback returns the same value for the
			// life of the handler.
			final int uncheckedinChangesInstruction = CommitUtil.getUncheckedInChangesInstruction(changeDilemmaHandler);
			final int missingRequiredChangesInstruction = ConflictResolutionUtil.getInstruction(missingRequiredChangesDilemmaHandler);
			final int unmergedChangesInstruction = ConflictResolutionUtil.getInstruction(unmergedChangesDilemmaHandler);

			@Override
			public int missingRequiredChanges(Collection<ILogicalChange> requiredChanges) {
				if (missingRequiredChanges != null) {
					for (ILogicalChange change : requiredChanges) {
						ConflictedChangeDTO conflictedChange = ConflictResolutionUtil.translateConflictedChange(change);
						missingRequiredChanges.add(conflictedChange);
					}
				}
				return missingRequiredChangesInstruction;
			}

			@Override
			public int uncheckedInChanges(Collection<ILocalChange> changes) {
				if (uncheckedInPendingChanges != null) {
					// Descriptors go through a HashSet, so changes that yield equal descriptors
					// are reported once rather than once per change.
					HashSet<ConfigurationDescriptor> configurations = new HashSet<ConfigurationDescriptor>();
					for (ILocalChange uncheckedInChange : changes) {
						// Each descriptor pairs this repository's id and URI with the change's
						// connection and component.
						ConfigurationDescriptor descriptor = 
								new ConfigurationDescriptor(repository.getId(), repository.getRepositoryURI(), uncheckedInChange.getConnection(), uncheckedInChange.getComponent());
						configurations.add(descriptor);
					}

					for (ConfigurationDescriptor descriptor : configurations) {
						uncheckedInPendingChanges.add(CoreUtil.translateConfigurationDescriptor(descriptor));
					}					
				}
				return uncheckedinChangesInstruction;
			}

			@Override
			public int unmergedChanges(Collection<ILogicalChange> changes) {
				// With a null list, as autoResolve passes, nothing is recorded and only the
				// precomputed instruction is returned.
				if (unmergedChanges != null) {
					for (ILogicalChange change : changes) {
						ConflictedChangeDTO conflictedChange = ConflictResolutionUtil.translateConflictedChange(change);
						unmergedChanges.add(conflictedChange);
					}
				}
				return unmergedChangesInstruction;
			}

			@Override
			public int lineDelimiterErrors(IFailedUpload failedFiles, IProgressMonitor monitor) throws FileSystemClientException {
				// Line-delimiter errors are delegated to the commit handler, which was built with
				// lineDelimiterFailures.
				return commitDilemmaHandler.lineDelimiterErrors(failedFiles, monitor);
			}

			@Override
			public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
				return oosDilemmaHandler;
			}

			@Override
			public BackupDilemmaHandler getBackupDilemmaHandler() {
				return backupDilemmaHandler;
			}
		};
		return dilemmaHandler;
	}

	/**
	 * Builds, but does not run, a MarkAsMergedOperation over the changes that match
	 * conflictsToResolve by ids, kind and conflict type.
	 */
	private static MarkAsMergedOperation prepareMarkAsMergedOperation (ParmsResolveAsMerged parms, 
			MarkAsMergedDilemmaHandler dilemmaHandler, IProgressMonitor progress) 
					throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(10));

		ILogicalConflictReport conflictReport = getLogicalConflictReport(wc, monitor.newChild(10));

		Collection<ILogicalChange> changes = getChanges(conflictReport, 
				parms.conflictsToResolve, RESOLVE_WITH_PROPOSED);

		// The constructor can throw FileSystemClientException, which is rewrapped as
		// TeamRepositoryException carrying the client's message.
		try {
			MarkAsMergedOperation op = new MarkAsMergedOperation(wc, conflictReport,
					changes, dilemmaHandler);
			return op;
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		}
	}	

	/**
	 * 
	 * 
	 * <p>
	 * Marks the file and folder changes listed in <code>conflictsToResolve</code> as resolved with the proposed.
	 * </p>
	 * 
	 * <p>
	 * Conflicts that supply <i>newName</i> are resolved into the folder given by <i>newParentFolderItemId</i>
	 * under that name.
	 * </p>
	 * 
	 * <p>
	 * Example:
	 * </p>
	 * 
	 * <table><tr><td>
	 * <code>
	 * <pre>
	 *   {
	 *   	"parms" : 
	 *      {
	 *   	    "config" : "838c7c11-3a76-aa90-986b-081ab9715910",
	 *   	    "uuid" : "838c7c11-3a76-aa90-986b-081ab9715910"
	 *      },
     *      "conflictsToResolve": [
     *  {
     *      "actual": "6545d11e-07d8-bd90-7097-fcede342db18",
     *      "base": "02603243-d20d-c390-6525-eeb305c92a63",
     *      "componentItemId": "df4156d0-b7e7-4536-bfd3-62123db35c99",
     *      "conflictType": "modify_modify",
     *      "kind": "conflict",
     *      "newName":"",
     *      "newParentFolderItemId":"",
     *      "proposed": "62b6e7f3-43f4-b690-7097-a82621ce8c66;",
     *      "versionableItemId": "7d3b9a69-b1cf-44dd-90c7-69f8eafd02d5"
     *  },
     *  {
     *      "actual": "d4560e51-2902-a190-6525-c13537d843f1",
     *      "base": "",
     *      "componentItemId": "df4156d0-b7e7-4536-bfd3-62123db35c99",
     *      "conflictType": "",
     *      "kind": "incidental",
     *      "newName":"",
     *      "newParentFolderItemId":"",
     *      "proposed": "2184aec0-b0a8-4190-6525-bbf436aa434c",
     *      "versionableItemId": "b7c25c2f-2d08-4190-9421-665ab46c0d53"
     *  },
     *  {
     *      "actual": "7b67cce2-4590-8f90-6525-6ea7134630e8",
     *      "componentItemId": "df4156d0-b7e7-4536-bfd3-62123db35c99",
     *      "conflictType": "delete_add",
     *      "kind": "conflict",
     *      "newName":"xyz",
     *      "newParentFolderItemId":"ttettt",
     *      "proposed": "f67b83b2-06ea-b891-7ec4-c13537f04e7m",
     *      "versionableItemId": "053ae4d2-52c8-45bb-bf4e-0164bb6a6be2"
     *  }
     *  ]
     *  }
	 * </pre></code>
	 * </td></tr></table>
	 * 
	 * 
	 * @param parms
	 * @param progress
	 * @return ResolveWithProposedResultDTO
	 * @throws TeamRepositoryException
	 */
	public static ResolveWithProposedResultDTO resolveWithProposed(ParmsResolveWithProposed parms, IProgressMonitor progress) 
			throws TeamRepositoryException {
		// Same 10/90 split; the handler fills result's lists while op runs.
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		parms.validate(RESOLVE_WITH_PROPOSED);
		ResolveWithProposedResultDTO result = FilesystemRestClientDTOconflictFactory.eINSTANCE.createResolveWithProposedResultDTO();

		ApplyAcceptedDilemmaHandler dilemmaHandler = getApplyAcceptedDilemmaHandler(parms.outOfSyncInstructions, 
				result.getOutOfSyncShares(),
				parms.missingRequiredChangesDilemmaHandler, result.getMissingRequiredChanges(),
				parms.backupDilemmaHandler, result.getBackedUpToShed());
		ApplyAcceptedOperation op = prepareApplyAcceptedOperation(parms, dilemmaHandler, monitor.newChild(10));

		try {
			op.run(monitor.newChild(90));
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		} catch (OperationCanceledException e) {
			result.setCancelled(true);
		}

		return result;
	}

	/**
	 * Apply-accepted counterpart of getMarkAsMergedDilemmaHandler, with only the
	 * missing-required-changes callback. A null missingRequiredChanges list makes that callback
	 * record nothing and just return the instruction.
	 */
	private static ApplyAcceptedDilemmaHandler getApplyAcceptedDilemmaHandler(final ParmsOutOfSyncInstructions outOfSyncDilemmaHandler, final List<ShareDTO> outOfSyncShares,
			final String missingRequiredChangesDilemmaHandler, final List<ConflictedChangeDTO> missingRequiredChanges,
			final ParmsBackupDilemmaHandler parmsBackupDilemmaHandler, final List<BackupInShedDTO> backedUpInShed) {

		ApplyAcceptedDilemmaHandler dilemmaHandler = new ApplyAcceptedDilemmaHandler() {
			BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(
					parmsBackupDilemmaHandler, backedUpInShed);
			OutOfSyncDilemmaHandler oosDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(
					outOfSyncDilemmaHandler, outOfSyncShares, backupDilemmaHandler);
			// Evaluated once when the handler is created, from the request's string instruction.
			int missingRequiredChangesInstruction = ConflictResolutionUtil.getInstruction(missingRequiredChangesDilemmaHandler);

			@Override
			public int missingRequiredChanges(Collection<ILogicalChange> requiredChanges) {
				if (missingRequiredChanges != null) {
					for (ILogicalChange change : requiredChanges) {
						ConflictedChangeDTO conflictedChange = ConflictResolutionUtil.translateConflictedChange(change);
						missingRequiredChanges.add(conflictedChange);
					}
				}
				return missingRequiredChangesInstruction;
			}

			@Override
			public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
				return oosDilemmaHandler;
			}

			@Override
			public BackupDilemmaHandler getBackupDilemmaHandler() {
				return backupDilemmaHandler;
			}
		};

		return dilemmaHandler;
	}

	/**
	 * Builds an ApplyAcceptedOperation for the requested changes and gives each conflict that
	 * supplies one its requested parent folder and name; it does not run the operation.
	 */
	private static ApplyAcceptedOperation prepareApplyAcceptedOperation(ParmsResolveWithProposed parms, 
			ApplyAcceptedDilemmaHandler dilemmaHandler, IProgressMonitor progress) 
					throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(10));

		ILogicalConflictReport conflictReport = getLogicalConflictReport(wc, monitor.newChild(10));

		// These three lists are filled in lockstep by getChanges: index i of parentFolders and
		// names belongs to index i of changes.
		List<ILogicalChange> changes = new ArrayList<ILogicalChange>();
		List<IFolderHandle> parentFolders = new ArrayList<IFolderHandle>();
		List<String> names = new ArrayList<String>();
		getChanges(wc.teamRepository(), conflictReport, parms.conflictsToResolve, 
				changes, parentFolders, names, RESOLVE_WITH_PROPOSED);

		try {
			ApplyAcceptedOperation op = new ApplyAcceptedOperation(wc, conflictReport, changes, dilemmaHandler);

			Iterator<IFolderHandle> iParentFolders = parentFolders.iterator();
			Iterator<String> iNames = names.iterator();

			for (ILogicalChange change : changes) {
				/* parentFolders and names hold one entry per change */
				IFolderHandle parentFolder = iParentFolders.next();
				String name = iNames.next();
				// Only conflicts (kind 1) can carry a parent; getChanges always adds null entries
				// for incidental and auto-merge changes.
				if (change instanceof ILogicalConflict) {
					/* Set the parent and name for the conflicts that supply them */
					if (parentFolder != null) {
						// The folder handle was built from newParentFolderItemId, and name is the
						// requested newName.
						op.setParentForResolution((ILogicalConflict)change, parentFolder, name);
					} 
				}
			}
			return op;
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		}
	}

	/**
	 * Retrieves the logical conflict report from the cache.
	 * Note: There is a small possibility that synched workspace and/or dependencies will
	 * become out of date.
	 */
	private static ILogicalConflictReport getLogicalConflictReport(IWorkspaceConnection workspace, IProgressMonitor monitor) throws TeamRepositoryException {
		// The report is read from the cached sync information for this workspace. Each prepare
		// method calls this once, so change selection and the operation share the same report.
		ILogicalConflictReport conflictReport = SyncCache.get().fetch(workspace, monitor).logicalConflictReport;
		return conflictReport;
	}

	/**
	 * Selects the changes of the conflict report that match the component and versionable item ids, the kind
	 * and, for conflicts, the conflict type of each entry in <code>conflictsToResolve</code>, and adds them to
	 * <code>logicalChanges</code>.
	 * <p>
	 * For every selected change the parent folder and name to use for its resolution are added to
	 * <code>parentFolders</code> and <code>names</code>, or <code>null</code> when none is given.
	 * </p>
	 */
	private static void getChanges(ITeamRepository repo, ILogicalConflictReport conflictReport, 
			ParmsConflictsToResolveWithProposed[] conflictsToResolve, List<ILogicalChange> logicalChanges, List<IFolderHandle> parentFolders, List<String> names,
			String requestName) {

		// Same two-level component to versionable map as the other getChanges overloads.
		HashMap<UUID, HashMap<UUID, Collection<ILogicalChange>>> organizedConflictReport = new HashMap<UUID, HashMap<UUID,Collection<ILogicalChange>>>();
		organizeConflicts(conflictReport.autoMergeChanges(), organizedConflictReport);
		organizeConflicts(conflictReport.incidentalChanges(), organizedConflictReport);
		organizeConflicts(conflictReport.conflicts(), organizedConflictReport);

		for (ParmsConflictsToResolveWithProposed conflictToResolve : conflictsToResolve) {
			// getKind throws IllegalArgumentException for an unknown kind string, which aborts the
			// whole selection. The conflict type is parsed, and so checked, only for kind
			// "conflict".
			int kind = getKind(conflictToResolve.kind);			
			int conflictType = -1;
			if (kind == 1) {
				conflictType = getConflictType(conflictToResolve.conflictType, requestName);
			}

			HashMap<UUID, Collection<ILogicalChange>> conflictedVersionables = organizedConflictReport.get(UUID.valueOf(conflictToResolve.componentItemId));
			if (conflictedVersionables != null) {
				Collection<ILogicalChange> conflicts = conflictedVersionables.get(UUID.valueOf(conflictToResolve.versionableItemId));
				if (conflicts != null) {
					for (ILogicalChange change : conflicts) {
						// A change must match the requested kind and, for conflicts, the requested
						// conflict type too, so asking for "incidental" on an item that has only a
						// conflict selects nothing.
						if (change.kind() == kind) {
							if (kind == 1) {
								if (((ILogicalConflict)change).conflictType() == conflictType) {
									logicalChanges.add(change);
									// A null or empty newName means no relocation. Otherwise
									// newParentFolderItemId is parsed with UUID.valueOf and turned
									// into a folder handle in repo.
									if (conflictToResolve.newName != null && conflictToResolve.newName.length() > 0)  {
										IFolderHandle parent = (IFolderHandle) IFolder.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(conflictToResolve.newParentFolderItemId), null);
										parentFolders.add(parent);
										names.add(conflictToResolve.newName);
									} else {
										// Null placeholders keep parentFolders and names aligned
										// with logicalChanges.
										parentFolders.add(null);
										names.add(null);
									}
								}
							} else {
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
	 * Same selection as the method above, without parent folders or names. The list is presized to
	 * the number of requests, though one request can contribute zero or several changes.
	 */
	private static Collection<ILogicalChange> getChanges(ILogicalConflictReport conflictReport, 
			ParmsConflictsToResolve[] conflictsToResolve, String requestName) {

		ArrayList<ILogicalChange> logicalChanges = new ArrayList<ILogicalChange>(conflictsToResolve.length);

		HashMap<UUID, HashMap<UUID, Collection<ILogicalChange>>> organizedConflictReport = new HashMap<UUID, HashMap<UUID,Collection<ILogicalChange>>>();
		organizeConflicts(conflictReport.autoMergeChanges(), organizedConflictReport);
		organizeConflicts(conflictReport.incidentalChanges(), organizedConflictReport);
		organizeConflicts(conflictReport.conflicts(), organizedConflictReport);

		for (ParmsConflictsToResolve conflictToResolve : conflictsToResolve) {
			int kind = getKind(conflictToResolve.kind);			
			int conflictType = -1;
			if (kind == 1) {
				conflictType = getConflictType(conflictToResolve.conflictType, requestName);
			}

			HashMap<UUID, Collection<ILogicalChange>> conflictedVersionables = organizedConflictReport.get(UUID.valueOf(conflictToResolve.componentItemId));
			if (conflictedVersionables != null) {
				Collection<ILogicalChange> conflicts = conflictedVersionables.get(UUID.valueOf(conflictToResolve.versionableItemId));
				if (conflicts != null) {
					for (ILogicalChange change : conflicts) {
						if (change.kind() == kind) {
							if (kind == 1) {
								if (((ILogicalConflict)change).conflictType() == conflictType) {
									logicalChanges.add(change);
								}
							} else {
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
	 * Maps the REST kind string to the integer from ILogicalChange.kind(): conflict is 1,
	 * autoresolve is 2 and incidental is 3. Any other string throws IllegalArgumentException, and
	 * kind must be non-null because equals is called on it.
	 */
	private static int getKind(String kind) {
		if (kind.equals("conflict")) { //$NON-NLS-1$
			return 1;
		} else if (kind.equals("incidental")) { //$NON-NLS-1$
			return 3;
		} else if (kind.equals("autoresolve")) { //$NON-NLS-1$
			return 2;
		} else {
			throw new IllegalArgumentException(NLS.bind("Invalid kind : {0} was supplied", kind)); //$NON-NLS-1$
		}
	}

	/**
	 * Maps conflict-type strings to the codes compared against ILogicalConflict.conflictType(),
	 * the reverse of getConflictType(ILogicalChange). The literal is the receiver of equals, so a
	 * null conflictType falls through to IllegalArgumentException.
	 */
	private static int getConflictType(String conflictType, String requestName) {
		if ("add_add".equals(conflictType)) { //$NON-NLS-1$
			return 1;
		} else if ("add_delete".equals(conflictType)) { //$NON-NLS-1$
			return 2;
		} else if ("delete_add".equals(conflictType)) { //$NON-NLS-1$
			return 3;
		} else if ("delete_move".equals(conflictType)) { //$NON-NLS-1$
			return 4;
		} else if ("delete_modify".equals(conflictType)) { //$NON-NLS-1$
			return 5;
		} else if ("move_move".equals(conflictType)) { //$NON-NLS-1$
			return 6;
		} else if ("move_add".equals(conflictType)) { //$NON-NLS-1$
			return 7;
		} else if ("move_delete".equals(conflictType)) { //$NON-NLS-1$
			return 8;
		} else if ("modify_modify".equals(conflictType)) { //$NON-NLS-1$
			return 9;
		} else if ("modify_delete".equals(conflictType)) { //$NON-NLS-1$
			return 10;
		} else {
			throw new IllegalArgumentException(NLS.bind("Invalid conflictType : {0} was supplied", conflictType)); //$NON-NLS-1$
		}
	}

	/**
	 * Reverse of getKind(String); returns null for a kind code outside 1 to 3.
	 */
	public static String getKind(ILogicalChange logicalChange) {
		if (logicalChange.kind() == 1) {
			return "conflict"; //$NON-NLS-1$
		} else if (logicalChange.kind() == 3) {
			return "incidental"; //$NON-NLS-1$
		} else if (logicalChange.kind() == 2) {
			return "autoresolve"; //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Returns the conflict-type string for a conflict, or null for a non-conflict change or an
	 * unrecognised code; for example, a conflict with code 9 yields "modify_modify".
	 */
	public static String getConflictType(ILogicalChange logicalChange) {
		if (logicalChange.kind() == 1) {
			int conflictType = ((ILogicalConflict)logicalChange).conflictType(); 
			if (conflictType == 1) {
				return "add_add"; //$NON-NLS-1$
			} else if (conflictType == 2) {
				return "add_delete"; //$NON-NLS-1$
			} else if (conflictType == 3) {
				return "delete_add"; //$NON-NLS-1$
			} else if (conflictType == 4) {
				return "delete_move"; //$NON-NLS-1$
			} else if (conflictType == 5) {
				return "delete_modify"; //$NON-NLS-1$
			} else if (conflictType == 6) {
				return "move_move"; //$NON-NLS-1$
			} else if (conflictType == 7) {
				return "move_add"; //$NON-NLS-1$
			} else if (conflictType == 8) {
				return "move_delete"; //$NON-NLS-1$
			} else if (conflictType == 9) {
				return "modify_modify"; //$NON-NLS-1$
			} else if (conflictType == 10) {
				return "modify_delete"; //$NON-NLS-1$
			} 
		}
		return null;
	}

	/**
	 * Groups changes by component item id and then by versionable item id. Changes are appended to
	 * existing lists, so several changes for one item stay together in arrival order.
	 */
	private static void organizeConflicts(Collection<ILogicalChange> changes,
			HashMap<UUID, HashMap<UUID, Collection<ILogicalChange>>> organizedConflictReport) {

		for (ILogicalChange change : changes) {
			// Component id is the outer key and versionable item id the inner key, matching the
			// componentItemId and versionableItemId lookups in the getChanges methods.
			HashMap<UUID, Collection<ILogicalChange>> conflictedVersionables = organizedConflictReport.get(change.component().getItemId());
			if (conflictedVersionables == null) {
				conflictedVersionables = new HashMap<UUID, Collection<ILogicalChange>>();
				organizedConflictReport.put(change.component().getItemId(), conflictedVersionables);
			}

			Collection<ILogicalChange> conflicts = conflictedVersionables.get(change.item().getItemId());
			if (conflicts == null) {
				conflicts = new ArrayList<ILogicalChange>(2);
				conflictedVersionables.put(change.item().getItemId(), conflicts);
			}

			conflicts.add(change);
		}
	}

	/**
	 * Builds the DTO reported for a change in the missing-required, unmerged and evaluation lists:
	 * ids, whether the item is a file, the kind string, the conflict-type string for conflicts,
	 * and a path. An unrecognised kind or conflict-type code leaves that field unset.
	 */
	private static ConflictedChangeDTO translateConflictedChange(ILogicalChange change) {
		ConflictedChangeDTO conflictedChange = FilesystemRestClientDTOconflictFactory.eINSTANCE.createConflictedChangeDTO();
		conflictedChange.setComponentItemId(change.component().getItemId().getUuidValue());
		conflictedChange.setVersionableItemId(change.item().getItemId().getUuidValue());
		conflictedChange.setFile(change.item() instanceof IFileItemHandle);
		// Same code-to-string table as getConflictType(ILogicalChange), tested in a different
		// order.
		if (change.kind() == 1) {
			conflictedChange.setKind("conflict"); //$NON-NLS-1$
			ILogicalConflict conflict = (ILogicalConflict)change;
			if (conflict.conflictType() == 1) {
				conflictedChange.setConflictType("add_add"); //$NON-NLS-1$
			} else if (conflict.conflictType() == 2) {
				conflictedChange.setConflictType("add_delete"); //$NON-NLS-1$
			} else if (conflict.conflictType() == 3) {
				conflictedChange.setConflictType("delete_add"); //$NON-NLS-1$
			} else if (conflict.conflictType() == 5) {
				conflictedChange.setConflictType("delete_modify"); //$NON-NLS-1$
			} else if (conflict.conflictType() == 4) {
				conflictedChange.setConflictType("delete_move"); //$NON-NLS-1$
			} else if (conflict.conflictType() == 10) {
				conflictedChange.setConflictType("modify_delete"); //$NON-NLS-1$
			} else if (conflict.conflictType() == 9) {
				conflictedChange.setConflictType("modify_modify"); //$NON-NLS-1$
			} else if (conflict.conflictType() == 7) {
				conflictedChange.setConflictType("move_add"); //$NON-NLS-1$
			} else if (conflict.conflictType() == 8) {
				conflictedChange.setConflictType("move_delete"); //$NON-NLS-1$
			} else if (conflict.conflictType() == 6) {
				conflictedChange.setConflictType("move_move"); //$NON-NLS-1$
			}		
		} else if (change.kind() == 3) {
			conflictedChange.setKind("incidental"); //$NON-NLS-1$
		} else if (change.kind() == 2) {
			conflictedChange.setKind("autoresolve"); //$NON-NLS-1$
		}

		/* change type 8 reports the new path of the item */
		if (change.isChangeType(8)) {
			conflictedChange.setPath(CoreUtil.translatePath(change.getNewPathHint()));
		} else {
			conflictedChange.setPath(CoreUtil.translatePath(change.getPathHint()));
		}
		return conflictedChange;
	}

	/**
	 * "continue" gives 0, "cancel" gives 1, and any other value, null included, gives 2. Callers
	 * store the result and hand it back from dilemma callbacks.
	 */
	private static int getInstruction(String dilemmaInstruction) {
		if ("continue".equals(dilemmaInstruction)) { //$NON-NLS-1$
			return 0;
		} else if ("cancel".equals(dilemmaInstruction)) { //$NON-NLS-1$
			return 1;
		}         
		return 2;
	}

	/**
	 * 
	 * <p>
	 * Evaluates the resolution of conflicts that are about to be performed against the filesystem and return a failure indicator
	 * if one of the conflict is not allowed to be resolve (needs a parent folder specification or needs a content).
	 * </p>
	 * <p>
	 * Example:
	 * </p>
	 * 
	 * <table><tr><td>
	 * <pre><code>
	 *  {
	 *   	"parms" : 
	 *      {
	 *   	    "config" : "838c7c11-3a76-aa90-986b-081ab9715910",
	 *   	    "uuid" : "838c7c11-3a76-aa90-986b-081ab9715910"
	 *      },
	 *      "conflictsToResolve" : 
	 *      [
	 *          { 
	 *      		"actual": "6545d11e-07d8-bd90-7097-fcede342db18",
	 *      		"base": "02603243-d20d-c390-6525-eeb305c92a63",
	 *      		"kind": "conflict",
	 *      		"conflictType": "modify_modify",
	 *      		"proposed": "62b6e7f3-43f4-b690-7097-a82621ce8c66;",
	 *      		"versionableItemId ": "fbad899e-3eb1-470c-b4d2-369522491697"
	 *      		"componentItemId" : "df4156d0-b7e7-4536-bfd3-62123db35c99"
	 *          }
	 *      ]
	 *  }
	 * </code></pre>
	 * </td></tr></table>
	 * 
	 * @param parms
	 * @param progress
	 * @return ResolveWithProposedEvaluationDTO.
	 */
	public static ResolveWithProposedEvaluationDTO evaluateResolveWithProposed(final ParmsResolveWithProposed parms, IProgressMonitor progress) 
			throws TeamRepositoryException {
		// Only the 10 preparation units of the monitor are used, since the operation is prepared
		// but never run.
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		parms.validate(RESOLVE_WITH_PROPOSED);
		ResolveWithProposedEvaluationDTO result = FilesystemRestClientDTOconflictFactory.eINSTANCE.createResolveWithProposedEvaluationDTO();

		// With null report lists the handler's missing-required-changes callback records nothing;
		// the evaluation reports only through the two lists filled below.
		ApplyAcceptedDilemmaHandler dilemmaHandler = getApplyAcceptedDilemmaHandler(parms.outOfSyncInstructions, 
				null,
				parms.missingRequiredChangesDilemmaHandler, null,
				parms.backupDilemmaHandler, null);
		ApplyAcceptedOperation op = prepareApplyAcceptedOperation(parms, dilemmaHandler, monitor.newChild(10));
		// The operation is queried after prepareApplyAcceptedOperation has applied every requested
		// parent, so these lists reflect the request as sent.
		for (ILogicalChange change : op.needContentToRemoved()) {
			result.getNeedContentToRemoved().add(translateConflictedChange(change));
		}
		for (ILogicalChange change : op.needParentForResolution()) {
			result.getNeedParentForResolution().add(translateConflictedChange(change));
		}

		return result;
	}

}
