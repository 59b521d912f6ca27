/*
 * Renders REST errors: a three-part exception, thrown directly or carried as the cause, is sent as
 * a JSON error, and every other error goes to the inherited renderer.
 */
package com.ibm.team.repository.service.internal.vvc.rest;

import com.ibm.juno.server.RestException;
import com.ibm.team.repository.common.ThreePartRepositoryException;
import com.ibm.team.repository.service.JazzDefaultRestResource;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ThreePartMessageRestResource
	extends JazzDefaultRestResource
{
	private static final long serialVersionUID = 1L;

	@Override
	protected void renderError( HttpServletRequest req, HttpServletResponse res, RestException ex )
		throws IOException
	{
		if (ex instanceof ThreePartRestException) {
			ThreePartRestException.sendJsonError(res, (ThreePartRestException) ex);
		}
		else if( ex.getCause() instanceof ThreePartRestException ){
			ThreePartRestException.sendJsonError(res, (ThreePartRestException)  ex.getCause() );
		}
		else if( ex.getCause() instanceof ThreePartRepositoryException ){
			// The repository-level cause is converted into the REST form so the same JSON sender
			// can handle it.
			ThreePartRestException.sendJsonError(res, new ThreePartRestException( (ThreePartRepositoryException)ex.getCause() ));
		}
		else {
			super.renderError(req, res, ex);
		}
	}
}
