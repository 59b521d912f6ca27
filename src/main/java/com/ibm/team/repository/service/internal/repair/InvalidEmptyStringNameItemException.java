/*
 * Checked exception thrown by the validity context repair when a fetched item's name is not empty;
 * the no-argument form passes a null message.
 */
package com.ibm.team.repository.service.internal.repair;

import com.ibm.team.repository.common.TeamRepositoryException;

public class InvalidEmptyStringNameItemException extends TeamRepositoryException {
	
	public InvalidEmptyStringNameItemException(String message) {
		super(message);
	}
	
	public InvalidEmptyStringNameItemException() {
		this(null);
	}

	

}
