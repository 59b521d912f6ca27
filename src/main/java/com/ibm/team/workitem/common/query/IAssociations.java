package com.ibm.team.workitem.common.query;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * The team areas, project areas and contributors a stored query is shared with.
 */
public interface IAssociations {

	/**
	 * @return whether the query is shared with the given item
	 */
	boolean containsTarget(IAuditableHandle target);
}
