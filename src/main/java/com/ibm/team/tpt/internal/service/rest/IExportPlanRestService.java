/*
 * Marker interface that registers ExportPlanRestService as a raw REST service and adds no methods.
 */
package com.ibm.team.tpt.internal.service.rest;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IExportPlanRestService extends ITeamRestService {

}
