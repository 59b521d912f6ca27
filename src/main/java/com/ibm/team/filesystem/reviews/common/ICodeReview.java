package com.ibm.team.filesystem.reviews.common;

import com.ibm.team.filesystem.reviews.common.internal.MapOfFileIdToStateList;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ICodeReview extends ICodeReviewHandle, IAuditable {
    
    /**
     * Item type registered under the name of the CodeReview model class in the
     * com.ibm.team.filesystem.reviews namespace.
     */
    public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
            ReviewsPackage.eINSTANCE.getCodeReview().getName(), "com.ibm.team.filesystem.reviews");
    
    /**
     * Issue type labels, with "Unspecified" at index 0.
     */
    public static final String[] ISSUE_TYPES = new String[] {
            "Unspecified",
            "Security",
            "Accessibility",
            "Best Practice",
            "Globalization"
    };
    
    /**
     * Kinds of issue history event, numbered 0 to 17 with no gaps. Each value must stay distinct
     * so events can be told apart.
     */
    public static final int ISSUE_EVENT_COMMENT = 0;
    public static final int ISSUE_EVENT_RESOLVE = 1;
    public static final int ISSUE_EVENT_UNRESOLVE = 2;
    public static final int ISSUE_EVENT_MUSTFIX = 3;
    public static final int ISSUE_EVENT_UNMUSTFIX = 4;
    public static final int ISSUE_EVENT_FILE_CHANGED = 5;
    public static final int ISSUE_EVENT_LINE_CHANGED = 6;
    public static final int ISSUE_EVENT_SUMMARY_CHANGED = 7;
    public static final int ISSUE_EVENT_TYPE_CHANGED = 8;
    public static final int ISSUE_EVENT_EXTRACT_WORK_ITEM = 9;
    public static final int ISSUE_EVENT_ISSUE_RAISED = 10;
    public static final int ISSUE_EVENT_TAG_ADDED = 11;
    public static final int ISSUE_EVENT_TAG_REMOVED = 12;
    /**
     * A single event for a change that both added and removed tags, separate from the add-only and
     * remove-only kinds.
     */
    public static final int ISSUE_EVENT_TAG_ADDED_REMOVED = 13;
    public static final int ISSUE_EVENT_DESCRIPTION_ADDED = 14;
    public static final int ISSUE_EVENT_DESCRIPTION_CHANGED = 15;
    public static final int ISSUE_EVENT_RESOLUTION_CHANGED = 16;
    public static final int ISSUE_EVENT_ISSUE_TYPE_CHANGED = 17;

    /**
     * @return list of change sets that are being reviewed
     */
    public List<IChangeSetHandle> getChangeSets();    
    
    /**
     * @return the target workspace
     */
    public IWorkspaceHandle getTargetWorkspace();
    
    /**
     * @param newWorkspace the target workspace to set
     */
    public void setTargetWorkspace(IWorkspaceHandle newWorkspace);
    
    
    /**
     * @return the list of issues per file
     */
    public List<IVersionableIssueGroup> getVersionableIssues();
    
    /**
     * @return the handle of the work item associated with this code review
     */
    public IItemHandle getWorkItem();
    
    /**
     * @param workItem the handle of the work item associated with this code review
     */
    public void setWorkItem(IItemHandle workItem);

    /**
     * @return the viewed file states, keyed by reviewer
     */
    public Map<UUID, MapOfFileIdToStateList> getReviewerViewedFileStates();

    /**
     * @return the list of general issues associated with this code review
     */
    public List<IIssue> getGeneralIssues();

    /**
     * Returns whether the specified file state is viewed by the specified user
     * 
     * @param user - the contributor to check on
     * @param versionableId - the versionable id where the code could have been located
     * @param stateId - the state (version) where the code could have been located
     * @return true if the specified file state is viewed by the specified user
     */
    public boolean isVersionableStateViewed(final IContributorHandle user, final UUID versionableId, final UUID stateId);
    
    /**
     * Marks the specified versionableId/stateId pair as viewed in the reviewerViewedStates mapping
     * 
     * @param user - the contributor to add a view for
     * @param versionableId - the versionable id where the code could have been located
     * @param stateId - the state (version) where the code could have been located
     * @return true if the specified pair was not already marked as read
     */
    public boolean markVersionableStateViewed(final IContributorHandle user, final UUID versionableId, final UUID stateId);

    /**
     * Creation moment as a java.util.Date; getCreationTime returns it as a java.sql.Timestamp.
     */
    Date getCreationDate();
    
    Timestamp getCreationTime();
    
    /**
     * Contains all the review iterations since the creation of this review
     * @return list of all review iterations
     */
    public List<IReviewIteration> getReviewIterations();
    
    /**
     * @return the status id for this review
     */
    public String getReviewStatusId();
    
    public IContributorHandle getAuthor();
    
    /**
     * Close moment as a java.util.Date; getCloseTime returns it as a java.sql.Timestamp.
     */
    public Date getReviewCloseTime();
    
    public Timestamp getCloseTime();

}
