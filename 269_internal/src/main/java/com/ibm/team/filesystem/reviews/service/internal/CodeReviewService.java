/*
 * Saves code reviews, places review issues on the files changed by change sets, and merges
 * concurrent edits to one review. saveReview assigns missing issue ids and, for a new review that
 * has change sets but no file groups, first adds one group per changed item taken from the
 * consolidated changes report. Most public methods share one pattern: they take a precomputed
 * consolidated report or build one from the change sets, then walk each component report's
 * per-item changes and keep only file items. updateReviewWithCollisionCheck compares a base state
 * against both the repository's newest copy and the caller's copy, reports fields changed on both
 * sides, and otherwise applies the caller's changes onto a working copy of the newest state before
 * saving it. A per-review lock map keeps updates to one review on one thread at a time, and a
 * lazily built diff tool supplies line mappings.
 */
package com.ibm.team.filesystem.reviews.service.internal;

import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.reviews.common.CodeReviewUtil;
import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.filesystem.reviews.common.ICodeReviewHandle;
import com.ibm.team.filesystem.reviews.common.ICodeReviewService;
import com.ibm.team.filesystem.reviews.common.IIssue;
import com.ibm.team.filesystem.reviews.common.IVersionableIssueGroup;
import com.ibm.team.filesystem.reviews.common.internal.Issue;
import com.ibm.team.filesystem.reviews.common.internal.IssueEvent;
import com.ibm.team.filesystem.reviews.common.internal.MapOfFileIdToStateList;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsFactory;
import com.ibm.team.filesystem.reviews.common.internal.StateList;
import com.ibm.team.filesystem.reviews.common.internal.VersionableIssueGroup;
import com.ibm.team.filesystem.reviews.common.internal.dto.AddedComment;
import com.ibm.team.filesystem.reviews.common.internal.dto.AddedIssue;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSaveResult;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSaveValidationFailure;
import com.ibm.team.filesystem.reviews.common.internal.dto.DtoFactory;
import com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision;
import com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedIssueChange;
import com.ibm.team.filesystem.reviews.common.internal.dto.UpdatedMetadataChange;
import com.ibm.team.filesystem.reviews.common.internal.query.BaseCodeReviewQueryModel;
import com.ibm.team.filesystem.reviews.service.diff.DiffTool;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IConsolidatedChangeInfo;
import com.ibm.team.scm.common.dto.IConsolidatedChangeSetsPathReport;
import com.ibm.team.scm.common.dto.IConsolidatedChangesComponentReport;
import com.ibm.team.scm.common.dto.IConsolidatedChangesReport;
import com.ibm.team.scm.common.dto.IConsolidatedItemChanges;
import com.ibm.team.scm.common.dto.IConsolidatedParentPathInfo;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.VersionableHandle;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;
import com.ibm.team.scm.service.IScmItemService;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every collaborator is looked up through getService at the point of use, so the only state held
 * per instance is the lock map and the cached diff tool.
 */
