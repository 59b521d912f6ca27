package com.ibm.team.interop.service.projectmove;

import com.ibm.team.interop.client.rest.IRestExternalRepositoryConnection;
import com.ibm.team.interop.client.rest.InteropClientException;

import java.util.List;

/**
 * Client interface to retrieve interop data from a Rest API for the Project Move copy/validate service
 */
public interface IInteropRestClientForProjectMove {

    /**
     * @return a list of all external repository connections for a given repository URL
     * @throws InteropClientException if anything goes wrong with the connection
     */
    List<IRestExternalRepositoryConnection> getAllExternalRepositoryConnections() throws InteropClientException;

}
