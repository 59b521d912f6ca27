/*
 * Lifecycle hooks of one sample: SampleExecutor calls canCreateSample, then beginSampleSetup, then
 * each contribution, then endSampleSetup, all with the same context, and an exception from any
 * hook skips every later step.
 */
package com.ibm.team.lpa.sample.sdk.service;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISampleDefinition {

    public void canCreateSample(ISampleContext context, IProgressMonitor monitor)
            throws TeamRepositoryException, SampleException;

    public void beginSampleSetup(ISampleContext context, IProgressMonitor monitor)
            throws TeamRepositoryException, SampleException;

    public void endSampleSetup(ISampleContext context, IProgressMonitor monitor)
            throws TeamRepositoryException, SampleException;

}
