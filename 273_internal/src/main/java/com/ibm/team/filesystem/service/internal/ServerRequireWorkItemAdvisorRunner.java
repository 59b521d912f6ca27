/*
 * Runs the server-side work item requirement check for an advisable operation by building a
 * ServerRequireWorkItemAdvisor and handing it the operation, configuration, collector and monitor
 * unchanged.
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

public class ServerRequireWorkItemAdvisorRunner extends AbstractScmService implements IOperationAdvisor {

    @Override
    public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {

        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // Passes the repository root handle plus a provider factory built from this service and
        // the item service; a new advisor is created on every call, so nothing carries over
        // between runs.
        ServerRequireWorkItemAdvisor advisor = new ServerRequireWorkItemAdvisor(itemService.getRepositoryRoot(), new ServerProviderFactory(this, itemService));
        advisor.run(operation, advisorConfiguration, collector, monitor);

    }

}
