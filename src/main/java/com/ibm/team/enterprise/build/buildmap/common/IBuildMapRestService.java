/*
 * Declares a REST service that returns a build map, looked up either by build result UUID and
 * build definition id, or by slug.
 */
package com.ibm.team.enterprise.build.buildmap.common;

import com.ibm.team.enterprise.internal.buildmap.common.IBuildMap;
import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IBuildMapRestService extends ITeamRestService {
	public IBuildMap getBuildMap(String buildResultUUID, String buildDefinitionId);
	public IBuildMap getBuildMapForSlug(String slug);
}
