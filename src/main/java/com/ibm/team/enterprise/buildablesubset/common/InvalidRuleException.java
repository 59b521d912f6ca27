/*
 * Repository exception for a rule that is rejected, built from a message and optionally a cause.
 */
package com.ibm.team.enterprise.buildablesubset.common;

import com.ibm.team.repository.common.TeamRepositoryException;

public class InvalidRuleException extends TeamRepositoryException {
	public InvalidRuleException(String message){
		super(message);
	}
	
	public InvalidRuleException(String message, Throwable t){
		super(message,t);
	}
}
