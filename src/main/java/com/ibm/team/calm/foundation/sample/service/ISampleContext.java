package com.ibm.team.calm.foundation.sample.service;

import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * 
 * A Sample Context holds the information required to create the example or
 * sample setup.
 * 
 */
public interface ISampleContext {

    /**
     * Returns the OSLC reference for a given artifact identifier or
     * <code>null</code> if the artifact is not found in the context.
     * 
     * @param artifactIdentifier
     *            the artifact identifier
     * @return the artifact reference
     */
    public OSLCReference getArtifact(IArtifactIdentifier artifactIdentifier);

    /**
     * Puts an OSLC reference for a given {@link IArtifactIdentifier
     * artifactIdentifier} in the context.
     * 
     * @param artifactIdentifier
     *            the artifact identifier
     * @param reference
     *            the artifact reference (can <em>not</em> be {@link null})
     */
    public void putArtifact(IArtifactIdentifier artifactIdentifier, OSLCReference reference);

    /**
     * Resolve the artifact references by {@link IArtifactIdentifier
     * artifactIdentifier}.
     * 
     * @param <T>
     * @param artifactIdentifier
     *            the artifact identifier
     * @return the resolved artifact
     * @throws TeamRepositoryException
     */
    public <T> T resolveArtifact(IArtifactIdentifier<T> artifactIdentifier) throws TeamRepositoryException;

    /**
     * @return the plugin version for which the sample context is requested
     */
    public String getVersion();

}
