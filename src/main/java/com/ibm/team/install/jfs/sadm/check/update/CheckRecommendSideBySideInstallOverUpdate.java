/*
 * Blocks updates of an offering that is already installed in the job's profile by returning an
 * ERROR status with a localized message. evaluate adapts the context to the agent and sends
 * prerequisite checks to the update test; applicability checks always pass. Non-update jobs, jobs
 * without an offering, and runs with the disable property set pass unchecked.
 */
package com.ibm.team.install.jfs.sadm.check.update;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CheckRecommendSideBySideInstallOverUpdate implements ISelectionExpression {

	public CheckRecommendSideBySideInstallOverUpdate() {
	}
	
	/**
	 * The context is cast to IAdaptable, so it must support adapting to IAgent.
	 */
	public IStatus evaluate(EvaluationContext context) {

		IAdaptable job = (IAdaptable) context;
		
		IAgent agent = (IAgent) job.getAdapter(IAgent.class);

		if (agent.isCheckingPrerequisites())
			return performPrerequisiteCheck(job, agent);
		else
			return performApplicabilityCheck(job, agent);
		
	}

	private IStatus performApplicabilityCheck(IAdaptable job, IAgent agent) 
	{
		return Status.OK_STATUS;
	}
	
	private IStatus performPrerequisiteCheck(IAdaptable jobAdaptable, IAgent agent) 
	{
		IAgentJob job = (IAgentJob) jobAdaptable.getAdapter(IAgentJob.class);
		
		// Only update jobs are checked; fresh installs pass.
		if (!job.isUpdate())
			return Status.OK_STATUS;

		String disableMode = System.getProperty("user.com.ibm.team.install.jfs.checkRecommendSideBySideInstallOverUpdate.disableMode");		//$NON-NLS-1$
		// A missing property or any value other than "true", ignoring case, leaves the check
		// active.
		if ((disableMode != null) && (disableMode.equalsIgnoreCase("true"))	)	//$NON-NLS-1$
			return Status.OK_STATUS;
		
		// if there is no alternative side-by-side install, return now with OK
		IProfile profile = job.getAssociatedProfile();
		IOffering offering = job.getOffering();
		if(offering == null)
			return Status.OK_STATUS;
		
		// A null result means the offering's identity is not installed in this profile, so nothing
		// conflicts.
		IOffering instOff = agent.findInstalledOffering(profile, offering.getIdentity());
		if(instOff == null)
			return Status.OK_STATUS;
		
		
		// side-by-side install is possible; recommend it instead of the update
		return new Status(IStatus.ERROR, "com.ibm.team.install.jfs.sadm.check.update", -1, //$NON-NLS-1$
				Messages.CheckRecommendSideBySideInstallOverUpdate, null);		

	}
}
