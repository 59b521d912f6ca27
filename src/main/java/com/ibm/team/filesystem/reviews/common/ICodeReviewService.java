package com.ibm.team.filesystem.reviews.common;

import com.ibm.team.filesystem.reviews.common.internal.IssueEvent;
import com.ibm.team.filesystem.reviews.common.internal.VersionableIssueGroup;
import com.ibm.team.filesystem.reviews.common.internal.dto.CodeReviewSaveResult;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmItemQueryResult;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IConsolidatedChangesReport;
import com.ibm.team.scm.common.dto.IQueryPageDescriptor;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Code review operations. Most calls that change a review return a CodeReviewSaveResult;
 * relocateIssueMarkers and refreshCodeReview return nothing, and the lookups return arrays, maps
 * or query results.
 */
public interface ICodeReviewService {
  /**
   * This is a compile-time constant, so its text is copied into callers when they are built.
   * Changing it leaves callers that are already built still using the old text.
   */
  public static final String CODE_REVIEW_MODIFIED_IN_CLOSED_STATE = "modifiedInClosedState"; //$NON-NLS-1$

  /*
   * Work item resolution states. The definition of which is to be left up to the application.
   */
  String WORKITEM_RESOLUTION_STATE_UNRESOLVED = "com.ibm.team.filesystem.codeReview.workItemResolutionState.unresolved"; //$NON-NLS-1$
  String WORKITEM_RESOLUTION_STATE_RESOLVED = "com.ibm.team.filesystem.codeReview.workItemResolutionState.resolved"; //$NON-NLS-1$
  /**
   * UNRESOLVED, RESOLVED and this value are the three choices for the workItemdResolutionState
   * argument of findReviewsByWorkItems.
   */
  String WORKITEM_RESOLUTION_STATE_ANY = "com.ibm.team.filesystem.codeReview.workItemResolutionState.any"; //$NON-NLS-1$

  /**
   * A comment added to an issue of a file in the review.
   */
  interface IAddedComment {
    /**
     * Together with getIssueIndex this finds the issue by position, not by id. The two indices
     * only make sense against the file and issue lists they were taken from.
     */
    int getFileIndex();

    int getIssueIndex();

    /**
     * The comment is an IssueEvent, the same type that an issue's getIssueChanges list holds.
     */
    IssueEvent getComment();
  }

  /**
   * An issue added to a file of the review. It is found by file and issue index, in the same way
   * as IAddedComment.
   */
  public interface IAddedIssue {
    int getFileIndex();

    int getIssueIndex();

    /**
     * The added issue itself. getIssueIndex gives its position among that file's issues.
     */
    IIssue getIssue();
  }

  /**
   * Marker interface for code review changes.
   */
  interface ICodeReviewChange {
    // this should not be able to extended by clients so there
    // should be no public methods here
  }

  /**
   * Marker interface for code review metadata collisions.
   */
  interface ICodeReviewUpdateCollision {
    // this should not be able to extended by clients so there
    // should be no public methods here
  }

  /**
   * Collision where the metadata has been updated in the DB, but the local UI is based on a previous version, so
   * updates may be lost if the user saves.
   */
  interface IMetadataCollision extends ICodeReviewUpdateCollision {
    // don't define any interface elements here
  }

  /**
   * Collision where an issue has been modified in the DB, but the local UI is based on a previous version of the
   * issue, so modifications to the issue may be lost if the user saves.
   */
  interface IIssueCollision extends ICodeReviewUpdateCollision {
    /**
     * These indices find the colliding issue by position, in the same way as IAddedComment.
     */
    public int getFileIndex();

    public int getIssueIndex();

    // which field was updated? field value in DB
    boolean isSetSummaryNew();

    /**
     * Each value getter below pairs with the isSet method just before it. Read the value only when
     * that method returns true, since false means the field was not part of the collision.
     */
    String getSummaryNew();

    boolean isSetSummaryCur();

    String getSummaryCur();

    boolean isSetCategoryNew();

    /**
     * Category and type are reported separately, even though IIssue deprecates category in favour
     * of issue type.
     */
    String getCategoryNew();

    boolean isSetCategoryCur();

    String getCategoryCur();

    boolean isSetResolutionNew();

    String getResolutionNew();

    boolean isSetResolutionCur();

    String getResolutionCur();

    boolean isSetTypeNew();

    String getTypeNew();

    boolean isSetTypeCur();

    String getTypeCur();

    boolean isSetMustFixNew();

