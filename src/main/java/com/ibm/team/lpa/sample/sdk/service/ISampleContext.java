package com.ibm.team.lpa.sample.sdk.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IOSLCReference;

/**
 * Context object provided to {@link ISampleDefinition} and {@link ISampleContribution} contributions to get access to
 * the artifacts mapping.
 */
public interface ISampleContext {

    /**
     * @return The LPA artifact mapping for the provided artifact identifier or <code>null</code> if it can't be found
     */
    public IOSLCReference getArtifact(IArtifactIdentifier<?> artifactIdentifier);

    /**
     * Add an LPA artifact mapping for the provided artifact identifier. If the provided artifact identifier is in the
     * list, the provided artifact it the new mapping for it, otherwise its a new artifact added by the sample and the
     * artifact identifier has to be made available to the other sample contributions.
     */
    public void putArtifact(IArtifactIdentifier<?> artifactIdentifier, IOSLCReference artifact);

    /**
     * Resolves an artifact provided as artifact identifier to a domain artifact, can return <code>null</code> if the uri
     * can't be interpreted
     * 
     * @param artifactIdentifier
     *            {@link IArtifactIdentifier} to resolve
     * @return domain artifact or <code>null</code> if the artifact can't be found for the uri.
     * @see IArtifactIdentifier
     * @throws TeamRepositoryException
     *             if something went wrong, like the artifact was not found or the user does not have read permission
     *             for the artifact
     */
    public <T> T resolveArtifact(IArtifactIdentifier<T> artifactIdentifier) throws TeamRepositoryException;

    /**
     * @return The tool requested sample version
     */
    public String getVersion();

    /**
     * @return The tool requested sample iteration, it's a positive integer that is increased when LPA makes backward
     *         "compatible" changes in the sample contents or in the LPA API
     */
    public int getIteration();

    /**
     * Sets the operation status
     * 
     * @param failureMessage
     *            error message if operation failed
     * @throws if
     *             the domain was not set through {@link #setDomain(String)}
     */
    public void setCreateStatus(String failureMessage) throws SampleException;

    /**
     * Sets the operation status
     * 
     * @param failureMessage
     *            error message if operation failed
     * @throws if
     *             the domain was not set through {@link #setDomain(String)}
     */
    public void setLinkStatus(String failureMessage) throws SampleException;

    /**
     * Sets the domain name, called when sample contribution should start
     * 
     * @throws if
     *             the domain was not an expected value
     */
    public void setDomain(String domain) throws SampleException;
}
