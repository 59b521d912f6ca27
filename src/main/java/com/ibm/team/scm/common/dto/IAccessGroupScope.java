package com.ibm.team.scm.common.dto;

import com.ibm.team.repository.common.UUID;

/**
 * A read scope that lets the members of an access group read.
 */
public interface IAccessGroupScope extends IReadScope {

	/**
	 * @return the context id of the access group whose members may read
	 */
	UUID getAccessGroupId();
}
