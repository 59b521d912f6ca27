package com.ibm.team.scm.common.dto;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A read scope of a contributor's workspace that defers to the read access of another item (a project area, team area or access group).
 */
public interface IContributorDeferringScope extends IReadScope {

	/**
	 * @return the item whose read access is deferred to
	 */
	IAuditableHandle getScope();

	void setScope(IAuditableHandle scope);
}