    /**
     * For boolean fields the isSet method says whether the field is reported, and this method
     * gives its value. A false here on its own does not mean the flag is off.
     */
    boolean isMustFixNew();

    boolean isSetMustFixCur();

    boolean isMustFixCur();

    boolean isSetResolvedNew();

    boolean isResolvedNew();

    boolean isSetResolvedCur();

    boolean isResolvedCur();

    boolean isSetResolvedDateNew();

    Date getResolvedDateNew();

    boolean isSetResolvedDateCur();

    Date getResolvedDateCur();

    boolean isSetResolvedUserNew();

    IContributorHandle getResolvedUserNew();

    boolean isSetResolvedUserCur();

    IContributorHandle getResolvedUserCur();

    // don't define any other fields here
  }

  /**
   * An update to an issue of a code review.
   */
  interface IUpdatedIssueChange extends ICodeReviewChange {
    /**
     * These indices find the changed issue by position, read the same way as in IAddedComment.
     */
    public int getFileIndex();

    public int getIssueIndex();

    /**
     * true if the summary was changed
     */
    public boolean isSetSummaryAfter();

    /**
     * @return the summary after the change
     */
    public String getSummaryAfter();

    /**
     * true if the description was changed
     */
    public boolean isSetDescriptionAfter();

    /**
     * @return the description after the change
     */
    public String getDescriptionAfter();

    /**
     * true if the category was changed
     */
    public boolean isSetCategoryAfter();

    /**
     * @return the category after the change
     */
    public String getCategoryAfter();

    /**
     * true if the type was changed
     */
    public boolean isSetTypeAfter();

    /**
     * @return the type after the change
     */
    public String getTypeAfter();

    /**
     * true if the resolution was changed
     */
    public boolean isSetResolutionAfter();

    /**
     * @return the resolution after the change
     */
    public String getResolutionAfter();

    /**
     * true if the must-fix flag was changed
     */
    public boolean isSetMustFixAfter();

    /**
     * @return the must-fix flag after the change
     */
    public boolean isMustFixAfter();

    /**
     * true if the resolved flag was changed
     */
    public boolean isSetResolvedAfter();

    /**
     * @return the resolved flag after the change
     */
    public boolean isResolvedAfter();

    /**
     * true if the resolved date was changed
     */
    boolean isSetResolvedDateAfter();

    /**
     * @return the resolved date after the change
     */
    Date getResolvedDateAfter();

    /**
     * true if the resolving user was changed
     */
    boolean isSetResolvedUserAfter();

    /**
     * The resolving user after the change. It only has meaning when isSetResolvedUserAfter returns
     * true.
     */
    IContributorHandle getResolvedUserAfter();

    // don't define any other fields here
  }

  /**
   * An update to a code review.
   */
  interface IUpdatedMetadataChange extends ICodeReviewChange {
    /**
     * This change carries only the flag; the changed metadata is not part of it.
     */
    public boolean isUpdated();
    // don't define any other fields here
  }

