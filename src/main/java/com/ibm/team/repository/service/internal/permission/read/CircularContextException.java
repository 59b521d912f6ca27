/*
 * A TeamRepositoryException subtype for circular contexts; its constructor passes the origin and
 * message straight to the superclass.
 */
package com.ibm.team.repository.service.internal.permission.read;

import com.ibm.team.repository.common.TeamRepositoryException;

public class CircularContextException extends TeamRepositoryException 
{
	private static final long serialVersionUID = -306417020741360449L;

	public CircularContextException(Object origin, String message) 
	{
		super(origin, message);
	}
}
