/*
 * Declares one no-argument operation that returns a string and may throw TeamRepositoryException.
 */
package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IReadOnlyModeTestService {

    public String testMethod() throws TeamRepositoryException;
}
