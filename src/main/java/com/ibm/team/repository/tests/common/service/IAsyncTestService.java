package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The two test methods report through a returned String or a checked TeamRepositoryException.
 * postAsyncResult declares no checked exception, so it cannot report a failure to post that way.
 */
public interface IAsyncTestService {

    /**
     * Tests that the ITeamRepository that is in the service request context while
     * the thread is running in the background is the same repository that was
     * used when the request was made.
     *
     * @return
     * @throws TeamRepositoryException
     */
    String testAyncServiceContext() throws TeamRepositoryException;

    /**
     * Tests that a post-transaction task executes the way it should.
     *
     * @return
     * @throws TeamRepositoryException
     */
    String testPostTransactionTasks() throws TeamRepositoryException;

    /**
     * Alerts the client that an async result is ready to be retrieved
     * @param resultPredicate The resultPredicate that will be used to retrieve the result
     * @param wasSuccessful
     * @param wasCancelled
     * @param clientContributor
     */
    void postAsyncResult(String resultPredicate, boolean wasSuccessful, boolean wasCancelled, IContributorHandle clientContributor);

}
