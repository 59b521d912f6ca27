package com.ibm.team.serversplit.common.service.rest;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IJazzRestResource;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans;

/**
 * getIsServerSplitInProgress answers yes or no for the same in-progress tasks that
 * getServerSplitStatus describes in detail.
 */
public interface IServerSplitProgressRestService extends IJazzRestResource {

    /**
     * Return information of all split-in-progress tasks
     * 
     *@throws TeamRepositoryException
     * @return ServerSplitStatus's get instance
     */
    ServerSplitRestResourceBeans.ServerSplitStatus getServerSplitStatus() throws TeamRepositoryException;

    /**
     * Return true if split-in-progress with some tasks
     *
     * @throws TeamRepositoryException
     * @return Boolean
     */
    boolean getIsServerSplitInProgress() throws TeamRepositoryException;

}
