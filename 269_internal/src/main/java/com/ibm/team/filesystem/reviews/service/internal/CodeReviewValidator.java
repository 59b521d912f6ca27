/*
 * Checks code reviews, either newly created or as a proposed change to a stored one, and reports
 * every broken rule to a caller-supplied ErrorReporter as a numeric error type plus a message.
 * validateNewCodeReview sends general issues and per-versionable issue groups through
 * validateNewIssue, which calls validateNewComment for each event. validateModification pairs the
 * stored and candidate issue lists by position in validateIssueLists. Existing issues go to
 * validateIssue, which treats their comments as append-only history, and trailing extra entries
 * are checked as new issues. Both entry points end with validateSeenFileStates. Whether checking
 * stops at the first error depends on the reporter: EXCEPTION_REPORTER throws on the first one,
 * while a reporter that returns lets the later checks run.
 */
package com.ibm.team.filesystem.reviews.service.internal;

import com.ibm.team.filesystem.reviews.common.CodeReviewValidationException;
import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.filesystem.reviews.common.IIssue;
import com.ibm.team.filesystem.reviews.common.IVersionableIssueGroup;
import com.ibm.team.filesystem.reviews.common.internal.IssueEvent;
import com.ibm.team.filesystem.reviews.common.internal.MapOfFileIdToStateList;
import com.ibm.team.filesystem.reviews.common.internal.StateList;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Guards the integrity of the code review.
 *
 */
