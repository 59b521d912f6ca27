package com.ibm.team.repository.common;

/**
 * An auditable item: each save makes a new state and the earlier ones are kept.
 */
public interface IAuditable extends IManagedItem, IAuditableHandle {

	/**
	 * @return the state this one was saved over, or null for the first state
	 */
	IAuditableHandle getPredecessorState();

	/**
	 * @return the other state this one was merged from, or null
	 */
	IAuditableHandle getMergePredecessorState();
}