  /**
   * Unlike updateReviewWithCollisionCheck, this takes no base state id, so there is nothing to
   * check collisions against. It also takes a monitor handle rather than an
   * IRepositoryProgressMonitor like the other calls.
   */
  public CodeReviewSaveResult saveReview(ICodeReview review, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

  /**
   * Fetches the specified code review.
   * 
   * @param reviewHandle
   * @param monitor
   * @throws TeamRepositoryException
   */
  public ICodeReview fetchReview(ICodeReviewHandle reviewHandle, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

  /**
   * finds a code review associated with a work item.
   * 
   * @param workItem the workitem to find
   * @param monitor
   * @return the code review, or null.
   * @throws TeamRepositoryException
   * @deprecated use {@link #findReviewByWorkItems(IWorkItemHandle[], IRepositoryProgressMonitor)}
   */
  @Deprecated
  public ICodeReview findReviewByWorkItem(IWorkItemHandle workItem, IRepositoryProgressMonitor monitor) throws TeamRepositoryException;

  /**
   * finds code reviews associated with work items.
   * 
   * @param workItems the workitems to find
   * @param monitor
   * @return the code reviews, or null.
   * @throws TeamRepositoryException
   */
  public ICodeReview[] findReviewByWorkItems(IWorkItemHandle[] workItems, IRepositoryProgressMonitor monitor) throws TeamRepositoryException;

  /**
   * finds code reviews associated with work items in the specified resolution state.
   * 
   * @param workItems the workitems to find
   * @param workItemdResolutionState resolution state for the workitems.
   * @param monitor
   * @return the code reviews, or null.
   * @throws TeamRepositoryException
   */

  public ICodeReview[] findReviewsByWorkItems(IWorkItemHandle[] workItems, String workItemdResolutionState, IRepositoryProgressMonitor monitor)
      throws TeamRepositoryException;

  /**
   * finds code reviews associated with the reviewer, with a given review state since a timestamp.
   * 
   * @param reviewer the reviewer
   * @param reviewState must be drawn from ICodeReviewStates.ALL_CODE_REVIEW_STATES
   * @param since lower bound timestamp for code review
   * @param pageDescriptor the page of results to return
   * @param monitor
   * @throws TeamRepositoryException
   */
  public IScmItemQueryResult findReviewsByReviewer(IContributorHandle reviewer, String[] reviewState, Timestamp since, IQueryPageDescriptor pageDescriptor,
      IRepositoryProgressMonitor monitor) throws TeamRepositoryException;

  /**
   * Generic code review search.
   * 
   * @param criteria
   * @param pageDescriptor
   * @param monitor
   * @throws TeamRepositoryException
   */
  public IScmItemQueryResult findReviews(ICodeReviewSearchCriteria criteria, IQueryPageDescriptor pageDescriptor, IRepositoryProgressMonitor monitor)
      throws TeamRepositoryException;

  /**
   * Saves the review, reporting collisions with changes made since the given base state.
   */
  public CodeReviewSaveResult updateReviewWithCollisionCheck(ICodeReview review, UUID baseStateId, IRepositoryProgressMonitor monitor)
      throws TeamRepositoryException;

  /**
   * An updated form of updateReviewWithCollisionCheck() taking a reviewer save option.
   */
  public CodeReviewSaveResult updateReviewWithCollisionCheck2(ICodeReview review, UUID baseStateId, int reviewerSaveOption,
      IRepositoryProgressMonitor monitor) throws TeamRepositoryException;

  /**
   * fetches the consolidated changes report for the given changesets
   * 
   * @param changeSets
   * @param monitor
   * @return changes report
   * @throws TeamRepositoryException
   */
  public IConsolidatedChangesReport getConsolidatedChangesReports(IChangeSetHandle[] changeSets, IRepositoryProgressMonitor monitor)
      throws TeamRepositoryException;

  /**
   * fetches the parent paths for each object in the given changesets
   * 
   * @param workspaceHandle
   * @param changesets
   * @param changesReport
   * @param monitor
   * @return mapping from item Id of each changed object to it's parent path
   * @throws TeamRepositoryException
   */
  public Map<UUID, String> getParentPaths(IWorkspaceHandle workspaceHandle, IChangeSetHandle[] changesets, IConsolidatedChangesReport changesReport,
      IRepositoryProgressMonitor monitor) throws TeamRepositoryException;

  /**
   * creates a list of versionables which correlate to objects which have changed in the given changesets
   * 
   * @param changeSets
   * @param changesReport
   * @param monitor
   * @return versionables changed
   * @throws TeamRepositoryException
   */
  public VersionableIssueGroup[] createCsFilesFromChangeSets(IChangeSetHandle[] changeSets,
      IConsolidatedChangesReport changesReport, IRepositoryProgressMonitor monitor) throws TeamRepositoryException;

  /**
   * For each file in "lines", look up the change set and user that last changed that line.
   * 
   * @param baseFileIds the file being looked up.
   * @param changeSets the change sets to consolidate
   * @param changesReport the changes report
   * @param fileId the file whose lines are to be calculated
   * @param fileLines a list of line numbers for the file
   * @param otherFileId the other file to be calculated. If null no other file is to be calculated.
   * @param otherLines a list of line numbers for the other file, to be calculated, in the same order as fileLines. If
   *          null no lines for the other file are to be calculated.
   * @param includeMerged
   * @param monitor
   * @throws TeamRepositoryException
   */
  public void getLineChangeBlame(UUID baseFileIds, IChangeSetHandle[] changeSets, IConsolidatedChangesReport changesReport,
      UUID fileId, List<Integer> fileLines, UUID otherFileId, List<Integer> otherLines, boolean includeMerged, IRepositoryProgressMonitor monitor)
      throws TeamRepositoryException;

  /**
   * relocates the issue markers of the review from the "from" change sets to the "to" change sets
   * 
   * NOT FOR CLIENT USE - USED FOR CR CONTRIBUTOR ONLY
   * 
   * @param review the review to update
   * @param fromChangeSets the base of a reference to new change sets
   * @param toChangeSets the update list
   * @param fromChangesReport the change set bases changes
   * @param toChangesReport the update list changes
   * @param monitor
   * @throws TeamRepositoryException
   */
  public void relocateIssueMarkers(ICodeReview review, IChangeSetHandle[] fromChangeSets, IChangeSetHandle[] toChangeSets,
      IConsolidatedChangesReport fromChangesReport, IConsolidatedChangesReport toChangesReport, IRepositoryProgressMonitor monitor)
      throws TeamRepositoryException;

  /**
   * for the given change sets determine the list of {@link IVersionableHandle}, the latest change set in this
   * change set list is used for each versionable type.
   * 
   * @param changeSets
   * @param changesReport
   * @param monitor
   * @return versionable state handles, the order of which reflects the order of the resources in changesets
   * @throws TeamRepositoryException
   */
  public IVersionableHandle[] getFileVersionableStateHandlesFromChangeSets(IChangeSetHandle[] changeSets, IConsolidatedChangesReport changesReport,
      IRepositoryProgressMonitor monitor) throws TeamRepositoryException;

  /**
   * checks change sets for a continuous range
   * 
   * @param changeSets assumed to be in component order and the boundaries already checked
   * @param changesReport
   * @param monitor
   * @return false if there are gaps in the change set
   * @throws TeamRepositoryException
   */
  public boolean checkChangeSetsForGaps(IChangeSetHandle[] changeSets, IConsolidatedChangesReport changesReport, IRepositoryProgressMonitor monitor)
      throws TeamRepositoryException;

  /**
   * gets the change sets associated with the given work item
   * 
   * @param workItem
   * @param monitor
   * @return get change sets associated with workitem in the order checked in (repository order)
   * @throws TeamRepositoryException
   */
  public IChangeSetHandle[] getChangeSetsFromWorkItem(IItemHandle workItem, IRepositoryProgressMonitor monitor) throws TeamRepositoryException;

  /**
   * @param changeSets The change sets to check
   * @param monitor
   * @return the workspaces which can make the change sets accessible.
   * @throws TeamRepositoryException
   */
  public IWorkspaceHandle[] findCommonWorkspacesForChangesets(List<IChangeSet> changeSets, IRepositoryProgressMonitor monitor)
      throws TeamRepositoryException;

  /**
   * Removes the specified issue
   */
  public CodeReviewSaveResult removeIssue(ICodeReviewHandle review, UUID issueId, UUID fileId, IRepositoryProgressMonitor monitor)
      throws TeamRepositoryException;

  /**
   * The target is given by work item rather than by ICodeReviewHandle, unlike the other update
   * calls here.
   */
  public CodeReviewSaveResult setTargetStream(IWorkItemHandle workItem, IWorkspaceHandle targetStream, IRepositoryProgressMonitor monitor)
      throws TeamRepositoryException;

  /**
   * Refreshes the code reviews of the supplied work items.
   * 
   * @param workItems the work items whose code reviews are refreshed
   * @param comparisonDepth
   * @param monitor
   * @throws TeamRepositoryException
   */

  public void refreshCodeReview(final IWorkItemHandle[] workItems, int comparisonDepth, IRepositoryProgressMonitor monitor)
      throws TeamRepositoryException;

  /*************************************************************************************************************************************************************************
   * Code review state transition and reviewer workflow action support.
   */

  /**
   * Submits the code review for review. This will cause the code review to change state to pending and begin a new
   * review iteration, this will reset any reviewer status to PENDING. The submitting user is added to the list of
   * reviewers with PENDING status (if not in the list already).
   * <p>
   * This can also be called in the PENDING state to adds a new iteration to the list of iterations.
   * 
   * @param reviewHandle
   *          handle to the code review state to be set.
   * @param comment
   *          mandatory comment on the submit action
   * @param monitor
   * @throws TeamRepositoryException
   */
  public CodeReviewSaveResult submitForReview(ICodeReviewHandle reviewHandle, String comment, IRepositoryProgressMonitor monitor)
      throws TeamRepositoryException;

  /**
   * Change the review state to CLOSED from PENDING or APPROVED.
   * 
   * @param reviewHandle
   * @param monitor
   * @throws TeamRepositoryException
   */
  public CodeReviewSaveResult closeReview(ICodeReviewHandle reviewHandle, IRepositoryProgressMonitor monitor) throws TeamRepositoryException;

  /**
   * Re-opens a {@link ICodeReviewStates#CODE_REVIEW_STATE_CLOSED} code review, deriving the new state of the code review
   * based on the state of each of the reviewers.
   * 
   * @param reviewHandle
   * @param monitor
   * @throws TeamRepositoryException
   */
  public CodeReviewSaveResult reopenCodeReview(ICodeReviewHandle reviewHandle, IRepositoryProgressMonitor monitor) throws TeamRepositoryException;

  /**
   * Moves the code review into the {@link ICodeReviewStates#CODE_REVIEW_STATE_IN_REVIEW} state, derived from the
   * {@link ICodeReviewStates#CODE_REVIEW_STATE_PENDING} state. If the code review is already in
   * {@link ICodeReviewStates#CODE_REVIEW_STATE_IN_REVIEW}, the action does nothing.
   * 
   * @param reviewHandle
   * @param monitor
   * @throws TeamRepositoryException
   */
  public CodeReviewSaveResult startReview(ICodeReviewHandle reviewHandle, IRepositoryProgressMonitor monitor) throws TeamRepositoryException;

  /**
   * Moves the code review into the {@link ICodeReviewStates#CODE_REVIEW_STATE_SUBMITTED} state, derived from the
   * {@link ICodeReviewStates#CODE_REVIEW_STATE_IN_REVIEW} state. If the code review is already in
   * {@link ICodeReviewStates#CODE_REVIEW_STATE_SUBMITTED}, the action does nothing.
   * 
   * @param reviewHandle
   * @param monitor
   * @throws TeamRepositoryException
   */
  public CodeReviewSaveResult restartReview(ICodeReviewHandle reviewHandle, IRepositoryProgressMonitor monitor) throws TeamRepositoryException;

  /**
   * Changes the status of the reviewer to "Approved" with the specified comment.
   * 
   * @param reviewHandle
   * @param comment
   * @param monitor
   * @throws TeamRepositoryException
   */
  public CodeReviewSaveResult approveReview(ICodeReviewHandle reviewHandle, String comment, IRepositoryProgressMonitor monitor)
      throws TeamRepositoryException;

  /*
   * Same as approveReview, but with a custom duration
   */
  public CodeReviewSaveResult approveReviewWithCustomDuration(ICodeReviewHandle reviewHandle, String comment, int activeReviewDurationSeconds,
      IRepositoryProgressMonitor monitor) throws TeamRepositoryException;

  /**
   * Changes the status of the reviewer to "RETURNED" with the specified comment.
   * 
   * @param review
   * @param comment
   * @param monitor
   * @throws TeamRepositoryException
   */
  public CodeReviewSaveResult returnReview(ICodeReviewHandle review, String comment, IRepositoryProgressMonitor monitor) throws TeamRepositoryException;

  /*
   * Same as returnReview, but with a custom duration
   */
  public CodeReviewSaveResult returnReviewWithCustomDuration(ICodeReviewHandle review, String comment, int activeReviewDurationSeconds,
      IRepositoryProgressMonitor monitor) throws TeamRepositoryException;

  /**
   * Adds the specified reviewers in the code review. If the review is CLOSED, this action is a no-op.
   * 
   * @param reviewHandle
   * @param reviewers
   * @throws TeamRepositoryException
   */
  public CodeReviewSaveResult addReviewers(ICodeReviewHandle reviewHandle, IContributorHandle[] reviewers, IRepositoryProgressMonitor monitor)
      throws TeamRepositoryException;

  /**
   * Removes the specified reviewers from the code review. If the review is CLOSED, this action is a no-op.
   * 
   * @param reviewHandle
   * @param reviewer
   * @throws TeamRepositoryException
   */
  public CodeReviewSaveResult removeReviewers(ICodeReviewHandle reviewHandle, IContributorHandle[] reviewer, IRepositoryProgressMonitor monitor)
      throws TeamRepositoryException;

  /**
   * Creates the specified code review, the code review is capable of searching for by work item as the work item link,
   * reviewable and workspace are set atomically.
   * 
   * @param workItemHandle
   *          the workItem to fetch change sets from which are the basis of the comparison
   * @param codeReviewWorkspaceHandle
   *          the workspace to use as the basis of review file version selection
   * @param reviewers
   * @param mustFix
   * @param comment
   * @param monitor
   * @throws TeamRepositoryException
   */
  public CodeReviewSaveResult createCodeReview(IWorkItemHandle workItemHandle, IWorkspaceHandle codeReviewWorkspaceHandle,
      IContributorHandle[] reviewers, boolean mustFix, String comment, IRepositoryProgressMonitor monitor) throws TeamRepositoryException;

}
