/*
 * Decides whether the authenticated contributor may cancel a pending build request, acting only
 * when the operation data is an IBuildRequest. run first clears the two option flags, then fills
 * them from the "allow" children of the advisor configuration. The contributor who initiated the
 * request always passes. With the team option set, any member of the operation's process area also
 * passes. Anyone else gets one problem entry for each configured option, so with neither option
 * configured a non-owner is let through with no problem reported.
 */
package com.ibm.team.build.internal.service.process.advisor;

import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import org.eclipse.core.runtime.IProgressMonitor;

public class CancelPendingRequestAdvisor extends AbstractService implements
IOperationAdvisor {

	public static final String ELEMENT_ALLOW = "allow";
	public static final String ATTRIBUTE_CANCELER = "canceler";
	public static final String ATTRIBUTE_VALUE_REQUESTER = "requester";
	public static final String ATTRIBUTE_VALUE_TEAM = "team";

	// allow the request if this contributor is the one who originally requested the
	// build.
	private boolean fMustOwnRequest = false;

	// allow the request if this contributor is a team member
	private boolean fTeamMustOwnRequest = false;

	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector,
			IProgressMonitor monitor) throws TeamRepositoryException {

		if (operation.getOperationData() instanceof IBuildRequest) {
			// The flags are instance fields and processAdvisorConfiguration only ever sets them to
			// true, so they must be cleared here or one run's settings would carry into the next.
			initialize();

			IBuildRequest buildRequest = (IBuildRequest)operation.getOperationData();

			// Get the process area of the operation
			IProcessArea processArea = operation.getProcessArea();

			// Read what kind of validations are set up
			processAdvisorConfiguration(advisorConfiguration);

			// Start testing for failure possibilities

			if (ownsRequest(buildRequest)) {
				// Ownership is checked before the options are looked at, so the initiator may
				// cancel whatever the configuration says.
				return;
			}

			// User is not the owner. If configured, allow team members cancel
			if (fTeamMustOwnRequest) {
				// Membership is tested against the process area of the operation, not one taken
				// from the request.
				if (onSameTeam(processArea)) {
					return;
				}
			}

			// Now report the problems
			if (fTeamMustOwnRequest) {
				// When both options are configured, a non-owner outside the team gets two
				// problems, the team one first.
				IAdvisorInfo info = collector.createProblemInfo(Messages.getClientString("CancelPendingRequestAdvisor.0"),
						Messages.getClientString("CancelPendingRequestAdvisor.1"),
						getClass().getName());
				collector.addInfo(info);
			}
			if (fMustOwnRequest) {
				IAdvisorInfo info = collector.createProblemInfo(Messages.getClientString("CancelPendingRequestAdvisor.0"),
						Messages.getClientString("CancelPendingRequestAdvisor.2"),
						getClass().getName());
				collector.addInfo(info);
			}
		}
	}

	private boolean ownsRequest(IBuildRequest buildRequest) {
		IContributorHandle requestOwner = buildRequest.getInitiatingContributor();
		// Compared by item id, so two different handles to the same contributor count as a match.
		return requestOwner.sameItemId(getAuthenticatedContributor());
	}


	private boolean onSameTeam(IProcessArea processArea) {
		return processArea.hasMember(getAuthenticatedContributor());
	}

	private void processAdvisorConfiguration(IProcessConfigurationElement advisorConfiguration) {
		IProcessConfigurationElement[] elements = advisorConfiguration.getChildren();
		for (int i=0; i < elements.length; i++) {

			IProcessConfigurationElement element = elements[i];
			if (element.getName().equals(ELEMENT_ALLOW)) {
				// Matching is case-insensitive, and a missing or unknown value leaves the flags
				// alone; several allow elements can turn on both options.
				String canceler = element.getAttribute(ATTRIBUTE_CANCELER);
				if (canceler != null) {
					if (ATTRIBUTE_VALUE_REQUESTER.equalsIgnoreCase(canceler)) {
						fMustOwnRequest = true;
					} else
						if (ATTRIBUTE_VALUE_TEAM.equalsIgnoreCase(canceler)) {
							fTeamMustOwnRequest = true;
						}
				}
			}
		}
	}


	private void initialize() {
		fMustOwnRequest = false;
		fTeamMustOwnRequest = false;
	}

}
