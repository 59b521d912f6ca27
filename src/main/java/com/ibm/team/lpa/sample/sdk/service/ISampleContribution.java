/*
 * One step of a sample that adds artifacts through the shared context; SampleExecutor runs every
 * contribution between beginSampleSetup and endSampleSetup.
 */
package com.ibm.team.lpa.sample.sdk.service;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISampleContribution {

    public void contributeArtifacts(ISampleContext context, IProgressMonitor monitor)
            throws TeamRepositoryException, SampleException;
}
