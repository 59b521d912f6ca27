/*
 * Blocks an update job, during the prerequisite check only, when its offering is already installed
 * in the job's profile, returning an error that recommends a side-by-side install. Every other
 * path returns OK, and a system property can switch the check off.
 */
package com.ibm.team.install.jfs.rhapsodydm.check.update;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CheckRecommendSideBySideInstallOverUpdate implements ISelectionExpression{

	public IStatus evaluate(EvaluationContext context) {
		IAdaptable adaptable = (IAdaptable) context;
		IAgent agent = (IAgent) adaptable.getAdapter(IAgent.class);

		// The agent's mode picks the path, and the applicability path accepts unconditionally.
		if (agent.isCheckingPrerequisites()) {
			return (performPrerequisiteCheck(adaptable, agent));
		}
		return (performApplicabilityCheck(adaptable, agent));

	}

	private IStatus performApplicabilityCheck(IAdaptable adaptable, IAgent agent) {
		return Status.OK_STATUS;
	}

	private IStatus performPrerequisiteCheck(IAdaptable adaptable, IAgent agent) {
		IAgentJob job = (IAgentJob) adaptable.getAdapter(IAgentJob.class);

		if (!job.isUpdate()) {
			return Status.OK_STATUS;
		}
		// Only "true" in any letter case disables the check, and an absent property or any other
		// value keeps it active.
		String disableCheck = System.getProperty("user.com.ibm.team.install.jfs.checkRecommendSideBySideInstallOverUpdate.disableMode");
		if (disableCheck != null && disableCheck.equalsIgnoreCase("true")) {
			return Status.OK_STATUS;
		}
		IProfile profile = job.getAssociatedProfile();
		IOffering offering = job.getOffering();
		// With no offering there is no identity to look up, so the job passes.
		if (offering == null) {
			return Status.OK_STATUS;
		}
		// A match on the same identity in this profile means the job would update an existing
		// install.
		IOffering installedOffering = agent.findInstalledOffering(profile, offering.getIdentity());
		if ((installedOffering == null)) {
			return Status.OK_STATUS;
		}
		else {
			return new Status(IStatus.ERROR, "com.ibm.team.install.jfs.rhapsodydm.check.update",
					-1, Messages.CheckRecommendSideBySideInstallOverUpdate, null);
		}
	}
}
