package com.ibm.team.git.common.internal;

import com.ibm.team.git.common.CommitInfo;
import com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Work item ids may be given as UUIDs or as URIs. In updateWorkItemCommitLinks, commits carries
 * the full commit details. commitsToLink and commitsToUnlink are bare SHA-1 lists that choose
 * which commits are linked to or unlinked from the given work items.
 */
public interface IGitWorkItemLinkService {

    /**
     * Operation identifier of the Git work item link operation.
     */
    public static final String GIT_WILINK_OPERATION_ID = "com.ibm.team.scm.git.wilink";

    /**
     * Associate the specified set of work items to a Git commit.
     * @param  commit         The structure that uniquely identifies a Git commit, defined as an
     *                         instance of {@link CommitInfo}.
     * @param workItemIds    UUID/URI for the work items to link to the commit
     * @throws TeamRepositoryException
     */
    @Deprecated
	public void associateWorkItem(
					CommitInfo commit,
					String[] workItemIds)
	throws TeamRepositoryException;
	/**
	 * Associate/disassociate the specified set of work items to/from Git commits.
	 *
	 * @param  repositoryId       The repository of concern
	 * @param commits             The array of structure that uniquely identifies a Git commit, defined as
	 *        an instance of {@link CommitInfo}.
	 * @param workItemIdsToLink   UUID/URI for the work items to link to the commit
	 * @param workItemIdsToUnlink  UUID/URI for the work items to disassociate to the commit
	 * @param commitsToLink       Array of SHA1 ids of the commits to be linked
	 * @param commitsToUnlink     Array of SHA1 ids of the commits to be unlinked
	 *
	 * @return A structure that contains details of the update back to the caller.
	 * @throws TeamRepositoryException for TX failure.
	 */
	public WorkItemCommitLinksUpdateReport updateWorkItemCommitLinks(
					String repositoryId,
					CommitInfo[] commits,
					String[] workItemIdsToLink,
					String[] workItemIdsToUnlink,
					String[] commitsToLink,
					String[] commitsToUnlink)
	throws TeamRepositoryException;

}
