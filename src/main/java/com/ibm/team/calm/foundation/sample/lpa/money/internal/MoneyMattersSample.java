/*
 * Sample definition whose check and setup hooks are all empty. canCreateSample returns normally
 * without throwing SampleException, and the begin and end setup hooks return without touching the
 * context or the progress monitor.
 */
package com.ibm.team.calm.foundation.sample.lpa.money.internal;

import com.ibm.team.lpa.sample.sdk.service.AbstractSampleDefinition;
import com.ibm.team.lpa.sample.sdk.service.ISampleContext;
import com.ibm.team.lpa.sample.sdk.service.SampleException;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public class MoneyMattersSample extends AbstractSampleDefinition {

	public MoneyMattersSample() {
	}
	
	@Override
	public void canCreateSample(ISampleContext xSampleContext,
			IProgressMonitor xMonitor) throws SampleException {
	}

	/**
	 * Both setup hooks declare TeamRepositoryException, but their empty bodies never raise it.
	 */
	@Override
	public void beginSampleSetup(ISampleContext xSampleContext,
			IProgressMonitor xMonitor) throws TeamRepositoryException {

	}

	@Override
	public void endSampleSetup(ISampleContext xSampleContext,
			IProgressMonitor xMonitor) throws TeamRepositoryException {	
	}

}
