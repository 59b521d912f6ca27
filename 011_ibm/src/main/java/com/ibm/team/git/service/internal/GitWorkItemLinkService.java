/*
 * Links and unlinks git commits to work items on the work item server, and records what happened
 * in a report. updateWorkItemCommitLinks checks its paired arrays and may create work items from
 * commit comments through createWorkItem. It then picks the target ids (given, parsed from the
 * comment, or newly created), calls createLink for each commit, and calls removeLink for each
 * unlink pair. Per-item failures are caught and added to the report instead of being thrown.
 * createLink reads per-work-item metadata from the comment to add time spent and pick a resolve
 * action, then saves the working copy with a new reference at the shared GIT_COMMIT endpoint. The
 * deprecated associateWorkItem links one commit to several ids and only logs its failures.
 */
package com.ibm.team.git.service.internal;

import com.ibm.team.git.common.CommitInfo;
import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.PushCommitInfo;
import com.ibm.team.git.common.internal.IGitWorkItemLinkService;
import com.ibm.team.git.common.internal.model.dto.DtoFactory;
import com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport;
import com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.git.service.internal.operations.CreateWorkItemsFromCommitsOperation;
import com.ibm.team.git.service.internal.util.CommentMetaData;
import com.ibm.team.git.service.internal.util.GitResourceURLUtil;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.git.service.internal.util.GitUtils;
import com.ibm.team.git.service.internal.util.ItemUtils;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class GitWorkItemLinkService extends AbstractService implements IGitWorkItemLinkService {
    private static final Log _trace = GitCommonPlugin.getComponentLogger();
    /**
     * Attribute id looked up in the work item's project area to decide whether time spent from a
     * commit comment can be recorded at all.
     */
    private static final String TIMESPENT_ATTR = "timeSpent"; //$NON-NLS-1$
    /**
     * Attribute id whose presence on the work item lets getCurrentEstimate prefer the corrected
     * estimate over the plain duration.
     */
    private static final String CORRECTEDESTIMATE_ATTR = "correctedEstimate"; //$NON-NLS-1$
    /**
     * Marker value a caller may put in workItemIdsToLink; when an entry equals it, ids are parsed
     * from the comment with the extra true flag instead of being taken literally.
     */
    private static final String IGNORE_HASH_AS_WIKEYWORD = "ignoreHashAsWiKeyword"; //$NON-NLS-1$
    /**
     * Target endpoint of the git commit link type, resolved once at class load; every add, lookup,
     * duplicate check and removal of commit references in this class uses it as the key.
     */
    private static final IEndPointDescriptor GIT_COMMIT = ILinkTypeRegistry.INSTANCE
            .getLinkType("com.ibm.team.git.workitem.linktype.gitCommit").getTargetEndPointDescriptor(); //$NON-NLS-1$

    /**
     * Links one commit to each listed work item that is not already linked to it, saving each work
     * item separately. A null or empty id array returns only after the license check and the
     * repository lookup have run, so an unknown repository key still fails. Ids that are not
     * numbers, ids with no matching work item, and save errors are each handled per id: they are
     * logged or skipped, and the loop moves on to the next id.
     */
    @Deprecated
    public void associateWorkItem(CommitInfo commitInfo, String[] workItemIds) throws TeamRepositoryException {
        GitServiceUtils.Assert(commitInfo != null, NLS.bind(Messages.getServerString("illegal.argument.method.message"), //$NON-NLS-1$
                "GitWorkItemLinkService.associateWorkItem()"), IllegalArgumentException.class); //$NON-NLS-1$
        GitServiceUtils.assertLicenses(this, "com.ibm.team.workitem.operation.workItemSave"); //$NON-NLS-1$

        if (_trace.isDebugEnabled()) {
            _trace.debug(String.format(
                    "GitWorkItemLinkService.associateWorkItem(): repo key = %s, WIs = %s", //$NON-NLS-1$
                    commitInfo.getRepositoryKey(), Arrays.toString(workItemIds)));
        }

        IGitRepositoryDescriptor rDes = GitServiceUtils.fetchRegisteredRepositoryByKey(this,
                commitInfo.getRepositoryKey());

        // The descriptor is only needed as proof that the key names a registered repository; an
        // unknown key is rejected before any work item is touched.
        if (rDes == null) {
            _trace.error("GitWorkItemLinkService.associateWorkItem(): Unable to retrieve the repository descriptor"); //$NON-NLS-1$
            throw new IllegalArgumentException("Invalid input to ParmsPostAssociateWorkItem"); //$NON-NLS-1$
        }

        IWorkItemServer wis = (IWorkItemServer) GitServiceUtils.GetService(this, IWorkItemServer.class);

        if (workItemIds == null || workItemIds.length <= 0) {
            return;
        }

        for (String workItemId : workItemIds) {
            try {
                // Non-numeric ids such as "abc" throw NumberFormatException here, which the first
                // catch logs before the next id is tried.
                int wId = Integer.parseInt(workItemId);
                IWorkItem workItem = wis.findWorkItemById(wId, IWorkItem.FULL_PROFILE, new NullProgressMonitor());

                // A null result means no work item has this number; it is skipped silently, with
                // nothing logged.
                if (workItem != null) {
                    IWorkItemReferences references = wis.resolveWorkItemReferences(workItem,
                            new NullProgressMonitor());

                    // verify this commit was not already linked
                    if (!GitResourceURLUtil.HasCommitLink(references, commitInfo, GIT_COMMIT)) {
                        // The link URI is the server's public repository URL followed by the
                        // commit path, e.g. a base ending in "/" joined with the path built from
                        // the commit info.
                        URI commitURI = URI.create(String.format("%s%s", getPublicRepositoryURL(), //$NON-NLS-1$
                                GitResourceURLUtil.GetCommitURL(commitInfo)));
                        String commitSummary = commitInfo.getCommitComment();

                        if (_trace.isDebugEnabled()) {
                            _trace.debug(String.format("GitWorkItemLinkService.associateWorkItem(): commitURI = %s", //$NON-NLS-1$
                                    commitURI.toString()));
                            _trace.debug(String.format("GitWorkItemLinkService.associateWorkItem(): commit summary = %s", //$NON-NLS-1$
                                    commitSummary));
                        }

                        IReference reference = IReferenceFactory.INSTANCE.createReferenceFromURI(commitURI,
                                commitSummary);

                        reference.getComment();

                        // The reference is added to the resolved reference set, and that set is
                        // what saveWorkItem3 writes together with the working copy.
                        references.add(GIT_COMMIT, reference);

                        // The ignoreBacklinkProblems save parameter lets the save go through even
                        // if the back link on the commit side cannot be kept in step.
                        final Set<String> additionalSaveParameters = new HashSet<String>();
                        additionalSaveParameters.add("com.ibm.team.workitem.common.internal.ignoreBacklinkProblems"); //$NON-NLS-1$
                        ((IWorkItemServer)getService(IWorkItemServer.class)).saveWorkItem3((IWorkItem)(workItem.getWorkingCopy()),
                            references, null, additionalSaveParameters); 
                    } else {
                        _trace.warn(String.format(
                                "GitWorkItemLinkService.associateWorkItem(): Link between commit and WI %s already exists, skipping creating new link", //$NON-NLS-1$
                                wId));
                    }
                }
            } catch (NumberFormatException e) {
                _trace.error(String
                        .format("GitWorkItemLinkService.associateWorkItem(): Missing or invalid workitem specifed in git commit; %s", //$NON-NLS-1$
                                workItemId), e);
            } catch (Exception ex) {
                _trace.error(
                        String.format(
                                "GitWorkItemLinkService.associateWorkItem(): Error in assoicating a git commit with a workitem; %s", //$NON-NLS-1$
                                workItemId),
                        ex);
                // the exception is only logged; the remaining work items are still processed
            }
        }
    }

    /**
     * Applies a batch of link and unlink requests for one repository. Commit i is linked to
     * workItemIdsToLink[i], and commitSha1ToUnlink[j] is unlinked from workItemIdsToUnlink[j].
     * Failures are collected in the returned report and do not stop the batch. The caller's
     * workItemIdsToLink array is changed in place when a work item is created for an entry.
     * Argument errors are raised before any lookup or license check.
     */
    @Override
    public WorkItemCommitLinksUpdateReport updateWorkItemCommitLinks(String repositoryKey, CommitInfo[] commits2Link,
            String[] workItemIdsToLink, String[] commitSha1ToUnlink, String[] workItemIdsToUnlink,
            String[] wiKeyWords, String[] wiAttrIds, String[] wiAttrIdAlias) throws TeamRepositoryException {

        GitServiceUtils.Assert(repositoryKey != null, NLS.bind(Messages.getServerString("illegal.argument.method.message"), //$NON-NLS-1$
                "GitWorkItemLinkService.updateWorkItemCommitLinks(): Invalid input"), //$NON-NLS-1$
                IllegalArgumentException.class);

        // Each link array must be paired one to one; for example, 3 commits need exactly 3 work
        // item entries. If there is nothing to link, the unlink list must be non-empty, so a call
        // with neither link nor unlink work is rejected.
        if ((commits2Link != null) && (commits2Link.length > 0)) {
            GitServiceUtils.Assert((workItemIdsToLink != null) && (workItemIdsToLink.length == commits2Link.length),
                    NLS.bind(Messages.getServerString("illegal.argument.method.message"), //$NON-NLS-1$
                            "GitWorkItemLinkService.updateWorkItemCommitLinks(): Invalid input"), //$NON-NLS-1$
                    IllegalArgumentException.class);
        } else {
            GitServiceUtils.Assert((commitSha1ToUnlink != null) && (commitSha1ToUnlink.length > 0),
                    NLS.bind(Messages.getServerString("illegal.argument.method.message"), //$NON-NLS-1$
                            "GitWorkItemLinkService.updateWorkItemCommitLinks(): Both link and unlink params are null"), //$NON-NLS-1$
                    IllegalArgumentException.class);
        }

        // Unlink pairs follow the same rule: both arrays must be the same length. Together with
        // the check above, at least one of the two lists has to be non-empty.
        if ((commitSha1ToUnlink != null) && (commitSha1ToUnlink.length > 0)) {
            GitServiceUtils
                    .Assert((workItemIdsToUnlink != null) && (workItemIdsToUnlink.length == commitSha1ToUnlink.length),
                            NLS.bind(Messages.getServerString("illegal.argument.method.message"), //$NON-NLS-1$
                                    "GitWorkItemLinkService.updateWorkItemCommitLinks(): Invalid input"), //$NON-NLS-1$
                            IllegalArgumentException.class);
        } else {
            GitServiceUtils.Assert((commits2Link != null) && (commits2Link.length > 0),
                    NLS.bind(Messages.getServerString("illegal.argument.method.message"), //$NON-NLS-1$
                            "GitWorkItemLinkService.updateWorkItemCommitLinks(): Both link and unlink params are null"), //$NON-NLS-1$
                    IllegalArgumentException.class);
        }

        // If there are expected attributes to be set for WI creation from
        // commit
        if ((wiAttrIds != null) && (wiAttrIds.length > 0)) {
            GitServiceUtils.Assert(
                    (wiAttrIdAlias != null) && (wiAttrIds.length == wiAttrIdAlias.length),
                    NLS.bind(Messages.getServerString("illegal.argument.method.message"), //$NON-NLS-1$
                            "GitWorkItemLinkService.updateWorkItemCommitLinks(): Invalid input"), //$NON-NLS-1$
                    IllegalArgumentException.class);
        }

        GitServiceUtils.assertLicenses(this, "com.ibm.team.workitem.operation.workItemSave"); //$NON-NLS-1$

        // An unknown repository key fails the assertion below, so the loops after it can always
        // use rDes.
        IGitRepositoryDescriptor rDes = GitServiceUtils.fetchRegisteredRepositoryByKey(this, repositoryKey);

        GitServiceUtils.Assert((rDes != null),
                NLS.bind(Messages.getServerString("illegal.argument.method.message"), //$NON-NLS-1$
                        "GitWorkItemLinkService.updateWorkItemCommitLinks(): Invalid repository key"), //$NON-NLS-1$
                IllegalArgumentException.class);
        IWorkItemServer wis = (IWorkItemServer) GitServiceUtils.GetService(this, IWorkItemServer.class);
        WorkItemCommitLinksUpdateReport report = DtoFactory.eINSTANCE.createWorkItemCommitLinksUpdateReport();
        WorkItemCommitMessageTuple t = null;

        if ((commits2Link != null) && (commits2Link.length > 0)) {
            // The repository's owning process area is fetched once and reused for every work item
            // creation in the batch.
            IProcessAreaHandle hOwner = rDes.getOwner();
            IProcessArea procArea = (IProcessArea) ItemUtils.FetchItemFromHandle(this, hOwner, IProcessArea.class);

            for (int i = 0; i < commits2Link.length; i++) {
                // Holds the id parsed from the comment that is being linked right now. The catch
                // block uses it to report that exact id instead of the array entry, which may be
                // empty or the marker value.
                String currentWorkItemIdToLink = null;

                try {

                    // Before regular attempt to link, check for creation
                    if (GitUtils.isWiCreation(workItemIdsToLink[i])) {
                        List<String> workitemIds = null;
                        try {

                            // A creation failure skips this commit entirely through continue, so
                            // no linking is tried for it. Only cancellations and invalid attribute
                            // specifications are put in the report; any other exception is only
                            // logged.
                            workitemIds = createWorkItem(commits2Link[i], wis, procArea, wiAttrIds, wiAttrIdAlias);
                        } catch (Exception e) {
                            _trace.warn(String.format(
                                    "GitWorkItemLinkService.updateWorkItemCommitLinks(): No work items could be created from comment '%s' for commit %s", //$NON-NLS-1$
                                    commits2Link[i].getCommitComment(), commits2Link[i].getCommitSha1()));

                            // report a cancelled creation with its message
                            if (e instanceof TeamOperationCanceledException) {
                                updateWiCreationReport(commits2Link[i], null, report, e.getMessage());
                            }

                            if (e instanceof IllegalArgumentException) {
                                // the specified work item attributes are invalid
                                updateWiCreationReport(commits2Link[i], null, report,
                                        Messages.getClientString("git.commit.workitem.invalid.attributes.specified")); //$NON-NLS-1$
                            }
                            continue;
                        }

                        // Just take the first one returned
                        // Report WIs created as well
                        if ((workitemIds != null) && (workitemIds.size() > 0)) {
                            // Only the first created id is linked and reported. It overwrites the
                            // creation marker in the caller's array, so the branches below see an
                            // ordinary id. If nothing was created, the entry keeps its original
                            // value and reaches those branches unchanged.
                            workItemIdsToLink[i] = workitemIds.get(0);
                            updateWiCreationReport(commits2Link[i], workItemIdsToLink[i], report, null);
                            _trace.info(String.format(
                                    "GitWorkItemLinkService.updateWorkItemCommitLinks(): work item %s could be created from comment '%s' for commit %s", //$NON-NLS-1$
                                    workItemIdsToLink[i], commits2Link[i].getCommitComment(),
                                    commits2Link[i].getCommitSha1()));
                        }
                    }

                    // If no work item was given, try to discern work items
                    // from the commit comment and link them
                    if (StringUtils.IsNullOrEmpty(workItemIdsToLink[i])) {
                        // An empty entry means ids come from the commit comment itself. Each
                        // parsed id is linked in turn, and a failure on the second id stops the
                        // rest for this commit.
                        String[] wiIds = GitUtils.getWorkItemsFromCommitComment(commits2Link[i].getCommitComment());

                        if ((wiIds != null) && (wiIds.length > 0)) {
                            // link each work item named in the commit comment
                            for (String wiId : wiIds) {
                                currentWorkItemIdToLink = wiId;
                                createLink(wis, rDes, commits2Link[i], wiId, wiKeyWords);
                            }
                            // Cleared after the loop so that a later failure in this iteration is
                            // not credited to the last parsed id.
                            currentWorkItemIdToLink = null;
                        } else {
                            _trace.warn(String.format(
                                    "GitWorkItemLinkService.updateWorkItemCommitLinks(): No work items to discern from comment '%s' for commit %s", //$NON-NLS-1$
                                    commits2Link[i].getCommitComment(), commits2Link[i].getCommitSha1()));
                            // don't report those commits where no work items
                            // are specified
                        }

                    } else if (workItemIdsToLink[i].equals(IGNORE_HASH_AS_WIKEYWORD)) {
                        // Same parsing as above but with the true flag, used when the entry equals
                        // IGNORE_HASH_AS_WIKEYWORD. A comment with no ids is only logged at debug
                        // level and not reported.
                        String[] wiIds = GitUtils.getWorkItemsFromCommitComment(commits2Link[i].getCommitComment(),
                                true);

                        if ((wiIds != null) && (wiIds.length > 0)) {
                            // link each work item named in the commit comment
                            for (String wiId : wiIds) {
                                currentWorkItemIdToLink = wiId;
                                createLink(wis, rDes, commits2Link[i], wiId, wiKeyWords);
                            }
                            currentWorkItemIdToLink = null;
                        } else {
                            if (_trace.isDebugEnabled()) {
                                _trace.debug(String.format(
                                        "GitWorkItemLinkService.updateWorkItemCommitLinks(): No work items to discern from comment '%s' for commit %s", //$NON-NLS-1$
                                        commits2Link[i].getCommitComment(), commits2Link[i].getCommitSha1()));
                            }
                            // don't report those commits where no work items
                            // are specified
                        }
                    } else {
                        // Any other entry is treated as a single work item number and handed to
                        // createLink, which rejects non-numeric text.
                        createLink(wis, rDes, commits2Link[i], workItemIdsToLink[i], wiKeyWords);
                    }

                } catch (Exception e) {
                    // The failure message names the commit SHA-1, the id being linked and the
                    // exception text. The id is currentWorkItemIdToLink when one was in progress,
                    // so a failure on parsed id "42" reports 42 rather than the empty entry.
                    String message = NLS.bind(Messages.getClientString("wi.commit.link.error"), //$NON-NLS-1$
                            new String[] { commits2Link[i].getCommitSha1(),
                                    (currentWorkItemIdToLink != null) ? currentWorkItemIdToLink
                                            : workItemIdsToLink[i],
                                    e.getLocalizedMessage() });
                    if (_trace.isErrorEnabled()) {
                        _trace.error(String.format(
                                "GitWorkItemLinkService.updateWorkItemCommitLinks(): Exception while creating; %s", //$NON-NLS-1$
                                message), e);
                    }
                    t = DtoFactory.eINSTANCE.createWorkItemCommitMessageTuple();
                    t.setCommitSha1(commits2Link[i].getCommitSha1());
                    // Report for the current wid being linked
                    if (currentWorkItemIdToLink != null) {
                        t.setWiId(currentWorkItemIdToLink);
                    } else {
                        t.setWiId(workItemIdsToLink[i]);
                    }
                    t.setMessage(message);
                    report.getLinkFailures().add(t);
                }
            } // end for

        }

        // With no unlink pairs the report is returned right after linking; the validation above
        // has already ensured the link list was non-empty in that case.
        if ((commitSha1ToUnlink == null) || (commitSha1ToUnlink.length <= 0)) {
            return report;
        }

        for (int i = 0; i < commitSha1ToUnlink.length; i++) {
            try {
                // Each unlink pair is handled on its own, so a missing work item for one pair is
                // reported in unlinkFailures and the remaining pairs still run.
                removeLink(wis, rDes, commitSha1ToUnlink[i], workItemIdsToUnlink[i]);
            } catch (Exception e) {
                String message = NLS.bind(Messages.getClientString("wi.commit.unlink.error"), //$NON-NLS-1$
                        new String[] { commitSha1ToUnlink[i], workItemIdsToUnlink[i], e.getLocalizedMessage() });
                _trace.error(String.format(
                        "GitWorkItemLinkService.updateWorkItemCommitLinks(): Exception while removing; %s", //$NON-NLS-1$
                        message));
                t = DtoFactory.eINSTANCE.createWorkItemCommitMessageTuple();
                t.setCommitSha1(commitSha1ToUnlink[i]);
                t.setWiId(workItemIdsToUnlink[i]);
                t.setMessage(message);
                report.getUnlinkFailures().add(t);
            }

        }

        return report;
    }

    /**
     * Update the creation report.
     *
     * @param commit2Link
     * @param workItemIdToLink
     * @param report
     * @param errMsg
     */
    private void updateWiCreationReport(CommitInfo commit2Link, String workItemIdToLink,
            WorkItemCommitLinksUpdateReport report, String errMsg) {
        if ((commit2Link == null) || (report == null)) {
            return;
        }

        WorkItemCommitMessageTuple t = DtoFactory.eINSTANCE.createWorkItemCommitMessageTuple();
        t.setCommitSha1(commit2Link.getCommitSha1());
        t.setWiId(workItemIdToLink);
        boolean wiCreated = ((workItemIdToLink != null));

        if (wiCreated) {
            t.setMessage(Messages.getServerString("git.commit.workitem.created")); //$NON-NLS-1$
            report.getWorkItemCreations().add(t);
        } else {
            t.setMessage(Messages.getServerString("git.commit.workitem.creation.failed") + " " + errMsg + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            report.getLinkFailures().add(t);
        }
    }

    /**
     * Attempt to create work items from the comment of a commit
     *
     * @param commitInfo
     *            commit info on which WI has to be created
     * @param wiSvc
     *            wi server service
     * @param procArea
     *            proc area
     * @param wiAttrIds
     *            list of WI attribute ids
     * @param wiAttrIdAlias
     *            list of WI attribute alias names
     * @return ids of the created work items
     * @throws TeamRepositoryException
     */
    private List<String> createWorkItem(CommitInfo commitInfo, IWorkItemServer wiSvc, IProcessArea procArea,
            String[] wiAttrIds, String[] wiAttrIdAlias) throws TeamRepositoryException {
        List<String> wids = null;

        PushCommitInfo.CommitInfo info = new PushCommitInfo.CommitInfo();
        info.commitComment = commitInfo.getCommitComment();
        info.commitSha1 = commitInfo.getCommitSha1();
        PushCommitInfo ci = new PushCommitInfo(null, null, null, null, null, null, wiAttrIds, wiAttrIdAlias,
                new PushCommitInfo.CommitInfo[] { info }, null);
        CreateWorkItemsFromCommitsOperation createWi = null;
        createWi = new CreateWorkItemsFromCommitsOperation(this, ci, wiSvc, procArea,
                getAuthenticatedContributor(), null);
        // Creation must come before saving, because saveWorkItems persists what createWorkItems
        // built, and the id map is read only after both have run.
        createWi.createWorkItems();
        createWi.saveWorkItems();
        wids = new ArrayList<String>(createWi.getCommitWorkItemMap().values());

        return wids;
    }

    /**
     * Links one commit to one work item and applies that work item's comment metadata (time spent
     * and resolution) in the same save. Metadata problems are thrown only after the save, so the
     * link is stored even when the caller gets an exception. If the commit is already linked, the
     * method returns before saving and before any metadata error is raised.
     */
    private void createLink(IWorkItemServer wis, IGitRepositoryDescriptor grd, CommitInfo commitInfo, String wiId,
            String[] wiKeyWords) throws TeamRepositoryException, NumberFormatException {
        GitServiceUtils.Assert((wis != null) && (grd != null) && (commitInfo != null) && !StringUtils.IsNullOrEmpty(wiId),
                NLS.bind(Messages.getServerString("illegal.argument.method.message"), //$NON-NLS-1$
                        "GitWorkItemLinkService.createLink(): Invalid input"), //$NON-NLS-1$
                IllegalArgumentException.class);

        // A non-numeric id throws NumberFormatException to the caller, where
        // updateWorkItemCommitLinks records it as a link failure.
        int wiNum = Integer.parseInt(wiId);

        IWorkItem workItem = wis.findWorkItemById(wiNum, IWorkItem.FULL_PROFILE, new NullProgressMonitor());

        if (workItem == null) {
            throw new TeamRepositoryException(
                    NLS.bind(Messages.getClientString("no.workitem.found.error"), wiId)); //$NON-NLS-1$
        }

        /*
         * look for WI metadata actions in the comment for this WI
         */
        CommentMetaData commentActions = null;
        String failureMessage = null;
        String resolveAction = null;

        // Metadata is parsed for this work item id only, using the caller's keywords. A parse
        // error is kept and thrown after the save, so it does not stop the link from being
        // created.
        commentActions = GitUtils.getCommentMetaData(commitInfo.getCommitComment(), wiId, wiKeyWords);

        if ((commentActions != null) && !StringUtils.IsNullOrEmpty(commentActions.getParseError())) {
            failureMessage = commentActions.getParseError();
        }

        /*
         * determine if this WI is marked for resolution, if so look up the
         * resolve action among the actions available in its current state
         */
        if ((commentActions != null) && commentActions.isResolved()) {
            _trace.info("WI marked for resolution, checking if it can be resolved"); //$NON-NLS-1$
            IWorkflowInfo wfi = wis.findWorkflowInfo(workItem, new NullProgressMonitor());

            if (wfi != null) {
                Identifier<IWorkflowAction> resolveActionId = wfi.getResolveActionId();

                if (resolveActionId != null) {
                    Identifier<IWorkflowAction>[] actionIds = wfi.getActionIds(workItem.getState2());

                    for (Identifier<IWorkflowAction> actionId : actionIds) {
                        if (actionId.equals(resolveActionId)) {
                            resolveAction = resolveActionId.getStringIdentifier();
                            _trace.info("Resolve is a valid next state for work item-" + wiId); //$NON-NLS-1$
                            break;
                        }
                    }
                }
            }
        }
        // The internal WorkItem type gives access to hasAttribute and to the time spent and
        // estimate values. Changes made to this working copy are written by saveWorkItem3 below.
        @SuppressWarnings("restriction")
        WorkItem workingCopyOriginal = (WorkItem) workItem.getWorkingCopy();
        String timeMessage = null;

        /*
         * check the time spent, if it is present and greater than zero check to
         * ensure the total is not more than the currently estimated value for
         * this WI. If not, or the attribute is invalid use the appropriate
         * message.
         */
        if ((commentActions != null) && (commentActions.getTimeSpent() > 0)) {
            long commentTS = commentActions.getTimeSpent();

            _trace.info("WI has time spent specified, checking if the value is valid"); //$NON-NLS-1$
            // look up the timeSpent and correctedEstimate attributes in the
            // project area of the work item
            IAttribute tsAttribute = wis.findAttribute(workItem.getProjectArea(), TIMESPENT_ATTR,
                    new NullProgressMonitor());
            // If the project area has no time spent attribute, or this work item lacks it, no time
            // is recorded and the invalid-attribute message is raised after the save.
            if ((tsAttribute != null) && (workingCopyOriginal.hasAttribute(tsAttribute))) {
                long currentTS = workingCopyOriginal.getTimeSpent();
                long totalTS = (currentTS > 0) ? (currentTS + commentTS) : commentTS;
                IAttribute ctAttribute = wis.findAttribute(workItem.getProjectArea(), CORRECTEDESTIMATE_ATTR,
                        new NullProgressMonitor());
                long currentEstimate = getCurrentEstimate(workingCopyOriginal, ctAttribute);
                if (currentEstimate >= totalTS) {
                    workingCopyOriginal.setTimeSpent(totalTS);
                } else {
                    timeMessage = NLS.bind(Messages.getClientString("time.more.than.estimate"), wiId); //$NON-NLS-1$
                    _trace.error("Total TimeSpent cannot be more than the estimates for work item " + wiId); //$NON-NLS-1$
                }
            } else {
                timeMessage = NLS.bind(Messages.getClientString("time.invalid.attr"), wiId); //$NON-NLS-1$
                _trace.error("TimeSpent is not a valid attribute for work item " + wiId); //$NON-NLS-1$
            }

        }

        // Existing references are needed both to detect a duplicate link and as the set that
        // saveWorkItem3 writes back with the new reference added.
        IWorkItemReferences references = wis.resolveWorkItemReferences(workItem, new NullProgressMonitor());

        // verify this commit was not already linked
        if (GitResourceURLUtil.HasCommitLink(references, commitInfo, GIT_COMMIT)) {
            _trace.warn(String.format(
                    "GitWorkItemLinkService.createLink(): Link already exists between commit %s and WI %s already exists, skipping creating new link", //$NON-NLS-1$
                    commitInfo.getCommitSha1(), wiId));
            return;
        }

        URI commitURI = URI.create(String.format("%s%s", getPublicRepositoryURL(), //$NON-NLS-1$
                GitResourceURLUtil.GetCommitURL(commitInfo)));
        String commitSummary = commitInfo.getCommitComment();

        if (_trace.isDebugEnabled()) {
            _trace.debug(String.format("GitWorkItemLinkService.createLink(): commitURI = %s", //$NON-NLS-1$
                    commitURI.toString()));
            _trace.debug(String.format("GitWorkItemLinkService.createLink(): commit summary = %s", //$NON-NLS-1$
                    commitSummary));
        }

        IReference reference = IReferenceFactory.INSTANCE.createReferenceFromURI(commitURI, commitSummary);
        references.add(GIT_COMMIT, reference);

        // save while ignoring backlink problems
        final Set<String> additionalSaveParameters = new HashSet<String>();
        additionalSaveParameters.add("com.ibm.team.workitem.common.internal.ignoreBacklinkProblems"); //$NON-NLS-1$

        // The reference set and the working copy are saved together, with resolveAction as the
        // workflow action (null means no transition). Backlink problems are ignored, as in
        // associateWorkItem.
        wis.saveWorkItem3(workingCopyOriginal, references, resolveAction, additionalSaveParameters);

        // Errors are raised in a fixed order after the save: parse error first, then a resolution
        // that could not be applied, then the time message. Only the first one present reaches the
        // caller.
        if (failureMessage != null) {
            _trace.error(failureMessage);
            throw new TeamRepositoryException(failureMessage);
        }

        if ((commentActions != null) && commentActions.isResolved() && (resolveAction == null)) {
            _trace.error("Resolve is not a valid next state for work item-" + wiId); //$NON-NLS-1$
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("wi.commit.resolve.error"), wiId)); //$NON-NLS-1$
        }

        if (timeMessage != null) {
            _trace.error(timeMessage);
            throw new TeamRepositoryException(timeMessage);
        }
    }

    /**
     * Chooses the estimate that caps time spent. It returns the corrected estimate when that
     * attribute exists on the item and its value is zero or more, and the plain duration
     * otherwise. Example: corrected estimate -1 with duration 7200 gives 7200; corrected estimate
     * 3600 gives 3600 whatever the duration.
     */
    private long getCurrentEstimate(WorkItem item, IAttribute ceAttribute) {
        return ((ceAttribute != null) && item.hasAttribute(ceAttribute) && (item.getCorrectedEstimate() >= 0))
                ? item.getCorrectedEstimate()
                : item.getDuration();
    }

    /**
     * Removes at most one reference at the GIT_COMMIT endpoint from the work item: the first one
     * whose parsed commit matches commitSha1, ignoring case, and whose repository key matches grd.
     * A missing work item throws, a work item with no commit references returns quietly, and the
     * item is saved only if something was removed.
     */
    private void removeLink(IWorkItemServer wis, IGitRepositoryDescriptor grd, String commitSha1, String wiId)
            throws TeamRepositoryException {
        GitServiceUtils.Assert((wis != null) && (grd != null) && !StringUtils.IsNullOrEmpty(commitSha1)
                && !StringUtils.IsNullOrEmpty(wiId), NLS.bind(Messages.getServerString("illegal.argument.method.message"), //$NON-NLS-1$
                        "GitWorkItemLinkService.removeLink(): Invalid input"), //$NON-NLS-1$
                IllegalArgumentException.class);

        // As in createLink, a non-numeric id throws NumberFormatException; the caller reports it
        // in unlinkFailures.
        int wiNum = Integer.parseInt(wiId);
        IWorkItem workItem = wis.findWorkItemById(wiNum, IWorkItem.FULL_PROFILE, new NullProgressMonitor());

        if (workItem == null) {
            throw new TeamRepositoryException(
                    NLS.bind(Messages.getClientString("no.workitem.found.error"), wiId)); //$NON-NLS-1$
        }

        IWorkItem wc = (IWorkItem) workItem.getWorkingCopy();
        // References are resolved from the working copy here, and that working copy is what
        // saveWorkItem2 later saves together with the edited reference set.
        IWorkItemReferences references = wis.resolveWorkItemReferences(wc, new NullProgressMonitor());
        List<IReference> wiRefs = references.getReferences(GIT_COMMIT);
        boolean bRemoved = false;

        if ((wiRefs == null) || wiRefs.isEmpty()) {
            _trace.warn(String.format(
                    "GitWorkItemLinkService.removeLink(): No link already exists between commit %s and WI %s already exists, skipping creating new link", //$NON-NLS-1$
                    commitSha1, wiId));
            return;
        }

        for (IReference r : wiRefs) {
            // Only URI references can be parsed back into commit data; any other kind of reference
            // at this endpoint is passed over.
            if ((r != null) && r.isURIReference()) {
                URI linkUri = ((IURIReference) r).getURI();
                CommitInfo cInfo = GitResourceURLUtil.GetCommitDataFromnURI(linkUri);

                if ((cInfo != null) && commitSha1.equalsIgnoreCase(cInfo.getCommitSha1())) {
                    // The same SHA-1 can be linked from a different repository, so a key mismatch
                    // skips that reference and the search continues with the next one.
                    if (!grd.getKey().equalsIgnoreCase(cInfo.getRepositoryKey())) {
                        _trace.warn("GitWorkItemLinkService.removeLink(): The repository key does not match"); //$NON-NLS-1$
                        continue;
                    }

                    if (_trace.isDebugEnabled()) {
                        _trace.debug(String.format(
                                "GitWorkItemLinkService.removeLink(): Found link to commit %s in WI %s. Removing", //$NON-NLS-1$
                                commitSha1, wiId));
                    }

                    references.remove(r);
                    bRemoved = true;
                    // Stopping after the first match leaves any further matching references in
                    // place for a later unlink call.
                    break;
                }
            }
        }

        // With no match the work item is not saved, so an unlink request that finds nothing
        // changes nothing and reports no failure.
        if (bRemoved) {
            wis.saveWorkItem2(wc, references, null);
        }
        return;
    }

}
