/*
 * Declares the contract for the phases of a split operation: eight methods take an
 * IServerSplitHelperService and return a boolean, while interruptRunningTask takes no argument.
 * Every method may throw TeamRepositoryException, so callers must handle that checked failure as
 * well as a false result.
 */
package com.ibm.team.serversplit.task.operations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.serversplit.common.service.IServerSplitHelperService;

/**
 * Interface to perform the steps of a ServerSplit operation.
 */
public interface IPhaseOperator {

    /**
     * The interface does not fix what true or false means, nor the order in which callers invoke
     * these methods.
     */
    boolean prerequisiteCheck(IServerSplitHelperService helperService) throws TeamRepositoryException;

    boolean initializeOnSource(IServerSplitHelperService helperService) throws TeamRepositoryException;

    boolean initializeOnTarget(IServerSplitHelperService helperService) throws TeamRepositoryException;

    boolean processActivities(IServerSplitHelperService helperService) throws TeamRepositoryException;

    boolean finalizeOnSource(IServerSplitHelperService helperService) throws TeamRepositoryException;

    boolean finalizeOnTarget(IServerSplitHelperService helperService) throws TeamRepositoryException;

    boolean validateOnSource(IServerSplitHelperService helperService) throws TeamRepositoryException;

    boolean validateOnTarget(IServerSplitHelperService helperService) throws TeamRepositoryException;

    /**
     * Unlike the phase methods, this one receives no helper service.
     */
    boolean interruptRunningTask() throws TeamRepositoryException;
    
}
