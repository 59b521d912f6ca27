package com.ibm.team.lpa.sample.sdk.service;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;

/**
 * Sample tool implements this service, which will be used by LPA to resolve sample artifact references.
 * For example when sample contribution calls {@link ISampleContext#resolveArtifact(IArtifactIdentifier)} method
 */
public interface ISampleArtifactsResolver {
    /**
     * Resolves an external artifact uri to a domain artifact, can return <code>null</code> if the uri can't be
     * interpreted
     * 
     * @param artifactURI
     *            uri to resolve
     * @return domain artifact or <code>null</code> if the artifact can't be found for the uri.
     * @see Location
     * @throws TeamRepositoryException
     *             if something went wrong, like the artifact was not found or the user does not have read permission
     *             for the artifact
     */
    public <T> T resolveArtifact(URI artifactURI) throws TeamRepositoryException;
}
