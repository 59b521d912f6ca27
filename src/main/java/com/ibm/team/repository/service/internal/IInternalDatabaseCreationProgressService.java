/*
 * Declares tracking of database creation. start takes the creation service, the server description
 * and a flag for downloading content restorations. trackProgress and reportFailure receive the
 * creation thread, and isCreationInProgress reports the current state.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.rdb.IDatabaseCreationService;

public interface IInternalDatabaseCreationProgressService {

    void trackProgress(Thread creationThread) throws TeamRepositoryException;

    void reportFailure(Thread creationThread, Throwable r);

    void start(IDatabaseCreationService creationService, IServerDescriptionService serverDescription, boolean downloadContentRestorationsAutomatically)
            throws TeamRepositoryException;

    boolean isCreationInProgress() throws TeamRepositoryException;

}
