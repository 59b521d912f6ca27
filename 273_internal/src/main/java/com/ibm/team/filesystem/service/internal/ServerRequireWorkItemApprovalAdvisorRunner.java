/*
 * Runs the server-side work item approval check for an advisable operation by building a
 * ServerRequireWorkItemApprovalAdvisor per call and passing it the operation, configuration,
 * collector and monitor unchanged.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.scm.service.internal.utils.ServerProviderFactory;

import org.eclipse.core.runtime.IProgressMonitor;

public class ServerRequireWorkItemApprovalAdvisorRunner extends AbstractScmService implements IOperationAdvisor {

    public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // Unlike the plain work item advisor runner, this advisor receives only the repository
        // root's item ID rather than its handle, together with a provider factory built from this
        // service and the item service.
        ServerRequireWorkItemApprovalAdvisor advisor = new ServerRequireWorkItemApprovalAdvisor(itemService.getRepositoryRoot().getItemId(), new ServerProviderFactory(this, itemService));
        advisor.run(operation, advisorConfiguration, collector, monitor);
    }

}
