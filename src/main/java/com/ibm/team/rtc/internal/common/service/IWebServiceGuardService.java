/*
 * Declares one check on a class and method name, failing by throwing TeamRepositoryException.
 */
package com.ibm.team.rtc.internal.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IWebServiceGuardService {
    public void validateCall(Class<?> clazz, String methodName) throws TeamRepositoryException;
}
