package com.ibm.team.calm.foundation.sample.money.internal;

import com.ibm.team.calm.foundation.sample.service.AbstractSampleDefinition;
import com.ibm.team.calm.foundation.sample.service.ISampleContext;
import com.ibm.team.calm.foundation.sample.service.SampleException;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Sample definition that adds no checks or setup steps of its own; every hook returns immediately.
 */
public class MoneyMattersSample extends AbstractSampleDefinition {

    /**
     * Never throws SampleException, so this sample's creation is never refused here.
     */
    @Override
    public void canCreateSample(ISampleContext context, IProgressMonitor monitor) throws SampleException {
        // there is nothing that can prevent Money Matters sample from being created
    }
    
    @Override
    public void beginSampleSetup(ISampleContext context, IProgressMonitor monitor) throws TeamRepositoryException {
        // Nothing to do
    }

    @Override
    public void endSampleSetup(ISampleContext context, IProgressMonitor monitor) throws TeamRepositoryException {
        // Nothing to do
    }
}
