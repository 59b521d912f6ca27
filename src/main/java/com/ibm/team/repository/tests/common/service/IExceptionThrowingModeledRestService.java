/*
 * Declares a modelled REST service whose single call can return only normally or by throwing.
 */
package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IExceptionThrowingModeledRestService extends ITeamModelledRestService {
    /**
     * Public message text shared by callers and implementations.
     */
    public static final String ERROR_MESSAGE = "This is the thrown exception";
    
    /**
     * Returns void, so TeamRepositoryException is the only result it can report.
     */
    public void getThrownException() throws TeamRepositoryException;
}
