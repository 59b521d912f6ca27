package com.ibm.team.repository.service.tests;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

public class LongRunningRestService extends AbstractService implements ILongRunningRestService {

    /**
     * 
     * Waits the given number of seconds and then returns
     * @param parms the parameters for the call
     * @throws TeamRepositoryException 
     *
     */
    @Override
    public void getLongRunningResult(TestParams parms) throws TeamRepositoryException {
        try {
            int sleepValue = parms.sleepValue;

            // Converts seconds to milliseconds in int arithmetic, so 30 gives 30000 ms. Values
            // above 2147483 overflow, and a negative result makes sleep throw
            // IllegalArgumentException.
            Thread.sleep(sleepValue * 1000);

        } catch (InterruptedException e) {
            // An interrupted wait reaches the caller as a TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }

    }

}
