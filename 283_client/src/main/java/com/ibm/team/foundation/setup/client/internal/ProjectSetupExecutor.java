/*
 * Runs one project setup from a ProjectSetupDefinition. The delegate checks and begins setup and
 * supplies the process description. Every contribution first extends that description, and only
 * then does any contribution create artifacts. The delegate then finishes and produces the result
 * object. A single ClientProjectSetup is the shared context passed to every call.
 */
package com.ibm.team.foundation.setup.client.internal;

import com.ibm.team.foundation.setup.client.IProjectSetupContribution;
import com.ibm.team.foundation.setup.client.IProjectSetupDelegate;
import com.ibm.team.foundation.setup.client.ProcessDescription;
import com.ibm.team.foundation.setup.client.ProjectSetupException;
import com.ibm.team.foundation.setup.client.internal.registry.ProjectSetupDefinition;
import com.ibm.team.foundation.setup.client.internal.repository.ClientProjectSetup;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.text.MessageFormat;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ProjectSetupExecutor {

    /**
     * Convenience overload that passes createForTVT as false.
     */
    public static Object executeSetup(ITeamRepository teamRepository, ProjectSetupDefinition setupDefinition, IProgressMonitor monitor)
            throws TeamRepositoryException, ProjectSetupException {
        return executeSetup(teamRepository, false, setupDefinition, monitor);
    }
    
    @SuppressWarnings("restriction")
    public static Object executeSetup(ITeamRepository teamRepository, boolean createForTVT, ProjectSetupDefinition setupDefinition, IProgressMonitor monitor)
            throws TeamRepositoryException, ProjectSetupException {
        IProjectSetupDelegate setupDelegate = setupDefinition.getRepositorySetupDelegate();
        Collection<IProjectSetupContribution> setupContributions = setupDefinition.getRepositorySetupContributions();
    
        // Progress units are 5 for the five delegate steps plus 11 per contribution (1 for the
        // process spec, 10 for artifacts); with 2 contributions this gives 5 + 22 = 27.
        SubMonitor progress = SubMonitor.convert(monitor, MessageFormat.format("Setting Up ''{0}''...", setupDefinition.getName()), 5 + (setupContributions.size() * 11)); //$NON-NLS-1$
        try {
            ClientProjectSetup projectSetup = new ClientProjectSetup(teamRepository, createForTVT);

            // If this throws, nothing has been begun and no contribution runs.
            setupDelegate.canCreateProject(projectSetup, progress.newChild(1));
            setupDelegate.beginProjectSetup(projectSetup, progress.newChild(1));
    
            ProcessDescription processSpec = setupDelegate.getProcessSpecificationDescription(projectSetup, progress.newChild(1));
    
            // Process Spec must be complete before adding any contributors
            for (IProjectSetupContribution setupContribution : setupContributions) {
                setupContribution.contributeToProcessSpec(projectSetup, processSpec, progress.newChild(1));
            }
    
            // Iterate over the contributors (artifacts)
            for (IProjectSetupContribution setupContribution : setupContributions) {
                // SUPPRESS_NONE lets each contribution's own task and subtask names show in the
                // progress display.
                setupContribution.contributeArtifacts(projectSetup, processSpec, progress.newChild(10, SubMonitor.SUPPRESS_NONE));
            }
    
            setupDelegate.endProjectSetup(projectSetup, progress.newChild(1));
    
            return setupDelegate.getSetupResult(projectSetup, progress.newChild(1));
        } finally {
            // Runs on both the success and the exception path, closing out the caller's monitor.
            monitor.done();
        }
    }

}
