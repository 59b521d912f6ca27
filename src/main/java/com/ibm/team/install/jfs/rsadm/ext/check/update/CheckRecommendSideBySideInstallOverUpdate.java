/*
 * Decides whether an install job may proceed, as a selection expression called by the installation
 * agent. During applicability checks it always passes. During prerequisite checks it fails only
 * when the job is an update and the job's offering is already installed in the job's profile. A
 * system property can turn the check off.
 */
package com.ibm.team.install.jfs.rsadm.ext.check.update;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Fail the prerequisite check if the offering being updated is already
 * installed in the profile being updated, recommending a side-by-side
 * install instead.
 * 
 */
public class CheckRecommendSideBySideInstallOverUpdate implements ISelectionExpression {
	public IStatus evaluate(ISelectionExpression.EvaluationContext context) {
		IAdaptable adaptable = (IAdaptable)context;
		IAgent agent = (IAgent)adaptable.getAdapter(IAgent.class);
		// Only the prerequisite phase can fail; any other phase goes to the applicability check,
		// which returns OK.
		if (agent.isCheckingPrerequisites()) {
			return performPrerequisiteCheck(adaptable, agent);	
		} else {
			return performApplicabilityCheck(adaptable, agent);	
		}
	}
	
	private IStatus performApplicabilityCheck(IAdaptable adaptable, IAgent agent) {
		return Status.OK_STATUS;
	}
	
	private IStatus performPrerequisiteCheck(IAdaptable adaptable, IAgent agent) {
		IAgentJob job = (IAgentJob)adaptable.getAdapter(IAgentJob.class);
		if (!job.isUpdate()) {
			return Status.OK_STATUS;
		}
		
		// check for the disable option
		String disable = System.getProperty("user.com.ibm.team.install.jfs.checkRecommendSideBySideInstallOverUpdate.disableMode");
		// The test ignores case, so "TRUE" also disables the check; an unset property or any other
		// value leaves it active.
		if (disable != null && disable.equalsIgnoreCase("true")) {
			return Status.OK_STATUS;
		}
		
		// check if the offering is already installed in the profile
		IProfile profile = job.getAssociatedProfile();
		IOffering offering = job.getOffering();
		if (offering == null) {
			return Status.OK_STATUS;
		}
		// The lookup is given only the offering's identity, not its version.
		IOffering installedOffering = agent.findInstalledOffering(profile, offering.getIdentity());
		if (installedOffering == null) {
			return Status.OK_STATUS;
		}
		
		// The error uses code -1, the localized text from Messages, and no attached exception.
		return new Status(IStatus.ERROR, "com.ibm.team.install.jfs.rsadm.ext.check.update", -1, Messages.CheckRecommendSideBySideInstallOverUpdate, null);
	}
}
