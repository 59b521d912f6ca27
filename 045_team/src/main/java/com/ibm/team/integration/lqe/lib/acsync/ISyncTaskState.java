package com.ibm.team.integration.lqe.lib.acsync;

import com.ibm.team.integration.lqe.lib.acsync.accesscontext.AccessContext;

import java.io.IOException;

/**
 * Per-access-context record of what the last sync saw. SyncTask compares it with current project
 * data to decide whether group membership must be rebuilt.
 */
public interface ISyncTaskState {

	/**
	 * @param ac
	 * @return the timestamp of the project area which is being sync'd when the last modification data sync was triggered for
	 *         this access context. Null is returned if an access context has never been processed.
	 */
	public Long getContextModificationTime(AccessContext ac);

	/**
	 * @param ac
	 * @return The version of the user group/members list the last time this access control was processed. Return value of 0
	 *         means the ac has not been processed before.
	 */
	public long getUserGroupMemberVersion(AccessContext ac);

	/**
	 * SyncTask writes this after every matched context, including public ones.
	 */
	public void setContextModificationTime(AccessContext ac, long modifiedSince)
			throws IOException;

	/**
	 * SyncTask never calls this for public contexts.
	 */
	public void setUserGroupMembersVersion(AccessContext ac, long version)
			throws IOException;

}
