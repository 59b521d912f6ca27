package com.ibm.team.integration.lqe.lib.acsync.accesscontext;

import com.ibm.team.integration.lqe.lib.acsync.util.IDeferredSet;

import java.io.IOException;
import java.util.Set;

/**
 * Helper for synchronizing access contexts.
 */
public interface ISyncHelper {

	/**
	 * Returns a set of all AccessContextList objects the ISyncHelper knows
	 * about.
	 * 
	 * @return A set of AccessContextList objects
	 * @throws IOException
	 *             If a server error occurs.
	 */
	public Set<AccessContextList> getAccessContextLists() throws IOException;

	/**
	 * Synchronizes public access for the given AccessContext
	 * 
	 * @param ac
	 *            The AccessContext
	 * @throws IOException
	 *             If a server error occurs.
	 */
	public void setPublicAccess(AccessContext ac) throws IOException;

	/**
	 * Synchronizes read access for the given AccessContext
	 * 
	 * @param ac
	 *            The AccessContext
	 * @param userIds
	 *            A IDeferredSet that lazily computes the set of user ids which
	 *            should have read access to the AccessContext.
	 * @param userGroupMemberVersion
	 *            The version of the user group that was last modified, may be
	 *            <code>null</code>.
	 * @return The new version of the user group that was modified, or
	 *         <code>null</code> if no group changes were made.
	 */
	public String setReadAccessForContext(AccessContext ac, IDeferredSet<String> userIds, String userGroupMemberVersion);
}
