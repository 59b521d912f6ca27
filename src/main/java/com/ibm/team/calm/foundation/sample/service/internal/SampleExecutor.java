/*
 * Runs a registered sample's setup against a given context. The sample's delegate is asked to
 * check and begin setup, then each contribution adds its artifacts, then the delegate ends setup.
 * Progress goes through one SubMonitor whose children are taken in that fixed order. The caller's
 * monitor is marked done even when a step throws.
 */
package com.ibm.team.calm.foundation.sample.service.internal;

import com.ibm.team.calm.foundation.sample.service.ISampleContext;
import com.ibm.team.calm.foundation.sample.service.ISampleContribution;
import com.ibm.team.calm.foundation.sample.service.ISampleDefinition;
import com.ibm.team.calm.foundation.sample.service.SampleException;
import com.ibm.team.calm.foundation.sample.service.internal.registry.SampleDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.text.MessageFormat;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class SampleExecutor {
    static void executeSetup(SampleDefinition sampleDefinition, ISampleContext context, IProgressMonitor monitor)
            throws TeamRepositoryException, SampleException {

        ISampleDefinition sample = sampleDefinition.getSampleDelegate();
        Collection<ISampleContribution> sampleContributions = sampleDefinition.getSampleContributions();
        // The total is 5 ticks plus 11 per contribution, and each contribution's child takes 10 of
        // them; for two contributions the total is 27 ticks.
        SubMonitor progress = SubMonitor.convert(monitor, MessageFormat.format(
                Messages.getClientString("ProjectSetupExecutor.SETTING_UP_SAMPLE"), sampleDefinition.getName()), 5 + //$NON-NLS-1$
                sampleContributions.size() * 11);

        try {
            sample.canCreateSample(context, progress.newChild(1));
            sample.beginSampleSetup(context, progress.newChild(1));
            for (ISampleContribution setupContribution : sampleContributions) {
                /* execute needs 10 ticks */
                setupContribution.contributeArtifacts(context, progress.newChild(10, SubMonitor.SUPPRESS_NONE));
            }
            sample.endSampleSetup(context, progress.newChild(1));
        } finally {
            monitor.done();
        }
    }
}
