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

	/**
	 * @param target a team area, project area or contributor
	 * @return a new share of the query with the target, not yet among these associations
	 */
	IAssociation createAssociation(IAuditableHandle target);

	/**
	 * Shares the query with the association's target.
	 */
	void associate(IAssociation association);

	/**
	 * Removes all shares: the query becomes personal.
	 */
	void disassociateAll();
}
