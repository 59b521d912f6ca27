package com.ibm.team.calm.foundation.sample.service;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * Contributes the setup artifacts of a plugin to a sample.
 * <p>
 * Implement this interface to contribute additional artifacts to an existing
 * sample context. These artifacts will be available the next time any
 * contribution to the same sample context uses
 * {@link ISampleContext#resolveArtifact(IArtifactIdentifier)} to access their
 * content.
 * 
 */
public interface ISampleContribution {
    /**
     * Contribute sample artifacts.
     * 
     * @param context
     * @param monitor
     * @throws TeamRepositoryException
     * @throws SampleException
     *             if the sample could not be set up.
     */
    public void contributeArtifacts(ISampleContext context, IProgressMonitor monitor)
            throws TeamRepositoryException, SampleException;
}
