package com.ibm.team.workitem.common.query;

import java.util.Collection;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown when a query's expression is resolved while some of its parameter variables have no
 * value bound to them.
 */
public class UnboundQueryParameterException extends TeamRepositoryException {

	private static final long serialVersionUID= 1L;

	/**
	 * @param unboundVariables the parameter variables that have no value
	 */
	public UnboundQueryParameterException(Collection<?> unboundVariables) {
		super(createMessage(unboundVariables));
	}

	private static String createMessage(Collection<?> unboundVariables) {
		StringBuilder message= new StringBuilder("Query parameters without a value:"); //$NON-NLS-1$
		for (Object variable : unboundVariables) {
			message.append(' ').append(variable);
		}
		return message.toString();
	}
}
