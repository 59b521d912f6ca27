/*
 * Declares one string-in, string-out operation that may throw TeamRepositoryException.
 */
package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface INotRemotableService {
    public String echo(String arg) throws TeamRepositoryException;
}
