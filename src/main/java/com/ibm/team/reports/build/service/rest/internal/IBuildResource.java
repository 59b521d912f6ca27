/*
 * Gives resources and their resource sets access to the team build service.
 */
package com.ibm.team.reports.build.service.rest.internal;

import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.reports.service.rest.IRepositoryResource;

public interface IBuildResource extends IRepositoryResource {
    ITeamBuildService getBuildService();
}
