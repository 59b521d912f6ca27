/*
 * Declares a REST service interface, open to anonymous access by annotation, that adds no methods
 * and only one public string constant.
 */
package com.ibm.team.process.internal.authoring.common.service;

import com.ibm.team.repository.common.AllowAnonymousAccess;
import com.ibm.team.repository.common.transport.ITeamRestService;

@AllowAnonymousAccess
public interface IProcessAuthoringInfoService extends ITeamRestService {

	public static String VIEWER = "viewer";
}
