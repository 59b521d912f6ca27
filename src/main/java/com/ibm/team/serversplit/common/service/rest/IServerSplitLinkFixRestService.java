package com.ibm.team.serversplit.common.service.rest;

import com.ibm.juno.server.annotation.Content;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IJazzRestResource;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans;

/**
 * isServerActive returns a boxed Boolean, so a caller unboxing it must be ready for null.
 * postFixLink expects every field of the LinkFixDataBean to be filled in.
 */
public interface IServerSplitLinkFixRestService extends IJazzRestResource {

    /**
     * Returns <code>true</code> if the service is able to fully respond to a request. May return
     * <code>false</code> in a service whose capabilities are degraded but available.
     *
     * @return true or false
     */
    Boolean isServerActive();

    /**
     * Set a linkFix entry based on the linkFix data map passed in LinkFixDataBean
     *
     * @param linkFixData is a fully formed LinkFixDataBean
     * @return a ServerSplitRestResourceBeans.Status
     */
    ServerSplitRestResourceBeans.Status postFixLink(@Content ServerSplitRestResourceBeans.LinkFixDataBean linkFixData) throws TeamRepositoryException;
}