public abstract class CodeReviewValidator {
    /**
     * Null-tolerant equality: two nulls count as equal, exactly one null as unequal, and otherwise
     * the result comes from equals. It is used for comment text, which may legitimately be null on
     * events other than type 0.
     */
    private static boolean checkEquals(Object a, Object b) {
        if ((a == null) && (b == null)) {
            return true;
        }
        if ((a == null) || (b == null)) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * Sink for validation failures. An implementation that throws stops the calling validator at
     * that check. One that records and returns lets validation continue, so it can collect several
     * errors from a single pass.
     */
    public static abstract class ErrorReporter {
        public abstract void recordError(
                ICodeReview codeReview, String crfield, int errorType, 
                String errorMessage) 
            throws CodeReviewValidationException;

        /**
         * Overload for errors not tied to a named field; it forwards null as crfield.
         */
        public void recordError(
                ICodeReview codeReview, int errorType, 
                String errorMessage) 
                        throws CodeReviewValidationException {
            recordError(codeReview, null, errorType, errorMessage);
        }
    }
    
    /**
     * Fail immediately; raise an exception right away.
     */
    public static ErrorReporter EXCEPTION_REPORTER = 
            new ErrorReporter() {
            // Ignores crfield and turns the first reported error into a
            // CodeReviewValidationException carrying the review, the error type and the message,
            // so no check after it runs.
            @Override
            public void recordError(
                    ICodeReview codeReview, String crfield, int errorType, 
                    String errorMessage)
                    throws CodeReviewValidationException  {
                throw new CodeReviewValidationException(codeReview, errorType, errorMessage);
            }
        };

    
    /**
     * Selects the rule set. General issues must have line number 0 and no versionable. Versionable
     * issues must have a positive line number and a versionable matching their enclosing group.
     */
    private enum IssueValidationType {
        GENERAL_ISSUE, VERSIONABLE_ISSUE;
    }

    /**
     * Validates a new code review to ensure it's not malformed.
     *
     * @param rpt place to report errors
     * @param currentUser current user
     * @param item new code review
     * @throws TeamRepositoryException 
     */
    public static void validateNewCodeReview(ErrorReporter rpt, final IContributorHandle currentUser, Item item)
            throws TeamRepositoryException {
        // This is thrown as an unchecked exception instead of going through the reporter, so even
        // a reporter that collects and continues cannot let it through.
        if (!item.getContextId().equals(IContext.APPLICATION_MANAGED)) {
            throw new IllegalStateException("Code reviews must be marked as application managed");
        }
        final ICodeReview cr = (ICodeReview) item;
        if (cr.getWorkItem() == null) {
            rpt.recordError(cr, 17, "Code review needs a work item");
        }
        
        // General issues are passed a null versionable, which validateNewIssue requires for
        // GENERAL_ISSUE and otherwise rejects with a TeamRepositoryException.
        for (IIssue issue : cr.getGeneralIssues()) {
            validateNewIssue(rpt, currentUser, cr, IssueValidationType.GENERAL_ISSUE, null, issue);
        }
        
        for (IVersionableIssueGroup versionableRec : cr.getVersionableIssues()) {
            for (IIssue issue : versionableRec.getIssues()) {
                // Each issue is checked against its group's versionable, so an issue whose own
                // versionable has a different item id is reported with type 16.
                validateNewIssue(rpt, currentUser, cr, IssueValidationType.VERSIONABLE_ISSUE, versionableRec.getVersionable(), issue);
            }
        }
        
        validateSeenFileStates(rpt, cr);
    }

    private static void validateNewComment(ErrorReporter rpt, 
                                           ICodeReview origin, 
                                           IContributorHandle contrib, 
                                           IssueValidationType validationType, 
                                           IssueEvent newComment) 
            throws CodeReviewValidationException {
        final int eventType = newComment.getEventType();
        // only event types 0 through 8 are known
        if (eventType != 0 &&
            eventType != 5 &&
            eventType != 6 &&
            eventType != 3 &&
            eventType != 1 &&
            eventType != 4 &&
            eventType != 2 &&
            eventType != 7 &&
            eventType != 8) {
            rpt.recordError(origin, 10, 
                            "Unknown comment type: " + eventType);
        }
        // Types 5 and 6 are refused only on general issues; on versionable issues they pass this
        // check.
        if (validationType == IssueValidationType.GENERAL_ISSUE &&
            (eventType == 5 ||
             eventType == 6)) {
            rpt.recordError(origin, 11, 
                            "General comments may not have line numbers or files");
        }
        // Only type 0 requires non-null text; every other known type may carry a null comment.
        if (eventType == 0 && newComment.getComment() == null) {
            rpt.recordError(origin, 9, 
                            "Comments of type ISSUE_EVENT_COMMENT must have comment text");
        }
        if (newComment.getDateModified() == null) {
            rpt.recordError(origin, 12, 
                            "null date");
        }
        if (newComment.getAuthor() == null) {
            rpt.recordError(origin, 13, 
                            "null author");
        }
        // An author other than contrib is accepted only for event types 5 and 6; every other type
        // must be written by contrib.
        if (! contrib.sameItemId(newComment.getAuthor())) {
            if (5 != newComment.getEventType() && 6 != newComment.getEventType()) {
                rpt.recordError(origin, 6, 
                        "Author must be current user");
            }
        }

    }

    private static void validateNewIssue(ErrorReporter rpt, final IContributorHandle currentUser, 
                                          ICodeReview origin, 
                                          IssueValidationType validationType, 
                                          IVersionableHandle versionable, 
                                          IIssue issue) 
            throws TeamRepositoryException {
        // A mismatch between the validation type and the versionable argument is a calling error,
        // so it is thrown directly instead of reported.
        if (validationType == IssueValidationType.GENERAL_ISSUE && versionable != null) {
            throw new TeamRepositoryException("bad call to validateNewIssue");
        }
        if (validationType == IssueValidationType.VERSIONABLE_ISSUE && versionable == null) {
            throw new TeamRepositoryException("bad call to validateNewIssue");
        }
        if (issue.getIssueId() == null) {
            rpt.recordError(origin, 14, 
                            "Issue needs an id: " + issue.getIssueNumber());
        }
        // Issue numbers must be 1 or greater; 0 or a negative number is reported with type 15.
        if (issue.getIssueNumber() <= 0) {
            rpt.recordError(origin, 15, 
                            "Issue needs a positive id: " + issue.getIssueId());
        }
        if (validationType == IssueValidationType.VERSIONABLE_ISSUE) {
            if (issue.getLineNumber() <= 0) {
                rpt.recordError(origin, 4, 
                                "Issue needs a line number: " + issue.getIssueNumber());
            }
            if (issue.getVersionable() == null) {
                rpt.recordError(origin, 5, 
                                "Issue needs a versionable: " + issue.getIssueNumber());
            }
            // The versionable is compared by item id, not by object identity, so a different
            // handle to the same versionable passes.
            if (! issue.getVersionable().sameItemId(versionable)) {
                rpt.recordError(origin, 16, 
                                "Issue has wrong versionable: " + issue.getIssueNumber());
            }
        }
        if (validationType == IssueValidationType.GENERAL_ISSUE) {
            if (issue.getLineNumber() != 0) {
                rpt.recordError(origin, 8, 
                                "General issue has a line number: " + issue.getIssueNumber());
            }
            if (issue.getVersionable() != null) {
                rpt.recordError(origin, 16, 
                                "General issue has a versionable: " + issue.getIssueNumber());
            }
        }
        // Both the issue and each of its events must be authored by currentUser.
        // validateNewComment exempts types 5 and 6 from its author check, but the loop's own check
        // below does not. On a new issue, every event therefore needs currentUser as its author.
        if (! currentUser.sameItemId(issue.getAuthor())) {
            rpt.recordError(origin, 6, 
                            "New issue author doesn't match comment author");
        }
        final List<IssueEvent> comments = issue.getIssueChanges();
        for (IssueEvent c : comments) {
            validateNewComment(rpt, origin, currentUser, validationType, c);
            if (! currentUser.sameItemId(c.getAuthor())) {
                rpt.recordError(origin, 6, 
                                "New issue author doesn't match comment author");
            }
        }
    }

    /**
     * Compares a stored issue with the candidate at the same position. Id, number and author must
     * stay fixed, and a general issue must keep line number 0. Existing comments may not change;
     * only appended comments are validated, as new ones.
     */
    private static void validateIssue(ErrorReporter rpt, final IContributorHandle currentUser, ICodeReview origin, 
                                      IssueValidationType validationType, 
                                      IIssue oldIssue, 
                                      IIssue newIssue) 
            throws CodeReviewValidationException {
        if (! oldIssue.getIssueId().equals(newIssue.getIssueId())) {
            rpt.recordError(origin, 3, 
                            "Issue ids don't line up for " + oldIssue.getIssueNumber());
        }
        if (oldIssue.getIssueNumber() != newIssue.getIssueNumber()) {
            rpt.recordError(origin, 7, 
                            "Issue ids don't line up for " + oldIssue.getIssueId());
        }
        if (! oldIssue.getAuthor().sameItemId(newIssue.getAuthor())) {
            rpt.recordError(origin, 7, 
                            "Attempting to overwrite author from " + oldIssue.getAuthor().getItemId().getUuidValue() + 
                            " to " + newIssue.getAuthor().getItemId().getUuidValue());
        }
        if (validationType == IssueValidationType.GENERAL_ISSUE && newIssue.getLineNumber() != 0) {
            rpt.recordError(origin, 8, 
                            "A general issue may not have a line number " + newIssue.getIssueId());
        }
        
        // Shrinking the history is reported. For example, 3 stored comments against 2 candidate
        // comments gives type 9.
        if (oldIssue.getIssueChanges().size() > newIssue.getIssueChanges().size()) {
            rpt.recordError(origin, 9, 
                            "Save attempts to remove comments from " + oldIssue.getIssueNumber());
        }
        
        final List<IssueEvent> oldComments = oldIssue.getIssueChanges();
        final List<IssueEvent> newComments = newIssue.getIssueChanges();
        // Each stored comment is matched to the candidate comment at the same index. Its text,
        // author, date and event type must all be unchanged.
        for (int i = 0; i < oldComments.size(); i++) {
            final IssueEvent oldComment =  oldComments.get(i);
            final IssueEvent newComment = newComments.get(i);
            if (! checkEquals(oldComment.getComment(), newComment.getComment())) {
                rpt.recordError(origin, 7, 
                                "Comment text modified on " + oldIssue.getIssueId() + "/" + oldIssue.getIssueNumber() + " comment " + i);
            }
            if (! oldComment.getAuthor().sameItemId(newComment.getAuthor())) {
                rpt.recordError(origin, 7, 
                                "Author modified on " + oldIssue.getIssueId() + "/" + oldIssue.getIssueNumber() + " comment " + i);
            }
            if (! oldComment.getDateModified().equals(newComment.getDateModified())) {
                rpt.recordError(origin, 7, 
                                "Date modified on " + oldIssue.getIssueId() + "/" + oldIssue.getIssueNumber() + " comment " + i);
            }
            if (oldComment.getEventType() != newComment.getEventType()) {
                rpt.recordError(origin, 7, 
                                "Event type modified on " + oldIssue.getIssueId() + "/" + oldIssue.getIssueNumber() + " comment " + i);
            }
        }
         
        // Only entries past the stored length count as new. For example, with 2 stored and 4
        // candidate comments, indices 2 and 3 go through validateNewComment.
        for (int i = oldComments.size(); i < newComments.size(); i++) {
            final IssueEvent newComment = newComments.get(i);
            validateNewComment(rpt, origin, currentUser, validationType, newComment);
        }
    }  

    /**
     * Issues are matched by list index, not by id, so a reordered list shows up as id or number
     * mismatches in validateIssue. For example, stored [A, B] against candidate [A, B, C] compares
     * A and B and validates C as a new issue.
     */
    private static void validateIssueLists(ErrorReporter rpt, final IContributorHandle currentUser, ICodeReview origin, 
                                           IssueValidationType validationType, 
                                           IVersionableHandle versionable,
                                           List<IIssue> oldIssues, 
                                           List<IIssue> newIssues) 
            throws TeamRepositoryException {
        if (oldIssues.size() > newIssues.size()) {
            rpt.recordError(origin, 3, "Old state has more issues than new state");
        }
        
        for (int i = 0; i < oldIssues.size(); i++) {
            validateIssue(rpt, currentUser, origin, validationType, oldIssues.get(i), newIssues.get(i));
        }
        
        for (int i = oldIssues.size(); i < newIssues.size(); i++) {
            validateNewIssue(rpt, currentUser, origin, validationType, versionable, newIssues.get(i));
        }
    }
    
    /**
     * Validates a candidate modification to a code review.
     * 
     * @param rpt the place to register errors
     * @param old the starting point
     * @param candidate the candidate new state
     */
    public static void validateModification(
            ErrorReporter rpt, 
            final IContributorHandle currentUser,
            final ICodeReview old, 
            final ICodeReview candidate) 
            throws TeamRepositoryException {
        if (! candidate.getContextId().equals(IContext.APPLICATION_MANAGED)) {
            throw new IllegalStateException("Code reviews must be marked as application managed");
        }
        
        if (candidate.getWorkItem() == null) {
            rpt.recordError(candidate, 17, "Code review needs a work item");
        }
        
        // General issues belong to no versionable, so null is passed to satisfy validateNewIssue
        // for any appended general issue.
        validateIssueLists(rpt, currentUser, candidate, IssueValidationType.GENERAL_ISSUE, null, old.getGeneralIssues(), candidate.getGeneralIssues());
        
        // Stored groups are indexed by versionable item id so candidate groups can be matched
        // regardless of their order in the list.
        final Map<UUID, IVersionableIssueGroup> oldFiles = new HashMap<UUID, IVersionableIssueGroup>();
        for (IVersionableIssueGroup file : old.getVersionableIssues()) {
            oldFiles.put(file.getVersionable().getItemId(), file);
        }

        final Map<UUID, IVersionableIssueGroup> newFiles = new HashMap<UUID, IVersionableIssueGroup>();
        for (IVersionableIssueGroup file : candidate.getVersionableIssues()) {
            // put returns the previous mapping for the key. A second group for the same
            // versionable is therefore reported with type 2, and the later group replaces the
            // earlier one in the map.
            final IVersionableIssueGroup oldVer = newFiles.put(file.getVersionable().getItemId(), file);
            if (oldVer != null) {
                rpt.recordError(candidate, 2, "Appears multiple times: " + oldVer.getVersionable().getItemId().getUuidValue());
            }
        }
        
        // Each matched id is removed from newFiles, leaving only groups that first appear in the
        // candidate for the loop below. For example, stored {X, Y} and candidate {X, Y, Z}
        // compares X and Y and leaves Z.
        for (UUID versionableId : oldFiles.keySet()) {
            final IVersionableIssueGroup newVersion = newFiles.remove(versionableId);
            if (newVersion == null) {
                rpt.recordError(candidate, 1, "Attempt to remove versionable record: " + versionableId);
            }
            
            validateIssueLists(rpt, currentUser, candidate, IssueValidationType.VERSIONABLE_ISSUE, 
                               newVersion.getVersionable(), 
                               oldFiles.get(versionableId).getIssues(), newVersion.getIssues());
            
            // Beyond the positional checks, every issue in a matched group, whether kept or
            // appended, must point at the group's versionable.
            for (IIssue issue : newVersion.getIssues()) {
                if (! newVersion.getVersionable().sameItemId(issue.getVersionable())) {
                    rpt.recordError(candidate, 16, "Versionable mismatch between issue and container" + issue.getIssueNumber());
                }
            }
        }
        
        // These groups have no stored counterpart, so each of their issues is validated as new.
        for (IVersionableIssueGroup file : newFiles.values()) {
            for (IIssue newIssue : file.getIssues()) {
                validateNewIssue(rpt, currentUser, candidate, IssueValidationType.VERSIONABLE_ISSUE, file.getVersionable(), newIssue);
            }
        }
        
        // check fileStates
        validateSeenFileStates(rpt, candidate);
    }

    /**
     * Only checks that reviewer ids, per-reviewer maps, file ids and state lists are non-null, all
     * reported as type 18. The contents of the state lists are not inspected.
     */
    private static void validateSeenFileStates(ErrorReporter rpt,
            final ICodeReview candidate) throws CodeReviewValidationException {
        final Map<UUID, MapOfFileIdToStateList> reviewerViewedFileStates = candidate.getReviewerViewedFileStates();
        for (Map.Entry<UUID, MapOfFileIdToStateList> reviewerToStates : reviewerViewedFileStates.entrySet()) {
            if (reviewerToStates.getKey() == null) {
                rpt.recordError(candidate, 18, "Null reviewer id");
            }
            final MapOfFileIdToStateList fileToStates = reviewerToStates.getValue();
            if (fileToStates == null) {
                rpt.recordError(candidate, 18, "Null reviewer states");
            }
            for (Map.Entry<UUID, StateList> fileToStatesEntry : fileToStates.getFileIdToStateList().entrySet()) {
                if (fileToStatesEntry.getKey() == null) {
                    rpt.recordError(candidate, 18, "Null file id");
                }
                final StateList stateList = fileToStatesEntry.getValue();
                if (stateList == null) {
                    rpt.recordError(candidate, 18, "Null file states");
                }
            }
        }
    }
}
