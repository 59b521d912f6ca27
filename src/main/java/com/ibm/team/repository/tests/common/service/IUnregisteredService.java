package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Remote interface for a service that should not be registered with the server. The server is expected to return 404
 * for attempts to use this service.
 */
public interface IUnregisteredService {
    /**
     * Same echo signature as IUnknownService; a failure reaches the caller as
     * TeamRepositoryException or an unchecked exception.
     */
    public String echo(String arg) throws TeamRepositoryException;
}
