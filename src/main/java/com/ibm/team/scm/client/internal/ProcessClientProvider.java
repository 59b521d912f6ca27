/*
 * Lets SCM code written against ProcessProvider query process data on the client by forwarding
 * each call to the repository's process item service. The service is looked up once, at
 * construction. The two role queries first obtain the client process for the area and then ask
 * that process.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.providers.ProcessProvider;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Adapt the {@link IProcessItemService} interface to the {@link ProcessProvider} interface.
 *
 */
public class ProcessClientProvider implements ProcessProvider {
    
    private final ITeamRepository repo;
    private IProcessItemService process;

    public ProcessClientProvider(ITeamRepository repo) {
        this.repo = repo;
        // Resolved once; the cast requires the repository to return an IProcessItemService for
        // this class key.
        this.process = (IProcessItemService) repo.getClientLibrary(IProcessItemService.class);
    }

    public IIteration[] getCurrentIterations(IDevelopmentLine developmentLine, IProgressMonitor monitor) throws TeamRepositoryException {
        return process.getCurrentIterations(developmentLine, monitor);
    }

    public IDevelopmentLine getDevelopmentLine(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
        return process.getDevelopmentLine(processArea, monitor);
    }

    public IRole[] getContributorRoles(IContributorHandle contributor, IProcessArea area, IProgressMonitor monitor) throws TeamRepositoryException {
        // Roles come from the process configured for the given area, and the same monitor is
        // passed to both the lookup and the query.
        return process.getClientProcess(area, monitor).getContributorRoles(contributor, area, monitor);
    }

    public IRole[] getRoles(IProcessArea area, IProgressMonitor monitor) throws TeamRepositoryException {
        return process.getClientProcess(area, monitor).getRoles(area, monitor);
    }
}
