package com.ibm.team.repository.common;

/**
 * An auditable item: each save makes a new state and the earlier ones are kept.
 */
public interface IAuditable extends IManagedItem, IAuditableHandle {

	/**
	 * The name of the property holding the predecessor state.
	 */
	String PREDECESSOR_STATE_PROPERTY = "predecessor"; //$NON-NLS-1$

	/**
	 * @return the state this one was saved over, or null for the first state
	 */
	IAuditableHandle getPredecessorState();

	/**
	 * @return the other state this one was merged from, or null
	 */
	IAuditableHandle getMergePredecessorState();
}
