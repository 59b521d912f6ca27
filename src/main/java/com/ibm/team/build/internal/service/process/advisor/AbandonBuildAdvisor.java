package com.ibm.team.build.internal.service.process.advisor;

import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Advises on abandoning a build result. The contributor who requested the build always passes.
 * Team members pass only when "team" is configured. If neither rule is configured, no problem is
 * ever reported.
 */
public class AbandonBuildAdvisor extends AbstractService implements IOperationAdvisor {

	public static final String ELEMENT_ALLOW = "allow";//$NON-NLS-1$
	public static final String ATTRIBUTE_ABANDONER = "abandoner";//$NON-NLS-1$
	public static final String ATTRIBUTE_VALUE_REQUESTER = "requester";//$NON-NLS-1$
	public static final String ATTRIBUTE_VALUE_TEAM = "team";//$NON-NLS-1$

	// allow the request if this contributor is the one who originally requested the
	// build.
	private boolean fMustOwnResult = false;

	// allow the request if this contributor is a team member
	private boolean fTeamMustOwnResult = false;

	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration,
			IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {

		// Operations whose data is not a build result handle are left alone.
		if (operation.getOperationData() instanceof IBuildResultHandle) {
			// The rule flags live on this instance and are only ever set to true while parsing.
			// Resetting them here keeps one run's configuration from leaking into the next.
			initialize();

			IBuildResultHandle buildResult = (IBuildResultHandle)operation.getOperationData();

			// Get the process area of the operation
			IProcessArea processArea = operation.getProcessArea();

			// Read what kind of validations are set up
			processAdvisorConfiguration(advisorConfiguration);

			// Start testing for failure possibilities

			if (ownsResult(buildResult)) {
				// The requester may abandon the build whatever rules are configured.
				return;
			}

			// User is not the owner. If configured, allow team members abandon
			if (fTeamMustOwnResult) {
				if (onSameTeam(processArea)) {
					return;
				}
			}

			// Now report the problems
			if (fTeamMustOwnResult) {
				// With both "requester" and "team" configured, a non-member who does not own the
				// result gets two problems, one per rule.
				IAdvisorInfo info = collector.createProblemInfo(Messages.getClientString("AbandonBuildAdvisor.0"),//$NON-NLS-1$
						Messages.getClientString("AbandonBuildAdvisor.1"),//$NON-NLS-1$
						getClass().getName());
				collector.addInfo(info);
			}
			if (fMustOwnResult) {
				IAdvisorInfo info = collector.createProblemInfo(Messages.getClientString("AbandonBuildAdvisor.0"),//$NON-NLS-1$
						Messages.getClientString("AbandonBuildAdvisor.2"),//$NON-NLS-1$
						getClass().getName());
				collector.addInfo(info);
			}
		}
	}

	/**
	 * Check to see whether the user requesting to abandon a build result is the same contributor that
	 * originally requested the build.
	 * @param buildResultHandle
	 * @return
	 * @throws TeamRepositoryException
	 */
	private boolean ownsResult(IBuildResultHandle buildResultHandle) throws TeamRepositoryException {
		// False when no request with the requestBuild action is found, for example when the result
		// has no build requests.
		boolean ownsResult = false;

		// Get the result; prefetch the build requests list
		IRepositoryItemService service = (IRepositoryItemService)getService(IRepositoryItemService.class);
		// Only the build requests list is fetched, since that is all ownership needs.
		IBuildResult buildResult = (IBuildResult)service.fetchItem(buildResultHandle, new String[] { IBuildResult.PROPERTY_BUILD_REQUESTS });

		// Start with the assumption that if a contributor requests a build through the service,
		// they "own" the build.
		IBuildRequest buildRequest = findRequestToInitiateTheBuild(buildResult);
		if (buildRequest != null) {
			IContributorHandle requestOwner = buildRequest.getInitiatingContributor();
			// Compares item ids, so different handles to the same contributor still match.
			ownsResult = requestOwner.sameItemId(getAuthenticatedContributor());
		}

		return ownsResult;
	}


	/**
	 * Returns the first request with the requestBuild action, in the order the result lists them,
	 * or null. Each request is fetched with only its action and initiating contributor.
	 */
	private IBuildRequest findRequestToInitiateTheBuild(IBuildResult buildResult) throws TeamRepositoryException {
		IBuildRequest buildRequest = null;

		// Decide who owns the build based on who (or what) initiated it.  Follow this rule to check the
		// build result:
		//
		//   1) get the build requests associated to the build result
		//   2) for each one, determine whether it contains the build action that initiates a build.
		//   3) if so, compare the initiating contributor with the contributor who's attempting to abandon
		//       the build.
		IRepositoryItemService service = (IRepositoryItemService)getService(IRepositoryItemService.class);
		for (Iterator requestIter = buildResult.getBuildRequests().iterator(); requestIter.hasNext();) {
			IBuildRequest currentRequest = (IBuildRequest)service.fetchItem((IItemHandle)requestIter.next(), 
					new String[] { IBuildRequest.PROPERTY_BUILD_ACTION, IBuildRequest.PROPERTY_INITIATING_CONTRIBUTOR });
			if ("com.ibm.team.build.action.requestBuild".equals(currentRequest.getBuildAction().getAction())) { //$NON-NLS-1$
				buildRequest = currentRequest;
				break;
			}
		}

		return buildRequest;
	}


	private boolean onSameTeam(IProcessArea processArea) {
		return processArea.hasMember(getAuthenticatedContributor());
	}

	/**
	 * Each "allow" element whose abandoner attribute is "requester" or "team", ignoring case,
	 * turns on that rule. Several elements can turn on both rules. Missing or other values are
	 * ignored.
	 */
	private void processAdvisorConfiguration(IProcessConfigurationElement advisorConfiguration) {
		IProcessConfigurationElement[] elements = advisorConfiguration.getChildren();
		for (int i=0; i < elements.length; i++) {

			IProcessConfigurationElement element = elements[i];
			if (element.getName().equals(ELEMENT_ALLOW)) {
				String canceler = element.getAttribute(ATTRIBUTE_ABANDONER);
				if (canceler != null) {
					if (ATTRIBUTE_VALUE_REQUESTER.equalsIgnoreCase(canceler)) {
						fMustOwnResult = true;
					} else
					if (ATTRIBUTE_VALUE_TEAM.equalsIgnoreCase(canceler)) {
						fTeamMustOwnResult = true;
					}
				}
			}
		}
	}


	private void initialize() {
		fMustOwnResult = false;
		fTeamMustOwnResult = false;
	}

}
