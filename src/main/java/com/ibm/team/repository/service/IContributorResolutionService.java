package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Maps between contributor handles and contributor URIs, one direction per method. Both lookups
 * may fail with TeamRepositoryException.
 */
public interface IContributorResolutionService {
    /**
     * Obtain the URI of the given contributor handle
     *
     * @param contributorHandle
     *            the handle of the contributor whose URI is required.
     * @return the URI identifying the contributor.
     */
    public String getURIForContributor(IContributorHandle contributorHandle) throws TeamRepositoryException;
    
    /**
     * Obtain the IContributor (as an opaque IContributorHandle object) given a URI.
     *
     * @param URI
     *            the URI of the contributor
     * @return the IContributor (as an opaque IContributorHandle object)
     * 
     */
    public IContributorHandle getContributorForURI(String URI) throws TeamRepositoryException;
}
