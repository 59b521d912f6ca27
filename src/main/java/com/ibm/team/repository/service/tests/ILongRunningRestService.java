package com.ibm.team.repository.service.tests;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface ILongRunningRestService extends ITeamModelledRestService {
    /**
     * Waits the given number of seconds and then returns
     * @param p the parameters for the call
     * @throws TeamRepositoryException if the wait is interrupted
     */
    public void getLongRunningResult(TestParams p) throws TeamRepositoryException;

    /**
     * sleepValue is read as seconds; the implementation multiplies it by 1000 and does no range
     * check.
     */
    public static class TestParams implements IParameterWrapper {
        public int sleepValue;
    }
}
