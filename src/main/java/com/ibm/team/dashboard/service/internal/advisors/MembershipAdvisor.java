package com.ibm.team.dashboard.service.internal.advisors;

import com.ibm.team.dashboard.service.internal.Messages;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Operation advisor implementation which reports a membership problem if the operation data
 * indicates that the current user is not a member of the team of the dashboard being accessed.
 */
public class MembershipAdvisor implements IOperationAdvisor {
    
    /* (non-Javadoc)
     * @see com.ibm.team.process.common.advice.runtime.IOperationAdvisor#run(com.ibm.team.process.common.advice.AdvisableOperation, com.ibm.team.process.common.IProcessConfigurationElement, com.ibm.team.process.common.advice.IAdvisorInfoCollector, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
        // The operation data carries a membership flag. When no data is attached, the advisor
        // reports nothing.
        Object data = operation.getOperationData();
        if (data != null) {
            // Callers must attach a Boolean here. Any other type fails this cast before the check
            // runs.
            Boolean isTeamMember = (Boolean)data;
            if (!isTeamMember) {
                // Only a false flag reports a problem. The problem uses the "membershipProblem"
                // type, with summary and description taken from the message bundle.
                IReportInfo info = collector.createProblemInfo(Messages.getClientString("MembershipAdvisor.summary"), //$NON-NLS-1$
                                                      Messages.getClientString("MembershipAdvisor.description"), //$NON-NLS-1$
                                                      "membershipProblem"); //$NON-NLS-1$
                    
                collector.addInfo(info);
            }
            
        }
    }

}