public class CodeReviewService extends AbstractService implements
		ICodeReviewService {

	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	/**
	 * 10 * 60 * 1000 milliseconds is 600000 ms, or ten minutes: the longest
	 * updateReviewWithCollisionCheck keeps waiting for another thread that holds the same review
	 * before it gives up with an exception.
	 */
	private static final int MAX_WAIT_TIME_FOR_UPDATE = 10 * 60 * 1000;

	/**
	 * Access synchronized to this object and used for validation of next write
	 */
	private final HashMap<UUID, Thread> codeReviewsBeingUpdated = new HashMap<UUID, Thread>();

	// lazy allocation of the diff tool
	private DiffTool diffTool;

	/**
	 * A null review throws IllegalArgumentException before any work is done. The review passed in
	 * is changed in place: its context id is overwritten and issues without ids get generated
	 * ones. The saved copy is returned inside the result.
	 */
	public CodeReviewSaveResult saveReview(ICodeReview review,
			IRepositoryProgressMonitorHandle monitor)
			throws TeamRepositoryException {
		if (review == null)
			throw new IllegalArgumentException("No review"); //$NON-NLS-1$

		List<CodeReviewSaveValidationFailure> failures = new ArrayList<CodeReviewSaveValidationFailure>();

		// The context is forced to application-managed before saving, whatever context the caller
		// set.
		review.setContextId(IContext.APPLICATION_MANAGED);
		// This runs before anything is stored, so a duplicate issue id aborts the save with a
		// TeamRepositoryException. It also writes generated ids into issues that lack one, so the
		// saved item carries those ids.
		validateIssues(review);

		CodeReviewSaveResult result = DtoFactory.eINSTANCE
				.createCodeReviewSaveResult();

		if (failures.isEmpty()) {

			IRepositoryItemService iris = (IRepositoryItemService) getService(IRepositoryItemService.class);
			ICodeReview saved = null;
			// An existing item is saved as an update. Only a new review whose file groups are
			// empty but which has change sets is first given one file group per changed item.
			if (iris.itemExists(review)) {
				// update an existing code review
				saved = (ICodeReview) iris.saveItem(review);
			} else {
				// creating a new one
				if (review.getVersionableIssues().isEmpty()
						&& !review.getChangeSets().isEmpty())
					addCsFilesFromChangeSets(review);
				saved = (ICodeReview) iris.saveItem(review);
			}

			// The new state is the item returned by saveItem, not the argument. Callers should
			// take later state ids from it.
			result.setNewState(saved);
			result.setSaveSucceeded(true);
		} else {
			result.setNewState(null);
			result.setSaveSucceeded(false);
			result.getValidationProblems().addAll(failures);
		}

		return result;
	}

	/**
	 * Ids must be unique across all file groups of the review, not only within one group. For
	 * example, issue X in group 0 and another issue X in group 2 makes the second add return false
	 * and throws. Only getVersionableIssues is walked here, so general issues are not checked by
	 * this method.
	 */
	private void validateIssues(ICodeReview review)
			throws TeamRepositoryException {
		Set<UUID> usedIds = new HashSet<UUID>();
		List<IVersionableIssueGroup> csFiles = review.getVersionableIssues();
		for (IVersionableIssueGroup csf : csFiles) {
			List<IIssue> issues = csf.getIssues();
			for (IIssue issue : issues) {
				boolean isUnique = true;
				if (issue.getIssueId() != null)
					isUnique = usedIds.add(issue.getIssueId());
				else {
					// The generated id is added to the same set, so a later issue that already
					// carries that id is rejected as a duplicate. The cast to Issue is needed
					// because the setter sits on the implementation type.
					UUID newId = UUID.generate();
					isUnique = usedIds.add(newId);
					((Issue) issue).setIssueId(newId);
				}
				if (!isUnique)
					throw new TeamRepositoryException("Non-unique issueId");
			}
		}
	}

	/**
	 * The tool is built on the first call from the item service and the versioned content service,
	 * then kept in the field and reused by relocateIssueMarkers and getLineChangeBlame.
	 */
	private DiffTool getDiffTool() {
		if (diffTool == null) {
			IScmItemService isis = (IScmItemService) getService(IScmItemService.class);
			IServerSideVersionedContentService issvcs = (IServerSideVersionedContentService) getService(IServerSideVersionedContentService.class);
			diffTool = new DiffTool(isis, issvcs);
		}

		return diffTool;
	}

	/**
	 * Each public method here that takes an optional report falls back to this call when none is
	 * given. The two extra SCM arguments are passed as null.
	 */
	public IConsolidatedChangesReport getConsolidatedChangesReports(
			IChangeSetHandle[] changeSets) throws TeamRepositoryException {
		IScmService scmService = (IScmService) getService(IScmService.class);
		return scmService.getConsolidatedChanges(changeSets, null, null);
	}

	/**
	 * Moves the line numbers of issues in workingCodeReview so they point at the same code in the
	 * files' new states. The review is changed in place and not saved. The precomputed reports are
	 * optional; any report passed as null is computed from its change-set array.
	 */
	public void relocateIssueMarkers(ICodeReview workingCodeReview,
			IChangeSetHandle[] oldChangeSets, IChangeSetHandle[] newChangeSets,
			IConsolidatedChangesReport optionalOldChangeSetsReport,
			IConsolidatedChangesReport optionalNewChangeSetsReport)
			throws TeamRepositoryException {
		Collection<IConsolidatedChangesComponentReport> oldReports = null;
		Collection<IConsolidatedChangesComponentReport> newReports = null;
		if (optionalOldChangeSetsReport == null) {
			oldReports = getConsolidatedChangesReports(oldChangeSets)
					.getReports();
		} else {
			oldReports = optionalOldChangeSetsReport.getReports();
		}

		if (optionalNewChangeSetsReport == null) {
			newReports = getConsolidatedChangesReports(newChangeSets)
					.getReports();
		} else {
			newReports = optionalNewChangeSetsReport.getReports();
		}

		// File groups are indexed by versionable item id. If two groups share an item id, the
		// later one replaces the earlier in this map.
		Map<UUID, IVersionableIssueGroup> fileIdToCsFileMap = new HashMap<UUID, IVersionableIssueGroup>();
		for (IVersionableIssueGroup csFile : workingCodeReview
				.getVersionableIssues()) {
			fileIdToCsFileMap.put(csFile.getVersionable().getItemId(), csFile);
		}

		// These maps are filled only for file items. Folder changes are skipped in both walks
		// below.
		Map<UUID, UUID> newFileIdToStateIdMap = new HashMap<UUID, UUID>();
		Map<UUID, UUID> oldFileIdToStateIdMap = new HashMap<UUID, UUID>();
		Map<UUID, IContributorHandle> newFileIdToCsAuthorMap = new HashMap<UUID, IContributorHandle>();

		// For each new version we find an arbitrary change set id for which
		// the version was present
		for (IConsolidatedChangesComponentReport newReport : newReports) {
			for (UUID changedItemId : newReport.getVersionableIds()) {
				IConsolidatedItemChanges itemChanges = newReport
						.getChangesReport(changedItemId);
				if (!(itemChanges.getVersionableHandle() instanceof IFileItemHandle)) {
					continue;
				}
				UUID fileId = itemChanges.getVersionableHandle().getItemId();
				newFileIdToStateIdMap.put(fileId,
						itemChanges.getUniqueEndingStateId());
				// Index 0 of the item's change list picks the change whose change set author is
				// later recorded on the relocation events for that file.
				IConsolidatedChangeInfo latestChange = (IConsolidatedChangeInfo) itemChanges.getChanges()
						.get(0);
				IContributorHandle csAuthor = newReport.getChangeSetInfo(
						latestChange.getChangeSetId()).getAuthor();
				newFileIdToCsAuthorMap.put(fileId, csAuthor);

			}
		}

		// Only the ending state of each file is needed from the old reports.
		for (IConsolidatedChangesComponentReport oldReport : oldReports) {
			for (UUID changedItemId : oldReport.getVersionableIds()) {
				IConsolidatedItemChanges itemChanges = oldReport
						.getChangesReport(changedItemId);
				if (!(itemChanges.getVersionableHandle() instanceof IFileItemHandle)) {
					continue;
				}
				oldFileIdToStateIdMap.put(itemChanges.getVersionableHandle()
						.getItemId(), itemChanges.getUniqueEndingStateId());
			}
		}

		// Only files present in the new reports are considered. A file that appears only in the
		// old reports keeps its issue lines unchanged.
		for (Map.Entry<UUID, UUID> newFileEntry : newFileIdToStateIdMap
				.entrySet()) {
			UUID itemId = newFileEntry.getKey();
			UUID newState = newFileEntry.getValue();
			UUID oldState = oldFileIdToStateIdMap.get(itemId);
			IVersionableIssueGroup csFile = fileIdToCsFileMap.get(itemId);

			// Relocation needs a file group with at least one issue and a known old state. Files
			// that are new in the new change sets have no old state and are left alone.
			if (csFile != null && !csFile.getIssues().isEmpty()
					&& oldState != newState && oldState != null) {
				if (newState == null) {
					IVersionableIssueGroup csFiles = fileIdToCsFileMap
							.get(itemId);
					for (IIssue issue : csFiles.getIssues()) {
						issue.setLineNumber(1);
					}
				} else {

					// The returned array is indexed by zero-based old line and holds the
					// zero-based new line. Its length is the number of old lines that map.
					int[] newLineMapping = getDiffTool().computeDiffLineMapping(
							itemId, oldState, newState);

					for (IIssue issue : csFile.getIssues()) {
						int issueLine = issue.getLineNumber() - 1;
						if (issueLine >= 0 && issueLine < newLineMapping.length) {
							issue.setLineNumber(newLineMapping[issueLine] + 1);
						} else {
							if (issueLine >= newLineMapping.length) {
								issue.setLineNumber(newLineMapping.length + 1);
							} else {
								issue.setLineNumber(1);
							}
						}
					}
				}
				// Every issue on a relocated file, including one whose line did not move, gets an
				// event stamped with the current time, the event type code set below, and the
				// author recorded for this file from the new report.
				for (IIssue issue : csFile.getIssues()) {
					IssueEvent fileUpdateEvent = ReviewsFactory.eINSTANCE
							.createIssueEvent();
					fileUpdateEvent.setDateModified(Calendar.getInstance()
							.getTime());
					fileUpdateEvent.setAuthor(newFileIdToCsAuthorMap
							.get(itemId));
					fileUpdateEvent
							.setEventType(5);
					issue.getIssueChanges().add(fileUpdateEvent);
				}
			}
		}
	}

	/**
	 * Passes the lines changed outside the given change sets back through beforeLines and
	 * afterLines, which the diff tool fills. Nothing is added unless the file's changes include
	 * merges.
	 */
	public void getLineChangeBlame(UUID fileId, IChangeSetHandle[] changeSets,
			IConsolidatedChangesReport optionalReport, List<Integer> beforeLines,
			List<Integer> afterLines) throws TeamRepositoryException {

		Collection<IConsolidatedChangesComponentReport> reports = null;
		if (optionalReport == null) {
			reports = getConsolidatedChangesReports(changeSets).getReports();
		} else {
			reports = optionalReport.getReports();
		}

		IFileItemHandle fileItem = null;
		UUID startState = null, endState = null;
		List<IConsolidatedChangeInfo> changeInfos = null;
		boolean hasMergeStates = false;

		// Only the first component report is used; the loop always breaks after one pass. If that
		// report lacks the file, or the item is not a file, an exception is thrown. With no
		// reports at all, the output lists are left untouched.
		for (IConsolidatedChangesComponentReport report : reports) {
			IConsolidatedItemChanges itemChanges = report
					.getChangesReport(fileId);
			if (itemChanges == null)
				throw new TeamRepositoryException(
						"Item Changes not found in change sets"); //$NON-NLS-1$

			if (!(itemChanges.getVersionableHandle() instanceof IFileItemHandle))
				throw new TeamRepositoryException("Item is not a file"); //$NON-NLS-1$

			// Merges are the trigger for the search. A file with a single plain line of changes
			// has no external edits to look for.
			hasMergeStates = itemChanges.getMergeCount() > 0;
			fileItem = (IFileItemHandle) itemChanges.getVersionableHandle();
			// The starting state comes from CodeReviewUtil and may be null. It is passed to the
			// diff tool as it is, while a null end state skips the search.
			startState = CodeReviewUtil.findStartingStateId(itemChanges, report);
			endState = itemChanges.getUniqueEndingStateId();
			changeInfos = itemChanges.getChanges();
			break;
		}

		if (fileItem != null && changeInfos != null && hasMergeStates && endState != null) {
			getDiffTool().findExternalChanges(fileItem, startState,
					endState, changeInfos, beforeLines, afterLines);
		}
	}


	/**
	 * Builds new, empty issue groups, one per changed file, each holding the file's item id and
	 * ending state. They are not attached to any review, and their order follows the report walk.
	 */
	public List<VersionableIssueGroup> createCsFilesFromChangeSets(
			IChangeSetHandle[] changeSets,
			IConsolidatedChangesReport optionalReport)
			throws TeamRepositoryException {
		List<VersionableIssueGroup> csFiles = new ArrayList<VersionableIssueGroup>();
		Collection<IConsolidatedChangesComponentReport> reports = null;
		if (optionalReport == null) {
			reports = getConsolidatedChangesReports(changeSets).getReports();
		} else {
			reports = optionalReport.getReports();
		}

		for (IConsolidatedChangesComponentReport report : reports) {
			for (UUID changedItemId : report.getVersionableIds()) {
				IConsolidatedItemChanges itemChanges = report
						.getChangesReport(changedItemId);
				if (!(itemChanges.getVersionableHandle() instanceof IFileItemHandle))
					continue;
				VersionableHandle versionableHandle = ScmFactory.eINSTANCE
						.createVersionableHandle();
				versionableHandle.setItemId(itemChanges.getVersionableHandle()
						.getItemId());
				versionableHandle.setStateId(itemChanges
						.getUniqueEndingStateId());
				VersionableIssueGroup csFile = ReviewsFactory.eINSTANCE
						.createVersionableIssueGroup();
				csFile.setVersionable(versionableHandle);
				csFiles.add(csFile);
			}
		}

		return csFiles;
	}

	/**
	 * Same walk as createCsFilesFromChangeSets, but returns bare versionable handles with item id
	 * and ending state instead of issue groups.
	 */
	public List<IVersionableHandle> getFileVersionableStateHandlesFromChangeSets(
			IChangeSetHandle[] changeSets, IConsolidatedChangesReport optionalReport)
			throws TeamRepositoryException {
		List<IVersionableHandle> versionables = new ArrayList<IVersionableHandle>();
		Collection<IConsolidatedChangesComponentReport> reports = null;
		if (optionalReport == null) {
			reports = getConsolidatedChangesReports(changeSets).getReports();
		} else {
			reports = optionalReport.getReports();
		}

		for (IConsolidatedChangesComponentReport report : reports) {
			for (UUID changedItemId : report.getVersionableIds()) {
				IConsolidatedItemChanges itemChanges = report
						.getChangesReport(changedItemId);
				if (!(itemChanges.getVersionableHandle() instanceof IFileItemHandle))
					continue;
				VersionableHandle versionableHandle = ScmFactory.eINSTANCE
						.createVersionableHandle();
				versionableHandle.setItemId(itemChanges.getVersionableHandle()
						.getItemId());
				versionableHandle.setStateId(itemChanges
						.getUniqueEndingStateId());
				versionables.add(versionableHandle);
			}
		}

		return versionables;
	}

	/**
	 * Unlike the two public builders above, this applies no file-type filter, so every changed
	 * versionable gets a group, folders included. The groups are appended straight to the review,
	 * and the report is always computed fresh from the review's change sets.
	 */
	private void addCsFilesFromChangeSets(ICodeReview review)
			throws TeamRepositoryException {
		IScmService scmService = (IScmService) getService(IScmService.class);
		// The change-set list is copied into an array because the SCM call takes an array.
		IChangeSetHandle[] cshArray = (IChangeSetHandle[]) review.getChangeSets().toArray(
				new IChangeSetHandle[review.getChangeSets().size()]);
		Collection<IConsolidatedChangesComponentReport> reports = scmService
				.getConsolidatedChanges(cshArray, null, null).getReports();
		for (IConsolidatedChangesComponentReport report : reports) {
			for (UUID changedItemId : report.getVersionableIds()) {
				IConsolidatedItemChanges itemChanges = report
						.getChangesReport(changedItemId);
				VersionableHandle versionableHandle = ScmFactory.eINSTANCE
						.createVersionableHandle();
				versionableHandle.setItemId(itemChanges.getVersionableHandle()
						.getItemId());
				versionableHandle.setStateId(itemChanges
						.getUniqueEndingStateId());
				VersionableIssueGroup csFile = ReviewsFactory.eINSTANCE
						.createVersionableIssueGroup();
				csFile.setVersionable(versionableHandle);
				review.getVersionableIssues().add(csFile);
			}
		}
	}

	/**
	 * Computes the path of every changed item in the given change sets,
	 * mapped by item id.
	 *
	 * @param stream
	 * @param changeSets
	 * @param optionalReport
	 * @return
	 * @throws TeamRepositoryException
	 */
	public Map<UUID, String> getParentPaths(IWorkspaceHandle stream,
			IChangeSetHandle[] changeSets, IConsolidatedChangesReport optionalReport)
			throws TeamRepositoryException {
		// For each component report, asks the SCM service for the paths of the parent folders
		// involved, then joins each changed item's parent path, a slash and its final name. For
		// example, parent "/src/a" and name "B.java" give "/src/a/B.java". Results from all
		// reports go into one map.
		IScmService scmService = (IScmService) getService(IScmService.class);

		Collection<IConsolidatedChangesComponentReport> reports = null;
		if (optionalReport == null) {
			reports = getConsolidatedChangesReports(changeSets).getReports();
		} else {
			reports = optionalReport.getReports();
		}

		Map<UUID, String> filePathMap = new HashMap<UUID, String>();
		for (IConsolidatedChangesComponentReport report : reports) {
			// only ask for parent paths for the folders we need
			Collection<UUID> parentIds = report.getParentFolderIds();
			// Only parent folders that were themselves changed in the report have handles here.
			// Unchanged parents are known by id alone.
			List<IVersionableHandle> changedParents = new ArrayList<IVersionableHandle>();
			for (UUID parentId : parentIds) {
				IConsolidatedItemChanges itemChanges = report
						.getChangesReport(parentId);
				if (itemChanges != null)
					changedParents.add(itemChanges.getVersionableHandle());
			}

			// Change set handles are rebuilt from this report's ids with a null state, so path
			// calculation uses only the change sets that touched this component.
			Collection<UUID> csIds = report.getChangeSetIds();
			IChangeSetHandle[] cses = new IChangeSetHandle[csIds.size()];
			int i = 0;
			for (UUID csId : csIds) {
				cses[i++] = (IChangeSetHandle) IChangeSet.ITEM_TYPE
						.createItemHandle(csId, null);
			}
			IConsolidatedChangeSetsPathReport pathReport = scmService
					.calculateParentPaths(stream, cses, parentIds
							.toArray(new UUID[parentIds.size()]), changedParents
							.toArray(new IVersionableHandle[changedParents
									.size()]), null);

			Map<UUID, String> parentPathMap = new HashMap<UUID, String>();
			for (UUID parentId : parentIds) {
				IConsolidatedParentPathInfo pathInfo = pathReport
						.getParentInfo(parentId);
				// A negative best index means no path was chosen, and "..." is used instead.
				// Otherwise the best index selects one entry; for example, possible paths [p0, p1]
				// with best index 1 gives p1.
				int bestPathIndex = pathInfo.getBestPathIndex();
				if (bestPathIndex >= 0) {
					String path = (String) pathInfo.getPossiblePaths()
							.get(bestPathIndex);
					parentPathMap.put(parentId, path);
				} else {
					parentPathMap.put(parentId, "..."); //$NON-NLS-1$
				}
			}

			for (UUID changedItemId : report.getVersionableIds()) {
				IConsolidatedItemChanges itemChanges = report
						.getChangesReport(changedItemId);
				UUID itemId = itemChanges.getVersionableHandle().getItemId();
				// The final parent is preferred. When there is none, the index held in
				// initialParentIndex picks from the parents list, and when both are negative the
				// whole path becomes "...".
				int finalParentIndex = itemChanges.getFinalParentIndex();
				int initialParentIndex = itemChanges.getInitialNameIndex();
				UUID parentId = null;

				if (finalParentIndex >= 0) {
					parentId = (UUID) itemChanges.getParents().get(finalParentIndex);
				} else {
					if (initialParentIndex >= 0) {
						parentId = (UUID) itemChanges.getParents().get(
								initialParentIndex);
					} else {
						filePathMap.put(itemId, "..."); //$NON-NLS-1$
						continue;
					}
				}

				// A final name index of -1 means the item has no final name, and "?" stands in for
				// it in the path.
				int finalIndex = report.getChangesReport(itemId)
						.getFinalNameIndex();
				String name;
				if (finalIndex == -1) {
					name = "?"; //$NON-NLS-1$
				} else {
					name = (String) report.getChangesReport(itemId).getNames().get(
							finalIndex);
				}
				filePathMap.put(itemId, new StringBuilder(String.valueOf(parentPathMap
						.get(parentId))).append("/").append(name).toString()); //$NON-NLS-1$
			}

		}

		return filePathMap;
	}

	/**
	 * Searches for any files that have gaps and/or insufficient merges. Merges
	 * are insufficient if they aren't based on a single starting state.
	 *
	 * @param changeSets
	 * @param optionalReport
	 * @return
	 * @throws TeamRepositoryException
	 */
	public List<String> checkChangeSetsForGaps(IChangeSetHandle[] changeSets,
			IConsolidatedChangesReport optionalReport) throws TeamRepositoryException {
		// Reports the name of every changed item whose history is not one straight line, except
		// merged items whose history is complete and starts from one state.
		List<String> filesWithGaps = new ArrayList<String>();
		Collection<IConsolidatedChangesComponentReport> reports = null;
		if (optionalReport == null) {
			reports = getConsolidatedChangesReports(changeSets).getReports();
		} else {
			reports = optionalReport.getReports();
		}
		for (IConsolidatedChangesComponentReport report : reports) {
			for (UUID changedItemId : report.getVersionableIds()) {
				IConsolidatedItemChanges changes = report
						.getChangesReport(changedItemId);
				// A single line of descent has no gaps and no merges to check.
				if (changes.isSingleLineOfDescent())
					continue;

				// validate that we have just one starting point for the merges
				if (changes.getMergeCount() > 0) {
					// The walk starts at change 0 and follows predecessor indices. It collects the
					// change set ids it reaches and the changes that have no predecessors.
					Set<UUID> seenChanges = new HashSet<UUID>();
					List<IConsolidatedChangeInfo> startingNodes = new ArrayList<IConsolidatedChangeInfo>();
					IConsolidatedChangeInfo start = (IConsolidatedChangeInfo) changes.getChanges()
							.get(0);
					traverseChangesAndCheckForGaps(start, changes.getChanges(),
							seenChanges, startingNodes);
					// we traversed so now we know if there are multiple staring
					// nodes/change
					boolean uniqueStartingState = startingNodes.size() == 1;
					// Several starting nodes still count as one start when they share a before
					// state. For example, before states S and S pass, S and T fail, and a created
					// start (null before state) fails against any start that has a before state.
					if (startingNodes.size() > 1) {
						uniqueStartingState = true;
						boolean created = startingNodes.get(0)
								.getBeforeState() == null;
						UUID startingState = created ? null : startingNodes
								.get(0).getBeforeState().getStateId();
						for (int i = 1; i < startingNodes.size(); i++) {
							if ((created
									&& startingNodes.get(i).getBeforeState() != null)
									|| (!created
											&& startingNodes.get(i)
													.getBeforeState() != null && !startingState
											.equals(startingNodes.get(i)
													.getBeforeState()
													.getStateId()))) {
								uniqueStartingState = false;
								break;
							}
						}
					}

					// The item passes only if its start is unique and the walk reached as many
					// change set ids as there are changes. An unreached change means a gap.
					if (uniqueStartingState
							&& seenChanges.size() == changes.getChanges()
									.size())
						continue;
				}

				// Items without merges that are not a single line of descent also land here. A
				// deleted item has no final name, so its initial name is reported.
				if (changes.getFinalNameIndex() < 0)
					// deleted this file
					filesWithGaps
							.add((String) changes.getNames().get(
									changes.getInitialNameIndex()));
				else
					// changed this file
					filesWithGaps.add((String) changes.getNames().get(
							changes.getFinalNameIndex()));
			}
		}

		return filesWithGaps;
	}

	/**
	 * Depth-first walk backwards through predecessor indices. A change set id is marked seen
	 * before its predecessors are visited, so a shared predecessor is visited once and a loop
	 * cannot recurse forever.
	 */
	private void traverseChangesAndCheckForGaps(IConsolidatedChangeInfo start,
			List<IConsolidatedChangeInfo> changes, Set<UUID> seenChanges,
			List<IConsolidatedChangeInfo> startingNodes) {
		if (start == null)
			return;
		seenChanges.add(start.getChangeSetId());
		List<Integer> predecessors = start.getPredecessorIndices();
		if (!predecessors.isEmpty()) {
			for (Integer index : predecessors) {
				IConsolidatedChangeInfo predecessor = changes.get(index);
				if (!seenChanges.contains(predecessor.getChangeSetId()))
					traverseChangesAndCheckForGaps(predecessor, changes,
							seenChanges, startingNodes);

			}
		} else {
			// A change with no predecessors is a root of the history, and its before state is what
			// checkChangeSetsForGaps compares.
			startingNodes.add(start);
		}
	}

	/**
	 * Finds links of the change-set link type whose target is the work item. Each link's source
	 * reference resolves to a change set handle. The same link type id is used both to query the
	 * links and to pick them out of the page.
	 */
	public List<IChangeSetHandle> getChangeSetsFromWorkItem(IItemHandle workItem)
			throws TeamRepositoryException {
		ILinkService linkService = (ILinkService) getService(ILinkService.class);
		ILinkServiceLibrary linkServiceLib = (ILinkServiceLibrary) linkService
				.getServiceLibrary(ILinkServiceLibrary.class);

		IItemReference workItemRef = IReferenceFactory.INSTANCE
				.createReferenceToItem(workItem);
		ILinkQueryPage resultPage = linkServiceLib.findLinksByTarget(
				"com.ibm.team.filesystem.workitems.change_set", workItemRef); //$NON-NLS-1$

		// The page size is only the list's starting capacity. The list grows with however many
		// links getLinksById returns.
		List<IChangeSetHandle> changeSetHandles = new ArrayList<IChangeSetHandle>(
				resultPage.getSize());
		List<AuditableLink> links = (List<AuditableLink>) resultPage.getLinks()
				.getLinksById("com.ibm.team.filesystem.workitems.change_set"); //$NON-NLS-1$
		for (AuditableLink link : links) {
			IItemReference changeSetRef = (IItemReference) link.getSourceRef();
			changeSetHandles.add((IChangeSetHandle) changeSetRef
					.getReferencedItem());
		}

		return changeSetHandles;
	}

	/**
	 * Returns handles for the workspaces that contain every one of the given change sets. For
	 * example, change set 1 in {A, B} and change set 2 in {B, C} give {B}. An empty input returns
	 * an empty list, and the order of the result follows a HashSet.
	 */
	public List<IWorkspaceHandle> findCommonWorkspacesForChangesets(
			List<IChangeSet> changeSets) throws TeamRepositoryException {

		List<IWorkspaceHandle> commonWorkspaces = new ArrayList<IWorkspaceHandle>();
		if (!changeSets.isEmpty()) {
			IScmQueryService scmQueryService = (IScmQueryService) getService(IScmQueryService.class);

			List<Set<UUID>> allCsWorkspaceIds = new ArrayList<Set<UUID>>();

			IWorkspaceSearchCriteria additionalCriteria = IWorkspaceSearchCriteria.FACTORY
					.newInstance();
			for (IChangeSetHandle changeSet : changeSets) {
				Set<UUID> workspaceIds = new HashSet<UUID>();
				ItemQueryResult result = (ItemQueryResult)scmQueryService.findWorkspacesForChangeset(changeSet,
						additionalCriteria, Integer.MAX_VALUE, null);
				for (IWorkspaceHandle wsHandle : (List<IWorkspaceHandle>)result.getItemHandles()) {
					workspaceIds.add(wsHandle.getItemId());
				}
				allCsWorkspaceIds.add(workspaceIds);
			}

			Set<UUID> commonWorkspaceIds = new HashSet<UUID>();
			if (!allCsWorkspaceIds.isEmpty()) {
				// Seeding with the first set and intersecting with each following set leaves only
				// ids found in all of them.
				commonWorkspaceIds.addAll(allCsWorkspaceIds.get(0));
				for (int i = 1; i < allCsWorkspaceIds.size(); i++) {
					commonWorkspaceIds.retainAll(allCsWorkspaceIds.get(i));
				}
			}

			for (UUID itemId : commonWorkspaceIds) {
				// Handles are built with a null state, so they refer to the current state of each
				// workspace.
				IWorkspaceHandle workspace = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
						.createItemHandle(itemId, null);
				commonWorkspaces.add(workspace);
			}
			return commonWorkspaces;
		} else {
			return commonWorkspaces;
		}
	}

	public ICodeReview fetchReview(ICodeReviewHandle reviewHandle,
			IRepositoryProgressMonitorHandle monitor)
			throws TeamRepositoryException {
		// Fetches the complete current state of the review the handle names.
		IRepositoryItemService iris = (IRepositoryItemService) getService(IRepositoryItemService.class);
		return (ICodeReview) iris.fetchItem(reviewHandle,
				IRepositoryItemService.COMPLETE);
	}

	/**
	 * Queries reviews whose workItem equals the given work item, then fetches them with permission
	 * checks, so reviews the caller cannot read are left out of the retrieved items. No readable
	 * match returns null, one returns it, and more than one throws an exception listing every id
	 * found.
	 */
	@Override
	public ICodeReview findReviewByWorkItem(IWorkItemHandle workItem, IRepositoryProgressMonitor mon) throws TeamRepositoryException {
		IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		BaseCodeReviewQueryModel.CodeReviewQueryModel rootQuery = BaseCodeReviewQueryModel.CodeReviewQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(rootQuery);
		IPredicate filter = rootQuery.workItem()._eq(query.newItemHandleArg());
		query.filter(filter);

		// The work item's id fills the single handle argument created for the filter.
		Object[] parameters = new Object[] {workItem.getItemId()};
		IItemQueryResult resultPage = queryService.queryItems(query, parameters);
		IFetchResult fetchedItems = itemService.fetchItemsPermissionAware(resultPage.toHandleArray(), IRepositoryItemService.COMPLETE);
		if (fetchedItems.getRetrievedItems().isEmpty()) {
			return null;
		} else if (fetchedItems.getRetrievedItems().size() == 1) {
			return (ICodeReview) fetchedItems.getRetrievedItems().get(0);
		} else {
			StringBuilder crIds = new StringBuilder();
			for (ICodeReview cr : (List<ICodeReview>) fetchedItems.getRetrievedItems())  {
				if (crIds.length() > 0)
					crIds.append(' ');
				crIds.append(cr.getItemId().getUuidValue());
			}
			throw new TeamRepositoryException("Internal error: found multiple code reviews for work item " + workItem.getItemId().getUuidValue() + " code reviews: " + crIds);
		}
	}

	/**
	 * Compares issue b (before) with issue a (after) field by field. Only changed fields are
	 * written to the change record, so their isSet flags later mark exactly what changed for
	 * collision checks and merging. Returns true if any field differs.
	 */
	private boolean computeIssueDiff(UpdatedIssueChange changes,
			IIssue bIssue, IIssue aIssue) {
		boolean isIssueChanged = false;
		if (!bIssue.getSummary().equals(aIssue.getSummary())) {
			isIssueChanged = true;
			changes.setSummaryAfter(aIssue.getSummary());
		}

		if (!CodeReviewUtil.categoryEqual(bIssue.getCategory(),
				aIssue.getCategory())) {
			isIssueChanged = true;
			changes.setCategoryAfter(aIssue.getCategory());
		}

		if (bIssue.getLineNumber() != aIssue.getLineNumber()) {
			isIssueChanged = true;
			changes.setLineAfter(aIssue.getLineNumber());
		}
		// |TODO LOW PRI| comments as well (requires grouping by comments Id,
		// need to be careful about a comment being deleted)
		Date bResolvedDate = bIssue.getResolvedDate();
		Date aResolvedDate = aIssue.getResolvedDate();
		IContributorHandle bResolver = bIssue.getResolvedUser();
		IContributorHandle aResolver = aIssue.getResolvedUser();

		// A resolved date counts as changed when both dates exist and differ. The null-to-value
		// and value-to-null cases are handled further down.
		if (bResolvedDate != null && aResolvedDate != null
				&& !bResolvedDate.equals(aResolvedDate)) {
			isIssueChanged = true;
			changes.setResolvedDateAfter(aResolvedDate);
		}
		if (bResolver != null && aResolver != null
				&& !bResolver.sameItemId(aResolver)) {
			isIssueChanged = true;
			changes.setResolvedUserAfter(aResolver);
		}
		// Moving from unresolved to resolved records the new resolver. Moving back records null;
		// the field is then still marked as set, so applying the change clears the resolver.
		if (bResolver == null && aResolver != null) {
			// newly resolved
			isIssueChanged = true;
			changes.setResolvedUserAfter(aResolver);
		} else if (bResolver != null && aResolver == null) {
			// newly open, we want to indicate that it wasn't resolved
			isIssueChanged = true;
			changes.setResolvedUserAfter(aResolver);
		}
		// The same rule applies to dates. For example, before D1 and after null sets the date
		// after to null, and updateIssueUsingChanges then clears the date.
		if (bResolvedDate == null && aResolvedDate != null) {
			// newly resolved
			isIssueChanged = true;
			changes.setResolvedDateAfter(aResolvedDate);
		} else if (bResolvedDate != null && aResolvedDate == null) {
			// newly open, we want to indicate that it wasn't resolved
			isIssueChanged = true;
			changes.setResolvedDateAfter(aResolvedDate);
		}
		if (bIssue.isResolved() != aIssue.isResolved()) {
			isIssueChanged = true;
			changes.setResolvedAfter(aIssue.isResolved());
		}
		if (bIssue.isMustFix() != aIssue.isMustFix()) {
			isIssueChanged = true;
			changes.setMustFixAfter(aIssue.isMustFix());
		}
		return isIssueChanged;
	}

	/**
	 * A positional diff: issues, comments and file groups are matched by list index, and anything
	 * past the before list's length counts as added. Results go into the output collections passed
	 * in, and the whole diff is skipped when both sides are the same item in the same state.
	 */
	private void computeCodeReviewDiff(ICodeReview beforeCr,
			ICodeReview afterCr, UpdatedMetadataChange metaChange,
			List<IVersionableIssueGroup> addedCsFiles,
			Map<UUID, UpdatedIssueChange> issueChanges,
			List<AddedIssue> addedIssues, List<AddedComment> addedComments,
			Map<UUID, UpdatedIssueChange> generalIssueChanges,
			List<IIssue> addedGeneralIssues,
			List<AddedComment> addedGeneralComments) {

		// On this early return every output stays empty and metaChange is left as created.
		if (beforeCr.sameItemId(afterCr) && beforeCr.sameStateId(afterCr))
			return;

		/*
		 * Start checking for general issue resolution and additions.
		 */
		List<IIssue> bIssues = beforeCr.getGeneralIssues();
		List<IIssue> aIssues = afterCr.getGeneralIssues();
		int bIssuesSize = bIssues.size();
		int aIssuesSize = aIssues.size();
		int i = 0;
		// Only the first min(before, after) general issues are compared pairwise. Positions whose
		// ids differ are skipped rather than searched for elsewhere.
		for (; i < Math.min(bIssuesSize, aIssuesSize); i++) {
			IIssue bIssue = bIssues.get(i);
			IIssue aIssue = aIssues.get(i);

			UUID aIssueId = aIssue.getIssueId();
			UUID bIssueId = bIssue.getIssueId();

			if (!aIssueId.equals(bIssueId)) {
				/*
				 * this can happen when a before issue has been deleted after
				 * the previous change
				 */
				continue;
			}

			UpdatedIssueChange issueUpdate = DtoFactory.eINSTANCE
					.createUpdatedIssueChange();
			// A file index of -1 marks the change as belonging to the general issue list. The
			// issue index is the shared position i.
			issueUpdate.setFileIndex(-1); // index is in the general issue
			// area
			issueUpdate.setIssueIndex(i); // first N issues are common,
			boolean isIssueChanged = computeIssueDiff(issueUpdate, bIssue,
					aIssue);
			if (isIssueChanged) {
				generalIssueChanges.put(aIssueId, issueUpdate);
			}

			// collect added comments
			// |TODO Med PRI| additionally we should check modified comments
			List<IssueEvent> bCommentsList = bIssue.getIssueChanges();
			List<IssueEvent> aCommentsList = aIssue.getIssueChanges();

			int bCommentsSize = bCommentsList.size();
			int aCommentsSize = aCommentsList.size();
			// Comments are compared by count only: every event past the before count is reported
			// as new. For example, 2 events before and 4 after report the events at indexes 2 and
			// 3.
			int j = Math.min(bCommentsSize, aCommentsSize);
			if (bCommentsSize < aCommentsSize) {
				// we have more comments after so we need to add them
				for (; j < aCommentsSize; j++) {
					AddedComment addedComment = DtoFactory.eINSTANCE
							.createAddedComment();
					addedComment.setFileIndex(-1); // index is in
					// the general issue area
					addedComment.setIssueIndex(i); // first N
					// issues are common,
					addedComment.setComment(aCommentsList.get(j));

					addedGeneralComments.add(addedComment);
				}
			}
		}

		// After the common prefix, i equals the before size, so the after issues from there on are
		// additions. For example, 3 before and 5 after add issues 3 and 4.
		if (bIssuesSize < aIssuesSize) {
			for (; i < aIssuesSize; i++) {
				addedGeneralIssues.add(aIssues.get(i));
			}
		}

		/*
		 * End of general issue resolution and additions.
		 */

		/*
		 * Start with file issue checking for resolution status, line number,
		 * summary
		 */
		metaChange.setUpdated(false);


		// we check just the common ones; any leftover files after them are
		// treated as new
		List<IVersionableIssueGroup> bCsfList = beforeCr.getVersionableIssues();
		// File groups are paired by index, not by file id, so both reviews must keep the same
		// group order for the pairing to refer to the same file.
		List<IVersionableIssueGroup> aCsfList = afterCr.getVersionableIssues();
		int csfIndex = 0;
		int bCsfSize = bCsfList.size();
		int aCsfSize = aCsfList.size();
		for (; csfIndex < Math.min(bCsfSize, aCsfSize); csfIndex++) {
			IVersionableIssueGroup bCsf = bCsfList.get(csfIndex);
			IVersionableIssueGroup aCsf = aCsfList.get(csfIndex);

			List<IIssue> bIssueList = bCsf.getIssues();
			List<IIssue> aIssueList = aCsf.getIssues();
			int j = 0;
			int bCsfIssuesSize = bIssueList.size();
			int aCsfIssuesSize = aIssueList.size();
			for (; j < Math.min(bCsfIssuesSize, aCsfIssuesSize); j++) {
				IIssue bIssue = bIssueList.get(j);
				IIssue aIssue = aIssueList.get(j);

				UUID aIssueId = aIssue.getIssueId();
				UUID bIssueId = bIssue.getIssueId();

				if (!aIssueId.equals(bIssueId)) {
					/*
					 * this can happen when a before issue has been deleted
					 * after the previous change
					 */
					continue;
				}

				UpdatedIssueChange issueUpdate = DtoFactory.eINSTANCE
						.createUpdatedIssueChange();
				// The file index is the group's position in the after review. mergeUpdatedIssues
				// and updateIssueViewNumbers later use it to find the issue in the merge copy.
				issueUpdate.setFileIndex(csfIndex);
				issueUpdate.setIssueIndex(j); // first N issues are common,
				boolean isIssueChanged = computeIssueDiff(issueUpdate, bIssue,
						aIssue);
				if (isIssueChanged) {
					issueChanges.put(aIssueId, issueUpdate);
				}

				// collect added comments
				// |TODO Med PRI| additionally we should check modified comments
				List<IssueEvent> bCommentsList = bIssue.getIssueChanges();
				List<IssueEvent> aCommentsList = aIssue.getIssueChanges();

				int bCommentsSize = bCommentsList.size();
				int aCommentsSize = aCommentsList.size();
				int k = Math.min(bCommentsSize, aCommentsSize);
				if (bCommentsSize < aCommentsSize) {
					// we have more comments after so we need to add them
					for (; k < aCommentsSize; k++) {
						AddedComment addedComment = DtoFactory.eINSTANCE
								.createAddedComment();
						addedComment.setFileIndex(csfIndex);
						addedComment.setIssueIndex(j); // first N
						// issues are common,
						addedComment.setComment(aCommentsList.get(k));

						addedComments.add(addedComment);
					}
				}
			}

			// Issues past the before count in a group are recorded with their group and issue
			// positions and the issue object itself.
			if (bCsfIssuesSize < aCsfIssuesSize) {
				for (; j < aCsfIssuesSize; j++) {
					AddedIssue addedIssue = DtoFactory.eINSTANCE
							.createAddedIssue();
					addedIssue.setIssueIndex(j);
					addedIssue.setFileIndex(csfIndex);
					addedIssue.setIssue((Issue) aIssueList.get(j));

					addedIssues.add(addedIssue);
				}
			}
		}

		// Groups past the before count are new, and they are appended whole, with their issues.
		if (bCsfSize < aCsfSize) {
			for (; csfIndex < aCsfSize; csfIndex++) {
				addedCsFiles.add(aCsfList.get(csfIndex));
			}
		}
	}

	private void checkMetadataCollision(UpdatedMetadataChange changeSince,
			UpdatedMetadataChange changeNew,
			List<ICodeReviewService.ICodeReviewUpdateCollision> collisions) {
		// |TODO IF NEEDED add when we have more than just the change sets
	}

	/**
	 * A collision needs the same issue id to be changed on both sides and the same field to be set
	 * in both change records, whatever the values. Equal summaries written on both sides still
	 * collide, while a summary change on one side and a line change on the other do not.
	 */
	private void checkIssueCollision(
			Map<UUID, UpdatedIssueChange> issueChangesSince,
			Map<UUID, UpdatedIssueChange> issueChangesNew,
			List<ICodeReviewService.ICodeReviewUpdateCollision> collisions) {
		// Copying the since key set before retainAll leaves the input map untouched and keeps only
		// ids changed on both sides.
		Set<UUID> possibleCollisions = new HashSet<UUID>(issueChangesSince
				.keySet());
		possibleCollisions.retainAll(issueChangesNew.keySet());
		for (UUID id : possibleCollisions) {
			UpdatedIssueChange changeSince = issueChangesSince.get(id);
			UpdatedIssueChange changeNew = issueChangesNew.get(id);

			boolean isCollide = false;
			// One collision object per issue collects every field set on both sides, with the
			// current (since) value and the new value.
			IssueCollision collision = DtoFactory.eINSTANCE
					.createIssueCollision();
			if (changeSince.isSetSummaryAfter()
					&& changeNew.isSetSummaryAfter()) {
				isCollide = true;
				collision.setSummaryCur(changeSince.getSummaryAfter());
				collision.setSummaryNew(changeNew.getSummaryAfter());
			}
			if (changeSince.isSetLineAfter() && changeNew.isSetLineAfter()) {
				isCollide = true;
				collision.setLineCur(changeSince.getLineAfter());
				collision.setLineNew(changeNew.getLineAfter());
			}
			if (changeSince.isSetCategoryAfter()
					&& changeNew.isSetCategoryAfter()) {
				isCollide = true;
				collision.setCategoryCur(changeSince.getCategoryAfter());
				collision.setCategoryNew(changeNew.getCategoryAfter());
			}
			if (changeSince.isSetMustFixAfter()
					&& changeNew.isSetMustFixAfter()) {
				isCollide = true;
				collision.setMustFixCur(changeSince.isMustFixAfter());
				collision.setMustFixNew(changeNew.isMustFixAfter());
			}

			if (changeSince.isSetResolvedAfter()
					&& changeNew.isSetResolvedAfter()) {
				isCollide = true;
				collision.setResolvedCur(changeSince.isResolvedAfter());
				collision.setResolvedNew(changeNew.isResolvedAfter());
			}

			if (changeSince.isSetResolvedDateAfter()
					&& changeNew.isSetResolvedDateAfter()) {
				isCollide = true;
				collision.setResolvedDateCur(changeSince.getResolvedDateAfter());
				collision.setResolvedDateNew(changeNew.getResolvedDateAfter());
			}

			if (changeSince.isSetResolvedUserAfter()
					&& changeNew.isSetResolvedUserAfter()) {
				isCollide = true;
				collision
						.setResolvedUserCur(changeSince.getResolvedUserAfter());
				collision.setResolvedUserNew(changeNew.getResolvedUserAfter());
			}

			if (isCollide)
				((List) collisions).add(collision);
		}
	}

	/**
	 * Only fields whose isSet flag is true are written. A set flag with a null value, as for a
	 * reopened issue, clears the resolved date or resolver.
	 */
	private void updateIssueUsingChanges(Issue issue, UpdatedIssueChange change) {
		if (change.isSetSummaryAfter())
			issue.setSummary(change.getSummaryAfter());
		if (change.isSetCategoryAfter()) {
			issue.setCategory(change.getCategoryAfter());
		}
		if (change.isSetLineAfter())
			issue.setLineNumber(change.getLineAfter());
		if (change.isSetMustFixAfter()) {
			issue.setMustFix(change.isMustFixAfter());
		}
		if (change.isSetResolvedAfter()) {
			issue.setResolved(change.isResolvedAfter());
		}
		if (change.isSetResolvedDateAfter()) {
			issue.setResolvedDate(change.getResolvedDateAfter());
		}
		if (change.isSetResolvedUserAfter()) {
			issue.setResolvedUser(change.getResolvedUserAfter());
		}
	}

	private void mergeUpdatedMetadata(ICodeReview mergeCopy,
			UpdatedMetadataChange changeSince, UpdatedMetadataChange changeNew) {
		// |TODO| update metadata with changes
	}

	/**
	 * Each change is applied to the issue found at its recorded indices in mergeCopy. The indices
	 * come from diffing the base against the caller's copy, so they assume mergeCopy holds those
	 * issues at the same positions. general chooses between the general list and the file groups.
	 */
	private void mergeUpdatedIssues(ICodeReview mergeCopy,
			Map<UUID, UpdatedIssueChange> issueChangesNew, boolean general) {
		List<IVersionableIssueGroup> csFiles = mergeCopy
				.getVersionableIssues();
		List<IIssue> generalIssues = mergeCopy.getGeneralIssues();

		for (UpdatedIssueChange changeNew : issueChangesNew.values()) {
			int fileIndex = changeNew.getFileIndex();
			int issueIndex = changeNew.getIssueIndex();

			Issue issue = (Issue) (general ? generalIssues.get(issueIndex)
					: csFiles.get(fileIndex).getIssues().get(issueIndex));
			updateIssueUsingChanges(issue, changeNew);
		}
	}

	/**
	 * Merges the caller's record of which file states each reviewer has viewed into mergeCopy as a
	 * union. An unknown contributor or file is copied over whole. For a known file, missing states
	 * are appended after the existing ones; for example, [s1] merged with [s1, s2] gives [s1, s2].
	 */
	private void mergeReviewerViewedFiles(ICodeReview mergeCopy,
			ICodeReview updateCopy) {
		Map<UUID, MapOfFileIdToStateList> mergeRecords = mergeCopy
				.getReviewerViewedFileStates();
		Map<UUID, MapOfFileIdToStateList> newRecords = updateCopy
				.getReviewerViewedFileStates();
		for (Map.Entry<UUID, MapOfFileIdToStateList> newContrib : newRecords
				.entrySet()) {
			MapOfFileIdToStateList mergeFileIdToStateList = mergeRecords
					.get(newContrib.getKey());
			Map<UUID, StateList> mergeFiles = mergeFileIdToStateList == null ? null
					: mergeFileIdToStateList.getFileIdToStateList();
			if (mergeFiles == null) {
				mergeRecords.put(newContrib.getKey(), newContrib.getValue());
				continue;
			}
			for (Map.Entry<UUID, StateList> newFileToStates : newContrib
					.getValue().getFileIdToStateList().entrySet()) {
				StateList mergeStates = mergeFiles.get(newFileToStates.getKey());
				if (mergeStates == null) {
					mergeFiles.put(newFileToStates.getKey(), newFileToStates
							.getValue());
					continue;
				}
				// we have states that may not be in there yet
				for (UUID newState : newFileToStates.getValue().getStates()) {
					if (!mergeStates.getStates().contains(newState))
						mergeStates.getStates().add(newState);
				}
			}
		}
	}

	/**
	 * Each issue added since the base in a file group shifts every new issue in the same group up
	 * by one index. For example, two since-additions in group 0 move a new issue at index 3 to
	 * index 5.
	 */
	private void adjustIssueIndex(List<AddedIssue> issuesAddedSince,
			List<AddedIssue> issuesAddedNew) {
		for (AddedIssue sinceIssue : issuesAddedSince) {
			for (AddedIssue newIssue : issuesAddedNew) {
				if (sinceIssue.getFileIndex() == newIssue.getFileIndex()) {
					newIssue.setIssueIndex(newIssue.getIssueIndex() + 1);
				}
			}
		}
	}

	/**
	 * New file groups are appended after the groups already in the review.
	 */
	private void populateAddedCsFiles(ICodeReview review,
			List<IVersionableIssueGroup> addedCsFiles) {
		List<IVersionableIssueGroup> csFiles = review.getVersionableIssues();
		for (IVersionableIssueGroup c : addedCsFiles) {
			csFiles.add(c);
		}
	}

	/**
	 * Each added issue is appended to the end of the group at its file index. The recorded issue
	 * index does not set its position.
	 */
	private void populateAddedIssues(ICodeReview review,
			List<AddedIssue> issuesAdded) {
		List<IVersionableIssueGroup> csFiles = review.getVersionableIssues();
		for (AddedIssue i : issuesAdded) {
			csFiles.get(i.getFileIndex()).getIssues().add(i.getIssue());
		}
	}

	/**
	 * Each comment event is appended to the issue at its file and issue indexes, which must
	 * already exist in the review.
	 */
	private void populateAddedComments(ICodeReview review,
			List<AddedComment> commentsAdded) {
		List<IVersionableIssueGroup> csFiles = review.getVersionableIssues();
		for (AddedComment c : commentsAdded) {
			List<IIssue> issues = csFiles.get(c.getFileIndex()).getIssues();
			issues.get(c.getIssueIndex()).getIssueChanges().add(c.getComment());
		}
	}

	private void populateAddedGeneralIssues(ICodeReview review,
			List<IIssue> generalIssuesAdded) {
		review.getGeneralIssues().addAll(generalIssuesAdded);
	}

	/**
	 * Comments on general issues use only the issue index, since their file index is -1.
	 */
	private void populateAddedGeneralIssueComments(ICodeReview review,
			List<AddedComment> commentsAdded) {
		List<IIssue> issues = review.getGeneralIssues();
		for (AddedComment c : commentsAdded) {
			issues.get(c.getIssueIndex()).getIssueChanges().add(
					c.getComment());
		}
	}

	/**
	 * Returns one more than the highest issue number among the review's issues, skipping any issue
	 * whose id is in the newly added set so those issues' own numbers are ignored. For example,
	 * existing numbers 1, 4 and 2 give 5, and a review with no issues gives 1.
	 */
	private int computeNextIssueNumber(ICodeReview review,
			List<AddedIssue> issuesAddedNew, List<IIssue> generalIssuesAddedNew) {
		HashSet<UUID> newIssues = new HashSet<UUID>(issuesAddedNew.size()
				+ generalIssuesAddedNew.size());
		for (AddedIssue issue : issuesAddedNew) {
			newIssues.add(issue.getIssue().getIssueId());
		}
		for (IIssue issue : generalIssuesAddedNew) {
			newIssues.add(issue.getIssueId());
		}

		int highest = 0;
		for (IIssue issue : review.getGeneralIssues()) {
			if (newIssues.contains(issue.getIssueId()))
				continue;
			highest = Math.max(highest, issue.getIssueNumber());
		}

		for (IVersionableIssueGroup grp : review.getVersionableIssues()) {
			for (IIssue issue : grp.getIssues()) {
				if (newIssues.contains(issue.getIssueId()))
					continue;
				highest = Math.max(highest, issue.getIssueNumber());
			}
		}

		return highest + 1;
	}

	/**
	 * Numbers the new general issues first and then the new file issues, counting up from the next
	 * free number. For example, a next number of 5 with two general issues and one file issue
	 * gives 5, 6 and 7. The same issue objects are added to the review later, so they keep these
	 * numbers.
	 */
	private void setIssueNumbers(ICodeReview review,
			List<AddedIssue> issuesAddedNew, List<IIssue> generalIssuesAddedNew) {
		int nextIssueNumber = computeNextIssueNumber(review, issuesAddedNew,
				generalIssuesAddedNew);
		for (IIssue generalIssue : generalIssuesAddedNew) {
			((Issue) generalIssue).setIssueNumber(nextIssueNumber);
			nextIssueNumber++;
		}
		for (AddedIssue added : issuesAddedNew) {
			Issue fileIssue = (Issue) added.getIssue();
			fileIssue.setIssueNumber(nextIssueNumber);
			nextIssueNumber++;
		}
	}

	/**
	 * Raises the state counter of each issue changed or commented on by the caller, wrapping from
	 * Long.MAX_VALUE back to 0. An issue with one change and two new comments is raised three
	 * times.
	 */
	private void updateIssueViewNumbers(ICodeReview review,
			Collection<UpdatedIssueChange> issuesChangedNew,
			Collection<AddedComment> addedCommentsNew, boolean general) {
		List<IVersionableIssueGroup> csFiles = review.getVersionableIssues();
		List<IIssue> generalIssues = review.getGeneralIssues();
		for (UpdatedIssueChange change : issuesChangedNew) {
			Issue updatedIssue = (Issue) (general ? generalIssues.get(change
					.getIssueIndex()) : csFiles.get(change.getFileIndex())
					.getIssues().get(change.getIssueIndex()));
			long viewNum = updatedIssue.getState();
			viewNum = viewNum == Long.MAX_VALUE ? 0 : viewNum + 1;
			updatedIssue.setState(viewNum);
		}
		for (AddedComment added : addedCommentsNew) {
			Issue updatedIssue = (Issue) (general ? generalIssues.get(added
					.getIssueIndex()) : csFiles.get(added.getFileIndex())
					.getIssues().get(added.getIssueIndex()));
			long viewNum = updatedIssue.getState();
			viewNum = viewNum == Long.MAX_VALUE ? 0 : viewNum + 1;
			updatedIssue.setState(viewNum);
		}
	}

	/**
	 * A three-way merge: the review at oldStateId is the base, the repository's newest state is
	 * one side, and updateCopy is the other. Field changes made on both sides are returned as
	 * collisions with nothing saved. Otherwise the caller's changes are applied onto a working
	 * copy of the newest state and saved. Notifications are sent only after a successful save.
	 */
	public CodeReviewSaveResult updateReviewWithCollisionCheck(
			ICodeReview updateCopy, UUID oldStateId,
			IRepositoryProgressMonitor mon) throws TeamRepositoryException {
		IRepositoryItemService iris = (IRepositoryItemService) getService(IRepositoryItemService.class);

		CodeReviewSaveResult result;
		// Runs before the lock is taken. Duplicate ids throw without touching the lock map, and
		// missing ids are filled in so the diffs can key changes by issue id.
		validateIssues(updateCopy);

		// with multiple threads on a single connection we need to be sure that
		// if we wait
		// on a server to handle the update it doesn't get called again by
		// someone else
		// on a different thread and then we have both updates loading the
		// working copy
		// together
		// therefore a local lock to a review is needed while we are updating
		// and if we are successful with getting a lock then we optimistically run the update and
		// fail if anyone else interfered in the mean time
		UUID uuid = updateCopy.getItemId();
		// The deadline is fixed once, before waiting starts, so repeated wake-ups cannot extend
		// the total wait past ten minutes.
		long timeToStopWaiting = System.currentTimeMillis()
				+ MAX_WAIT_TIME_FOR_UPDATE;
		try {
			// wait releases the map's monitor so the holder can finish and remove its entry. The
			// loop checks the map again after every wake-up. An interrupt is caught and the wait
			// goes on, and passing the deadline while the review is still held throws.
			synchronized (codeReviewsBeingUpdated) {
				while (codeReviewsBeingUpdated.containsKey(uuid)) {
					// if our friend does not complete in time give up
					if (System.currentTimeMillis() >= timeToStopWaiting) {
						// just in case it only completed
						if (codeReviewsBeingUpdated.containsKey(uuid))
							throw new TeamRepositoryException(
									"Couldn't acquire code review " + uuid); //$NON-NLS-1$
					}
					// |TODO| is handling of InterruptedException okay?
					try {
						// Each round waits at most 20000 ms, so the deadline is checked at least
						// every 20 seconds even if no notifyAll arrives.
						codeReviewsBeingUpdated.wait(20000);
					} catch (InterruptedException e) {
						// don't think we care yet...
					}
				}
				// add ourselves right away
				codeReviewsBeingUpdated.put(uuid, Thread.currentThread());
			}

			// A handle with a null state means the newest state. The second handle pins the
			// caller's base state.
			ICodeReviewHandle newestCR = (ICodeReviewHandle) ICodeReview.ITEM_TYPE
					.createItemHandle(uuid, null);
			ICodeReviewHandle oldCr = (ICodeReviewHandle) ICodeReview.ITEM_TYPE
					.createItemHandle(uuid, oldStateId);

			ICodeReview repoCopy = (ICodeReview) iris.fetchItem(newestCR,
					IRepositoryItemService.COMPLETE);
			// All merging happens on this working copy of the newest state, so the save builds on
			// whatever other writers have already stored.
			ICodeReview mergeCopy = (ICodeReview) repoCopy.getWorkingCopy();
			ICodeReview oldCopy = null;
			// When the caller's base is already the newest state, the same object serves as the
			// base. The since diff then returns at once because both sides have the same item and
			// state.
			if (repoCopy.sameStateId(oldCr)) {
				oldCopy = repoCopy;
			} else {
				oldCopy = (ICodeReview) iris.fetchState(oldCr,
						IRepositoryItemService.COMPLETE);
			}
			// "Since" collections hold the changes from the base to the repository's newest state.
			// "New" collections hold the changes from the base to the caller's copy.
			UpdatedMetadataChange metaChangeSince = DtoFactory.eINSTANCE
					.createUpdatedMetadataChange();
			UpdatedMetadataChange metaChangeNew = DtoFactory.eINSTANCE
					.createUpdatedMetadataChange();
			List<AddedIssue> issuesAddedSince = new ArrayList<AddedIssue>();
			List<AddedIssue> issuesAddedNew = new ArrayList<AddedIssue>();

			Map<UUID, UpdatedIssueChange> issuesChangedSince = new HashMap<UUID, UpdatedIssueChange>();
			Map<UUID, UpdatedIssueChange> issuesChangedNew = new HashMap<UUID, UpdatedIssueChange>();
			List<AddedComment> commentsAddedSince = new ArrayList<AddedComment>();
			List<AddedComment> commentsAddedNew = new ArrayList<AddedComment>();
			List<IIssue> generalIssuesAddedSince = new ArrayList<IIssue>();
			List<IIssue> generalIssuesAddedNew = new ArrayList<IIssue>();
			Map<UUID, UpdatedIssueChange> generalIssuesChangedSince = new HashMap<UUID, UpdatedIssueChange>();
			Map<UUID, UpdatedIssueChange> generalIssuesChangedNew = new HashMap<UUID, UpdatedIssueChange>();
			List<AddedComment> generalCommentsAddedSince = new ArrayList<AddedComment>();
			List<AddedComment> generalCommentsAddedNew = new ArrayList<AddedComment>();
			List<IVersionableIssueGroup> csfilesAddedSince = new ArrayList<IVersionableIssueGroup>();
			List<IVersionableIssueGroup> csfilesAddedNew = new ArrayList<IVersionableIssueGroup>();

			computeCodeReviewDiff(oldCopy, repoCopy, metaChangeSince,
					csfilesAddedSince, issuesChangedSince, issuesAddedSince,
					commentsAddedSince, generalIssuesChangedSince,
					generalIssuesAddedSince, generalCommentsAddedSince);
			computeCodeReviewDiff(oldCopy, updateCopy, metaChangeNew,
					csfilesAddedNew, issuesChangedNew, issuesAddedNew,
					commentsAddedNew, generalIssuesChangedNew,
					generalIssuesAddedNew, generalCommentsAddedNew);

			// Collisions are checked for file issues and general issues separately, so ids are
			// compared only within the same area.
			List<ICodeReviewService.ICodeReviewUpdateCollision> collisions = new ArrayList<ICodeReviewService.ICodeReviewUpdateCollision>();
			checkMetadataCollision(metaChangeSince, metaChangeNew, collisions);
			checkIssueCollision(issuesChangedSince, issuesChangedNew,
					collisions);
			checkIssueCollision(generalIssuesChangedSince,
					generalIssuesChangedNew, collisions);

			// Apply order matters. Issue indexes are shifted and issue numbers assigned before the
			// new issues are added, and field updates run before additions so their indexes still
			// point at positions from before the additions.
			if (collisions.isEmpty()) {

				// |TODO HIGH PRI| issueIndex will need to account for adding
				// more than one issue to the list
				adjustIssueIndex(issuesAddedSince, issuesAddedNew);
				// Numbers are assigned only when the caller added issues. Existing issues keep
				// their numbers.
				if (!issuesAddedNew.isEmpty() || !generalIssuesAddedNew.isEmpty())
					setIssueNumbers(mergeCopy, issuesAddedNew,
						generalIssuesAddedNew);

				// The caller's change-set list replaces the repository's list; it is not merged
				// with it.
				mergeCopy.getChangeSets().clear();
				mergeCopy.getChangeSets().addAll(updateCopy.getChangeSets());

				mergeCopy.setTargetWorkspace(updateCopy.getTargetWorkspace());
				mergeReviewerViewedFiles(mergeCopy, updateCopy);
				mergeUpdatedMetadata(mergeCopy, metaChangeSince, metaChangeNew);
				mergeUpdatedIssues(mergeCopy, issuesChangedNew, false);
				mergeUpdatedIssues(mergeCopy, generalIssuesChangedNew, true);
				populateAddedCsFiles(mergeCopy, csfilesAddedNew);
				populateAddedIssues(mergeCopy, issuesAddedNew);
				populateAddedComments(mergeCopy, commentsAddedNew);
				populateAddedGeneralIssues(mergeCopy, generalIssuesAddedNew);
				populateAddedGeneralIssueComments(mergeCopy, generalCommentsAddedNew);

				// View counters are raised after comments are added so every recorded index
				// resolves in the merged review.
				updateIssueViewNumbers(mergeCopy, issuesChangedNew.values(),
						commentsAddedNew, false);
				updateIssueViewNumbers(mergeCopy, generalIssuesChangedNew.values(),
						generalCommentsAddedNew, true);
				// saveReview checks issue ids again and, because the item already exists, saves
				// mergeCopy as an update. The since and new change lists are then copied into its
				// result for the caller and for notifications.
				result = saveReview(mergeCopy, mon);
				result.getChangedIssuesSince().addAll(issuesChangedSince.values());
				result.getChangedIssuesNew().addAll(issuesChangedNew.values());
				result.setChangedMetadataSince(metaChangeSince);
				result.setChangedMetadataNew(metaChangeNew);

				result.getChangedGeneralIssuesSince().addAll(generalIssuesChangedSince.values());
				result.getChangedGeneralIssuesNew().addAll(generalIssuesChangedNew.values());
				result.getAddedGeneralIssueCommentsSince().addAll(generalCommentsAddedSince);
				result.getAddedGeneralIssueCommentsNew().addAll(generalCommentsAddedNew);
				result.getAddedGeneralIssuesSince().addAll(generalIssuesAddedSince);
				result.getAddedGeneralIssuesNew().addAll(generalIssuesAddedNew);

				result.getAddedCommentsSince().addAll(commentsAddedSince);
				result.getAddedCommentsNew().addAll(commentsAddedNew);
				result.getAddedIssuesSince().addAll(issuesAddedSince);
				result.getAddedIssuesNew().addAll(issuesAddedNew);
			} else {
				// On collision nothing is saved, and the result carries only the failure flag and
				// the collisions added below.
				result = DtoFactory.eINSTANCE.createCodeReviewSaveResult();

				result.setSaveSucceeded(false);
			}

			result.getCollisions().addAll(collisions);
		} finally {
			// Runs on success and on exceptions alike. It checks that the current thread holds the
			// recorded entry, then removes it and wakes every thread waiting on this or another
			// review.
			synchronized (codeReviewsBeingUpdated) {
				Thread thread = codeReviewsBeingUpdated.get(uuid);
				if (!thread.equals(Thread.currentThread())) {
					throw new TeamRepositoryException(
							"Another thread has a lock on a review we just modified: " //$NON-NLS-1$
									+ uuid);
				}
				codeReviewsBeingUpdated.remove(uuid);
				codeReviewsBeingUpdated.notifyAll();
			}
		}

		// Notifications run after the lock is released, and only for a successful save. A failure
		// in them is logged and does not change the returned result.
		if (result.isSaveSucceeded()) {
			try {
				ICodeReviewNotificationService service = (ICodeReviewNotificationService) getService(ICodeReviewNotificationService.class);
				service.emitNotifications(result);
			} catch (Exception e) {
				getLog().error("Notification failed", e); //$NON-NLS-1$
			}
		}

		return result;
	}
}
