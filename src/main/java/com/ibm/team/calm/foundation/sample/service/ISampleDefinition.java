package com.ibm.team.calm.foundation.sample.service;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * The sample definition provides the initial sample context and performs
 * pre-check and post-processing for the additional sample contributions.
 * 
 */
public interface ISampleDefinition {

    /**
     * Tests if the sample can be created in the current repository. This
     * method is invoked before setting up the sample.
     * 
     * @param context
     * @param monitor
     * @throws TeamRepositoryException
     * @throws SampleException
     *             if the current repository does not meet the precondition for
     *             creating any example, e.g. if content is required by the
     *             example but this content is not present. This exception will
     *             abort the execution of the example and any additional
     *             contributions.
     */
    public void canCreateSample(ISampleContext context, IProgressMonitor monitor)
            throws TeamRepositoryException, SampleException;

    /**
     * Set up the sample context described within this sample definition. This
     * method is invoked before any additional sample contributions are
     * processed.
     * 
     * @param context
     * @param monitor
     * @throws TeamRepositoryException
     * @throws SampleException
     *             if the sample could not be set up.
     */
    public void beginSampleSetup(ISampleContext context, IProgressMonitor monitor)
            throws TeamRepositoryException, SampleException;

    /**
     * Tidy up the context. This method is invoked after all sample
     * contributions have been processed.
     */
    public void endSampleSetup(ISampleContext context, IProgressMonitor monitor)
            throws TeamRepositoryException, SampleException;

}
