package com.ibm.team.repository.common.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * What the query services ask of the read contexts: whether read permissions are checked, and
 * whether the current user can read in a context.
 */
public interface IReadOnlyContextManagerService {

	/**
	 * @return whether read permissions are checked at all
	 */
	boolean isReadPermissionEnabled();

	/**
	 * @return whether the current user can read in the context
	 */
	boolean isUserInContext(UUID context) throws TeamRepositoryException;
}
