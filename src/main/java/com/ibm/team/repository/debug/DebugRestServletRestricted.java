package com.ibm.team.repository.debug;

import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.repository.service.rest.JazzDebugGuard;

/**
 * Base of the debug REST services that reach further than the others (JVM dumps, the services'
 * internals, the access list itself).
 * <p>
 * On top of the checks of {@link DebugRestServlet}, every request passes {@link JazzDebugGuard}: the
 * caller must be in the <code>JazzDebug</code> role, be granted the service's class in the access list
 * (<code>AccessMgr</code>), or be named in the system property
 * <code>com.ibm.team.repository.debug.users</code>.
 */
@RestResource(
	guards={
		JazzDebugGuard.class
	}
)
public abstract class DebugRestServletRestricted extends DebugRestServlet {

	private static final long serialVersionUID = 1L;

}
