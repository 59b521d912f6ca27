package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Remote interface for a service that acts like an instance of ITestService.
 * but with a different id. The server is expected to return 404 for this interface.
 */
public interface IUnknownService {
    /**
     * Same echo signature as the other echo services here; only the interface type differs.
     */
    public String echo(String arg) throws TeamRepositoryException;
}
