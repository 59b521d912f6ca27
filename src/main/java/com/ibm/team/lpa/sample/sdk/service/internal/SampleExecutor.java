/*
 * Runs one registered sample against a context in a fixed order: the definition's canCreateSample,
 * its beginSampleSetup, every contribution in collection order, then its endSampleSetup. Any
 * exception stops the remaining steps and propagates to the caller, while the caller's monitor is
 * marked done in every case.
 */
package com.ibm.team.lpa.sample.sdk.service.internal;

import com.ibm.team.lpa.sample.sdk.service.ISampleContext;
import com.ibm.team.lpa.sample.sdk.service.ISampleContribution;
import com.ibm.team.lpa.sample.sdk.service.ISampleDefinition;
import com.ibm.team.lpa.sample.sdk.service.SampleException;
import com.ibm.team.lpa.sample.sdk.service.internal.registry.SampleDefinition;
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

        // Total work is 5 plus 11 per contribution; with two contributions that is 27 units, and
        // the steps below claim 1, 1, 10, 10 and 1.
        SubMonitor progress = SubMonitor.convert(monitor, MessageFormat.format(Messages
                .getClientString("ProjectSetupExecutor.SETTING_UP_SAMPLE"), sampleDefinition.getName()), //$NON-NLS-1$
                5 + sampleContributions.size() * 11);
        try {
            // make sure we can create this sample
            sample.canCreateSample(context, progress.newChild(1));

            // any initializations before the sample contributions
            sample.beginSampleSetup(context, progress.newChild(1));

            // contributions
            for (ISampleContribution setupContribution : sampleContributions) {
                // Flags 0 drops SubMonitor's default suppression of the child's beginTask, so a
                // contribution's own task name reaches the parent monitor.
                setupContribution.contributeArtifacts(context, progress.newChild(10, 0));
            }

            // any initializations after the sample contributions
            sample.endSampleSetup(context, progress.newChild(1));
        } finally {
            // Runs after both success and failure, on the monitor the caller passed in.
            monitor.done();
        }
    }
}
