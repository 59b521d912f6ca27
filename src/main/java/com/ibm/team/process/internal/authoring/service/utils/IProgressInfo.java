/*
 * Progress record keyed by an operation id: startTask begins it, its percentage and message are
 * read and set, and dispose releases it; every method except getOperationId may throw
 * TeamRepositoryException.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IProgressInfo {
    String getOperationId();

    void startTask(String operationId) throws TeamRepositoryException;

    int getPercentage() throws TeamRepositoryException;

    String getMessage() throws TeamRepositoryException;

    void setMessage(String message) throws TeamRepositoryException;

    void setPercentage(int percentage) throws TeamRepositoryException;

    void dispose() throws TeamRepositoryException;
}
