package com.ibm.team.install.jfs.rsadm.check.update;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Fails an update job when the same offering is already installed in the profile, unless a system
 * property disables the check.
 */
public class CheckRecommendSideBySideInstallOverUpdate implements ISelectionExpression {

    @Override
    public IStatus evaluate(EvaluationContext ctx) {
        IAdaptable context = (IAdaptable) ctx; //we're provided with an adaptable that we can retrieve context info from
        IAgent agent = (IAgent) context.getAdapter(IAgent.class); //get the IAgent from our adaptable context

        // Only the prerequisite phase can fail; the applicability phase always passes.
        if (agent.isCheckingPrerequisites()) {
            return performPrerequisiteCheck(context, agent);
        }
        else {
            return performApplicabilityCheck(context, agent);
        }
    }

    private IStatus performApplicabilityCheck(IAdaptable context, IAgent agent) {
        return Status.OK_STATUS;
    }

    private IStatus performPrerequisiteCheck(IAdaptable context, IAgent agent) {
        IAgentJob job = (IAgentJob) context.getAdapter(IAgentJob.class);
        if(job.isUpdate()){
            //we're doing an update, is the disable check enabled?
            String disableCheck = System.getProperty("user.com.ibm.team.install.jfs.checkRecommendSideBySideInstallOverUpdate.disableMode");
            // Only the value "true", in any letter case, turns the check off; an absent or other
            // value keeps it active.
            if(disableCheck!=null && disableCheck.equalsIgnoreCase("true")){
                return Status.OK_STATUS;
            }

            IProfile profile = job.getAssociatedProfile();

            //get the offering that we're operating on
            IOffering offering = job.getOffering();

            //Find if we already have this offering installed
            if(offering==null){ //weird... Do nothing
              return Status.OK_STATUS;
            }

            // A null result means nothing is installed to update in place.
            IOffering installedOffering = agent.findInstalledOffering(profile, offering.getIdentity());
            if(installedOffering==null){ //we're not trying to do an offering update, just let it fly by
              return Status.OK_STATUS;
            }

            // The offering is already installed in this profile, so the update is refused with an
            // error carrying the localized message.
            return new Status(IStatus.ERROR, "com.ibm.team.install.jfs.rsadm.check.update", -1, Messages.CheckRecommendSideBySideInstallOverUpdate, null);
          }else{
            //this isn't an update, don't do anything
            return Status.OK_STATUS;
          }
    }
}
