/*
 * Groups the debug REST resources under one servlet. Each request must pass both
 * DebugServiceDisabledGuard and JazzAdminsOrDebugGuard, and the allowMethodParam setting lets a
 * request parameter override the HTTP method.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.repository.service.JazzDefaultGroupRestResource;
import com.ibm.team.repository.service.rest.JazzAdminsOrDebugGuard;

/**
 * Servlet for debug-related services.
 */
@RestResource(
	properties=@Property(name="RestServlet.allowMethodParam", value="*"),
	guards={DebugServiceDisabledGuard.class, JazzAdminsOrDebugGuard.class}
)
public class DebugGroupRestServlet extends JazzDefaultGroupRestResource {

	private static final long serialVersionUID = 1L;

}
