/*
 * Blocks installing a team server offering when another one is already installed in the target
 * profile or is selected in the same install. evaluate adapts the context to the agent and the
 * current job. While the agent checks prerequisites, it scans all selected jobs; otherwise it
 * scans the profile's installed offerings. A match produces an error status whose message names
 * both offerings.
 */
package com.ibm.team.teamconcert.install.prereq.server.share;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CheckForInstalledServers implements ISelectionExpression {

	private static final String TEAM_SERVER_OFFERING_ID = "com.ibm.team.teamconcert.server."; //$NON-NLS-1$
	private static final String PLUG_ID = "com.ibm.team.teamconcert.install.prereq.server.share"; //$NON-NLS-1$
	/**
	 * Number of server offerings at which the check fails; it also sizes the array that collects
	 * them.
	 */
	private static final byte NUMBER_OF_UNSUPPORTED_SERVERS_IN_PROFILE = 2;

	@Override
	public IStatus evaluate(EvaluationContext context) {

        IAdaptable adaptable;
        IAgentJob job = null;
        IAgent theAgent = null;

        // A context that cannot adapt passes the check.
        if (context instanceof IAdaptable)
            adaptable = (IAdaptable)((IAdaptable)context);
        else
            return Status.OK_STATUS;

        theAgent = (IAgent)adaptable.getAdapter(IAgent.class);
        job = (IAgentJob)adaptable.getAdapter(IAgentJob.class);

        // A missing job or a non-install job falls through to OK.
        if (job != null && job.isInstall() ) {
        	IAgentJob[] allInstallOfferings = (IAgentJob[])adaptable.getAdapter(IAgentJob[].class);

        	if (theAgent != null && theAgent.isCheckingPrerequisites()) {
        		return checkForMultipleServersSelection(allInstallOfferings);
        	}

        	IOffering[] offerings = job.getAssociatedProfile().getInstalledOfferings();

        	for (IOffering offering : offerings) {
        		// Matching is by identity prefix, and the first installed match ends the scan.
        		if (offering.getIdentity().toString().startsWith(TEAM_SERVER_OFFERING_ID)) {
        			Object[] offeringsInfo = createOfferingsInfoArray(job.getOffering(), offering);
        			return createErrorStatus(offeringsInfo);
        		}
        	}
        }

		return Status.OK_STATUS;
	}

	private IStatus checkForMultipleServersSelection(IAgentJob[] allInstallOfferings) {
		// Fewer than two jobs cannot hold two server offerings.
		if (allInstallOfferings.length < NUMBER_OF_UNSUPPORTED_SERVERS_IN_PROFILE)
			return Status.OK_STATUS;

		byte numFound = 0;
		IOffering[] twoServerOfferings = new IOffering[NUMBER_OF_UNSUPPORTED_SERVERS_IN_PROFILE];
		for (IAgentJob job : allInstallOfferings) {
			if (job.getOffering().getIdentity().toString().startsWith(TEAM_SERVER_OFFERING_ID)) {
				// The counter rises before the test, so the index stays at 0 or 1. For jobs
				// [server A, client, server B], A lands at 0 and B at 1, and the count of 2
				// returns the error.
				twoServerOfferings[numFound++]=job.getOffering();
				if (numFound == NUMBER_OF_UNSUPPORTED_SERVERS_IN_PROFILE){
					Object[] offeringsInfo = createOfferingsInfoArray(twoServerOfferings[0],twoServerOfferings[1]);
					return createErrorStatus(offeringsInfo);
				}
			}
		}
		return Status.OK_STATUS;
	}

	private IStatus createErrorStatus(final Object[] offeringsInfo) {
		return new Status(IStatus.ERROR,
				PLUG_ID,
				-1,
				(Messages.getString("CheckForInstalledServers.AnotherServerInstalledError", offeringsInfo)), //$NON-NLS-1$
						null);
	}
	private Object[] createOfferingsInfoArray(IOffering jobOffering, IOffering installedOffering) {
		// Index 0 holds the job's offering and index 1 the other one, each as name, space and
		// version.
		Object[] offeringsInfo = {
				jobOffering.getName()+ " " + jobOffering.getInformation().getVersion(), //$NON-NLS-1$
				installedOffering.getName() + " "+ installedOffering.getInformation().getVersion() }; //$NON-NLS-1$
		return offeringsInfo;
	}

}
