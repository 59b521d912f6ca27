/*
 * Implements a selection expression that, while the agent is checking prerequisites, rejects an
 * update job when the job's offering is already installed in its associated profile, returning an
 * error status with a localized message. Other updates pass, and so does any call made outside
 * prerequisite checking. evaluate adapts the context to the agent and routes to one of two checks.
 * A system property can turn the rejection off.
 */
package com.ibm.team.install.jfs.vvc.check.update;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CheckRecommendSideBySideInstallOverUpdate implements ISelectionExpression {

	public IStatus evaluate(EvaluationContext evalContext) {
		IAgent agent = null;
		// The context must also be IAdaptable, or this cast throws.
		IAdaptable adaptable = (IAdaptable)evalContext;
		agent = (IAgent)adaptable.getAdapter(IAgent.class);
		if (agent.isCheckingPrerequisites()) {
			return performPrerequisiteCheck(adaptable, agent);
		} else {
			return performApplicabilityCheck(adaptable, agent);
		}		
	}
	
	private IStatus performApplicabilityCheck(IAdaptable adaptable, IAgent agent) {
		// Applicability is never restricted, so this always passes.
		return Status.OK_STATUS;
	}
	
	private IStatus performPrerequisiteCheck(IAdaptable adaptable, IAgent agent) {
		IStatus result = Status.OK_STATUS;
		IAgentJob job = (IAgentJob)adaptable.getAdapter(IAgentJob.class);		
		if (!job.isUpdate()) {
			return result;  // we only care about update mode
		}			
		
		// property that allows to disable this check
		String property = System.getProperty("user.com.ibm.team.install.jfs.checkRecommendSideBySideInstallOverUpdate.disableMode");   //$NON-NLS-1$
		// Only the value "true", compared ignoring case, disables the check; absent or other
		// values keep it.
		if (property != null && property.equalsIgnoreCase("true")) { //$NON-NLS-1$
			return result;
		}
		
		IProfile targetProfile = job.getAssociatedProfile();
        IOffering installingOffering = job.getOffering();
        if (installingOffering == null) {
        	return result;  // only care about jobs that do have an offering assigned
        }
        
        // only care about updates to this same offering if it is installed already
        IOffering installedOffering = agent.findInstalledOffering(targetProfile, installingOffering.getIdentity());
        if (installedOffering == null) {
        	return result;
        } 

		return new Status(IStatus.ERROR, "com.ibm.team.install.jfs.vvc.check.update", -1, Messages.CheckRecommendSideBySideInstallOverUpdate, null); //$NON-NLS-1$
	}

}
