/*
 * Adds no members; it joins the REST service and IToolsService contracts.
 */
package com.ibm.team.jrs.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IMultiHttpHeadService extends ITeamRestService, IToolsService {

}
