/*
 * Runs the shared RequireWorkItemAdvisor on the server, giving it an item provider backed by this
 * service's repository item service.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.workitems.internal.process.RequireWorkItemAdvisor;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.scm.service.internal.utils.ServerProviderFactory;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Server-side advisor that delegates to {@link RequireWorkItemAdvisor}.
 */
public class DeprecatedServerRequireWorkItemAdvisor extends AbstractScmService implements
                IOperationAdvisor {

    public void run(AdvisableOperation operation,
                    IProcessConfigurationElement advisorConfiguration,
                    IAdvisorInfoCollector infoCollector, IProgressMonitor monitor)
                    throws TeamRepositoryException {
        // A new delegate and provider factory are built on each run, so no state is kept between
        // operations; the arguments pass through unchanged and the delegate reports into the same
        // collector.
        RequireWorkItemAdvisor requireWorkItemAdvisor = new RequireWorkItemAdvisor(new ServerProviderFactory(this, (IRepositoryItemService) this.getService(IRepositoryItemService.class)));
        requireWorkItemAdvisor.run(operation, advisorConfiguration, infoCollector, monitor);
    }

}
