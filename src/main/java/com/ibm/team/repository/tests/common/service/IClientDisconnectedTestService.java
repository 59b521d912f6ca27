/*
 * Declares a modelled REST service with one operation.
 */
package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IClientDisconnectedTestService extends ITeamModelledRestService {
    /**
     * Returns an int result.
     */
    public int getLongRunningTask();
}
