/*
 * Runs the shared RequireWorkItemApprovalAdvisor on the server, giving it a server item provider
 * and the repository root's item id.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.workitems.internal.process.RequireWorkItemApprovalAdvisor;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.scm.service.internal.IAbstractScmService;
import com.ibm.team.scm.service.internal.utils.ServerProviderFactory;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Server-side advisor that delegates to {@link RequireWorkItemApprovalAdvisor}.
 */
public class DeprecatedServerRequireWorkItemApprovalAdvisor extends AbstractScmService implements
                IOperationAdvisor, IAbstractScmService {

    public void run(AdvisableOperation operation,
                    IProcessConfigurationElement advisorConfiguration,
                    IAdvisorInfoCollector infoCollector, IProgressMonitor monitor)
                    throws TeamRepositoryException {
        // The delegate is built on each run from a provider factory over the repository item
        // service and the repository root item id, and the operation arguments pass through to it
        // unchanged.
        RequireWorkItemApprovalAdvisor requireWorkItemAdvisor = new RequireWorkItemApprovalAdvisor(
                        new ServerProviderFactory(this, (IRepositoryItemService) this
                                        .getService(IRepositoryItemService.class)),
                        this.getRepositoryItemServiceForScm().getRepositoryRoot().getItemId());
        requireWorkItemAdvisor.run(operation, advisorConfiguration, infoCollector, monitor);

    }

    /**
     * Exposes the request repository URL under the IAbstractScmService name getRequestURI,
     * returning exactly what getRequestRepositoryURL gives.
     */
    public String getRequestURI() {
        return this.getRequestRepositoryURL();
    }

}
