/*
 * Declares sync operations: fetching access context lists, making a context public, and setting a
 * context's read access from a deferred set of user ids.
 */
package com.ibm.team.integration.lqe.lib.acsync.accesscontext;

import com.ibm.team.integration.lqe.lib.acsync.util.IDeferredSet;

import java.io.IOException;
import java.util.Set;

public interface ISyncHelper {

	Set<AccessContextList> getAccessContextLists() throws IOException;

	void setPublicAccess(AccessContext ac) throws IOException;

	/**
	 * Unlike the other two methods, this one declares no checked IOException.
	 */
	long setReadAccessForContext(AccessContext ac, IDeferredSet<String> userIds, long prevGroupMemberVersion) ;
}
