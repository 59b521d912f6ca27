/*
 * Reports an operation a resource class does not perform, as a WvcmException. The class and
 * location constructors always use FORBIDDEN.
 */
package com.ibm.team.connector.scm.client;

import javax.wvcm.Location;
import javax.wvcm.WvcmException;

public class JzRepoNYIException extends WvcmException
{
	
	public JzRepoNYIException( String message, ReasonCode reasonCode )
	{
		super( message, reasonCode );
	}
	
	public JzRepoNYIException( Class<?> cl, String opDescription, Location loc )
	{
		super( "Class '" + cl.getName() + "' does not implement the operation '" + opDescription + "' with location '" + loc.string() + "'", 
				ReasonCode.FORBIDDEN );
	}

	public JzRepoNYIException( Object NYI, String opDescription, Location loc )
	{
		// Names the object's runtime class.
		this( NYI.getClass(), opDescription, loc );
	}

}
