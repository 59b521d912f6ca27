/*
 * Checks a work item save that adds approvals, and rejects it for each new approver who wrote a
 * must-fix issue that is still unresolved in the work item's code review. run gets the new
 * approvers' IDs and then scans both the review's general issues and its per-versionable issue
 * groups. updateBlockedApprovals gathers the matching issues into a map from author to issues.
 * makeUserMap fetches all those authors in one call, and makeIssueMessage builds each author's
 * problem text with the issues ordered by issue number.
 */
package com.ibm.team.filesystem.reviews.service.internal.process;

import com.ibm.team.filesystem.reviews.common.CodeReviewUtil;
import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.filesystem.reviews.common.ICodeReviewService;
import com.ibm.team.filesystem.reviews.common.IIssue;
import com.ibm.team.filesystem.reviews.common.IVersionableIssueGroup;
import com.ibm.team.filesystem.reviews.service.internal.Messages;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.ISaveParameter;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Operation advisor for IWorkItem save operation: if any unresolved must fix issues were created by 
 * a user associated with a new approval on the work item, the operation is rejected
 */
public class NoMustFixOnApprovalAdvisor extends AbstractService implements IOperationAdvisor {

    @Override
    public void run(AdvisableOperation operation,
            IProcessConfigurationElement advisorConfiguration,
            IAdvisorInfoCollector collector, IProgressMonitor progress) throws TeamRepositoryException {
        ISaveParameter data = (ISaveParameter)operation.getOperationData();
        if (!((data.getNewState()) instanceof IWorkItem)) {
            // not a work item
            return;
        }
        IWorkItem newState = (IWorkItem)data.getNewState();
        IWorkItem oldState = (IWorkItem)data.getOldState();
        
        // Only the approvers' IDs are needed here; the approvals themselves are not used.
        Set<UUID> contribsWithNewApprovals = ScmApprovalDifferencer.findNewApprovals(oldState, newState).keySet();
        if (contribsWithNewApprovals.isEmpty()) {
            return;
        }
        
        ICodeReviewService crSvc = (ICodeReviewService)getService(ICodeReviewService.class);
        ICodeReview cr = crSvc.findReviewByWorkItem(newState, null);
        // With no code review there can be no blocking issues, so an informational entry of
        // severity 0 is added instead of a problem.
        if (cr == null) {
            IReportInfo info = collector.createProblemInfo("No Issues", Messages.NoMustFixOnApprovalAdvisor_ALLOW_ISSUE, "com.ibm.team.filesystem.reviews.NoMustFixOnApprovalAdvisor"); //$NON-NLS-1$ //$NON-NLS-2$
            info.setSeverity(0);
            collector.addInfo(info);
            return;
        }
        
        // Holds only authors who are new approvers and have at least one blocking issue, so an
        // empty map means the save passes.
        Map<UUID, List<IIssue>> issuesThatBlockApprovalByUser  = new HashMap<UUID, List<IIssue>>();
        List<IIssue> generalIssues = cr.getGeneralIssues();
        for (IIssue issue : generalIssues) {
            updateBlockedApprovals(issuesThatBlockApprovalByUser, contribsWithNewApprovals, issue);
        }
        List<IVersionableIssueGroup> vigs = cr.getVersionableIssues();
        for (IVersionableIssueGroup vig : vigs) {
            List<IIssue> vigIssues = vig.getIssues();
            for (IIssue issue : vigIssues) {
                updateBlockedApprovals(issuesThatBlockApprovalByUser, contribsWithNewApprovals, issue);
            }
        }
        if (issuesThatBlockApprovalByUser.isEmpty()) {
            return;
        }
        
        // All blocking authors are fetched in one batch; the result is keyed by contributor item
        // ID to match this map's keys.
        HashMap<UUID, IContributor> contribs = makeUserMap(issuesThatBlockApprovalByUser.keySet());
        for (Map.Entry<UUID, List<IIssue>> entry : issuesThatBlockApprovalByUser.entrySet()) {
            IContributor contrib = contribs.get(entry.getKey());
            // Each blocking author gets exactly one problem, whose description lists all of that
            // author's blocking issues.
            IAdvisorInfo problem = collector.createProblemInfo(NLS.bind(Messages.NoMustFixOnApprovalAdvisor_TITLE_DENY_SAVE, contrib.getName()), makeIssueMessage(contrib, issuesThatBlockApprovalByUser), "com.ibm.team.filesystem.reviews.NoMustFixOnApprovalAdvisor"); //$NON-NLS-1$
            collector.addInfo(problem);
        }
    }

    /**
     * Writes a header naming the contributor and then one line per issue. A TreeSet with the
     * issue-number comparator sorts the issues, and it keeps only one of any issues that the
     * comparator ranks as equal.
     */
    private String makeIssueMessage(IContributor contrib,
            Map<UUID, List<IIssue>> issuesThatBlockApprovalByUser) {
        StringBuilder builder = new StringBuilder();
        builder.append(NLS.bind(Messages.NoMustFixOnApprovalAdvisor_DESCRIPTION_DENY_SAVE, contrib.getName()));
        TreeSet<IIssue> issues = new TreeSet<IIssue>(CodeReviewUtil.ISSUE_NUMBER_COMPARATOR);
        issues.addAll(issuesThatBlockApprovalByUser.get(contrib.getItemId()));
        for (IIssue issue : issues) {
            builder.append(NLS.bind(Messages.NoMustFixOnApprovalAdvisor_ISSUE_DESCRIPTION_DENY_SAVE, issue.getIssueNumber(), issue.getSummary()));
        }
        return builder.toString();
    }

    /**
     * Creates a contributor handle for each ID, fetches the complete items in a single call, and
     * maps each fetched item by its own item ID.
     */
    private HashMap<UUID, IContributor> makeUserMap(Set<UUID>keySet) throws TeamRepositoryException {
        IRepositoryItemService iris = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IContributorHandle[] contribHandles = new IContributorHandle[keySet.size()];
        int i = 0;
        for (UUID contribId : keySet) {
            contribHandles[i++] = (IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(contribId, null);
        }
        IItem[] contribsFetched = iris.fetchItems(contribHandles, IRepositoryItemService.COMPLETE);
        HashMap<UUID, IContributor> contribs = new HashMap<UUID, IContributor>(contribsFetched.length);
        for (IItem contrib : contribsFetched) {
            contribs.put(contrib.getItemId(), (IContributor) contrib);
        }
        return contribs;
    }

    /**
     * An issue blocks only when it is must-fix, unresolved and written by a new approver. Each
     * author's list is created on the first matching issue, so authors with no blocking issues
     * never get an entry.
     */
    private void updateBlockedApprovals(
            Map<UUID, List<IIssue>> issuesThatBlockApprovalByUser,
            Set<UUID> newApprovals, IIssue issue) {
        IContributorHandle issueAuthor = issue.getAuthor();
        if (issue.isMustFix() && !issue.isResolved() && newApprovals.contains(issueAuthor.getItemId())) {
            List<IIssue> blockingIssues = issuesThatBlockApprovalByUser.get(issueAuthor.getItemId());
            if (blockingIssues == null) {
                blockingIssues = new ArrayList<IIssue>();
                issuesThatBlockApprovalByUser.put(issueAuthor.getItemId(), blockingIssues);
            }
            blockingIssues.add(issue);
        }
    }
}
