package com.ibm.team.install.jfs.relm.check.update;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CheckRecommendSideBySideInstallOverUpdate implements ISelectionExpression {

	/**
	 * The applicability path always passes, so only a prerequisite check can return an error.
	 */
	public IStatus evaluate(EvaluationContext paramContext) {

		IAdaptable context = (IAdaptable)paramContext;
		IAgent agent = (IAgent)context.getAdapter(IAgent.class);

		if (agent.isCheckingPrerequisites())
			// If checking prerequisite, perform a pre-cond-check
			return performPrerequisiteCheck(context, agent);
		else
			// Otherwise perform the applicability check
			return performApplicabilityCheck(context, agent);
	}

	private IStatus performApplicabilityCheck(IAdaptable context, IAgent agent) {

		return Status.OK_STATUS;
	}

	private IStatus performPrerequisiteCheck(IAdaptable context, IAgent agent) {

		// Status indicating whether this check passed
		IStatus status = Status.OK_STATUS;

		// Only updates are checked
		IAgentJob agentJob = (IAgentJob)context.getAdapter(IAgentJob.class);
		// Installs and other non-update jobs pass without a profile lookup.
		if (!agentJob.isUpdate()) {
			return status;
		}

		// Debugging: if system property below is true, then disable this check
		String disableSetting = System.getProperty("user.com.ibm.team.install.jfs.checkRecommendSideBySideInstallOverUpdate.disableMode");
		// Only "true", in any letter case, turns the check off; an unset property or any other
		// value keeps it on.
		if (disableSetting != null && disableSetting.equalsIgnoreCase("true"))
			return status;

		// Get the associated profile, any offering that is already installed with same identity
		IProfile profile = agentJob.getAssociatedProfile();
		IOffering offering = agentJob.getOffering();
		// Nothing to check without an offering
		if (offering == null) {
			return status;
		}
		// Any offering already in the profile with the same identity fails the check, whatever its
		// version.
		IOffering installedOffering = agent.findInstalledOffering(profile, offering.getIdentity());

		if (installedOffering != null) {
			// Fail the check with an error
			int severity = IStatus.ERROR;
			int errCode = -1;
			status = new Status(severity, "com.ibm.team.install.jfs.relm.check.update", errCode, Messages.CheckRecommendSideBySideInstallOverUpdate, null);
		}

		return status;
	}
}
