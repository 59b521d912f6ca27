package com.ibm.team.scm.common.process;

import java.util.List;

/**
 * The operation data that the SCM service hands to process advisors and participants: the deltas
 * the operation makes (to workspaces, change histories, ...), by kind.
 */
public interface IScmDeltaSource {

	/**
	 * @return the deltas of the operation that are of the given type, in the order they are made
	 */
	<T> List<T> getDeltas(Class<T> deltaType);

	/**
	 * @return whether the operation is of the given operation type (such as
	 * <code>com.ibm.team.scm.server.deliver</code>)
	 */
	boolean matchesOperationType(String operationTypeId);
}
