/*
 * Decides whether the authenticated contributor may request a build, and it runs for any operation
 * data, with no type check. Each run clears the single team flag and then reads the "allow"
 * children of the advisor configuration. If the team option is set and the contributor is not a
 * member of the operation's process area, one problem is added to the collector. Without that
 * option the advisor never reports anything.
 */
package com.ibm.team.build.internal.service.process.advisor;

import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import org.eclipse.core.runtime.IProgressMonitor;

public class CheckContributorRequestingBuildAdvisor extends AbstractService
implements IOperationAdvisor {

	public static final String ELEMENT_ALLOW = "allow";//$NON-NLS-1$
	public static final String ATTRIBUTE_REQUESTER = "requester";//$NON-NLS-1$
	public static final String ATTRIBUTE_VALUE_TEAM = "team";//$NON-NLS-1$


	// allow the request if this contributor is a team member
	private boolean fMustBeOnTeam = false;

	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration,
			IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {

		// Clearing is needed because the flag is an instance field that the configuration pass can
		// only set, never unset.
		initialize();
			// Get the process area of the operation
			IProcessArea processArea = operation.getProcessArea();

			// Read what kind of validations are set up
			processAdvisorConfiguration(advisorConfiguration);

			// Start testing for failure possibilities


			// If configured, only team members may request the build
			if (fMustBeOnTeam) {
				// Only non-members are reported; members pass without any entry.
				if (!onTeam(processArea)) {
					IAdvisorInfo info = collector.createProblemInfo(
							Messages.getClientString("CheckContributorRequestingBuildAdvisor.0"),//$NON-NLS-1$
							Messages.getClientString("CheckContributorRequestingBuildAdvisor.1"),//$NON-NLS-1$
							getClass().getName());
					collector.addInfo(info);
				}
			}
	}


	private void processAdvisorConfiguration(IProcessConfigurationElement advisorConfiguration) {
		IProcessConfigurationElement[] elements = advisorConfiguration.getChildren();
		for (int i=0; i < elements.length; i++) {

			IProcessConfigurationElement element = elements[i];
			if (element.getName().equals(ELEMENT_ALLOW)) {
				// Only the value "team", in any letter case, turns the option on; any other value
				// or a missing attribute is ignored.
				String value = element.getAttribute(ATTRIBUTE_REQUESTER);
				if (value != null) {
					if (ATTRIBUTE_VALUE_TEAM.equalsIgnoreCase(value)) {
						fMustBeOnTeam = true;
					}
				}
			}
		}
	}


	private boolean onTeam(IProcessArea processArea) {
		return processArea.hasMember(getAuthenticatedContributor());
	}


	private void initialize() {
		fMustBeOnTeam = false;
	}

}
