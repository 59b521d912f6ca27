/*
 * Names the view history REST service type; declares no operations itself.
 */
package com.ibm.team.dashboard.service.internal.markers;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IViewHistoryService extends ITeamRestService
{
}
