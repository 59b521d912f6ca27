/*
 * Runs a process-advisable operation from the client, with process advice routed through a
 * ClientProcessProxy built from the repository. runOnClient picks the path: with no process area
 * it calls the operation's own run directly. Otherwise it wraps that same run in a ProcessRunnable
 * that the repository's IProcessClientService executes under the preadvised id.
 */
package com.ibm.team.scm.client.internal.process;

import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.process.RunnableAdvisableOperation;

import org.eclipse.core.runtime.IProgressMonitor;

public class ClientAdvisableOperation extends
    RunnableAdvisableOperation
{
    private final ITeamRepository repo;

    public ClientAdvisableOperation(ITeamRepository repo,
        String actionId,
        Object data,
        IItem contextItem,
        IProgressMonitor monitor)
    {
        // The proxy constructor rejects a null repository with IllegalArgumentException, so a null
        // repo fails here before the field is set.
        super(actionId, data, contextItem, new ProcessUtils.ClientProcessProxy(repo), null, null, monitor);
        this.repo = repo;
    }

    public ClientAdvisableOperation(ITeamRepository repo,
        String id,
        IItem contextItem,
        IProgressMonitor monitor)
    {
        // Same as the other constructor but with no operation data.
        super(id, null, contextItem, new ProcessUtils.ClientProcessProxy(repo), null, null, monitor);
        this.repo = repo;
    }

    @Override
    public boolean canReRun()
    {
        return true;
    }

    @Override
    public IOperationReport runOnClient(String preadvised,
        IProgressMonitor monitor) throws TeamRepositoryException
    {
        // Without a process area there is nothing for the process service to act on, so the
        // operation runs directly.
        if (getProcessArea() == null)
            return run(null, monitor);
        IProcessClientService service = (IProcessClientService) repo.getClientLibrary(IProcessClientService.class);
        return service.execute(new ProcessRunnable()
        {
            public IOperationReport run(IProgressMonitor m) throws TeamRepositoryException
            {
                // The explicit outer qualifier is needed because the anonymous class's own
                // run(IProgressMonitor) would otherwise hide the outer two-argument run.
                return ClientAdvisableOperation.this.run(null, m);
            }
        }, preadvised, monitor);
    }
}
