/*
 * Declares save and delete operations for change events.
 */
package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IChangeEventTestService {

    /**
     * Takes a full IChangeEvent and returns an IChangeEvent.
     */
    IChangeEvent save(IChangeEvent input) throws TeamRepositoryException;

    /**
     * Delete needs only a handle, not the full event.
     */
    void delete(IChangeEventHandle input) throws TeamRepositoryException;

}
