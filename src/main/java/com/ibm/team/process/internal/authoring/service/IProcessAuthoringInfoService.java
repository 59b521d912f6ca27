/*
 * Declares a REST service type, open to anonymous access, that carries one string constant.
 */
package com.ibm.team.process.internal.authoring.service;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

@AllowAnonymousAccess
public interface IProcessAuthoringInfoService extends ITeamRestService {
	public static final String VIEWER = "viewer";
}
