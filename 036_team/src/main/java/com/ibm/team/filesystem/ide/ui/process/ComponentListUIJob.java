package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.utils.LoadedConfigurationDescriptor;
import com.ibm.team.filesystem.ide.ui.process.ScmDeferredElementListSelectionDialog.ComponentTableEntry;
import com.ibm.team.filesystem.ide.ui.process.ScmDeferredElementListSelectionDialog.StringTableEntry;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job which queries the server for the components to show and their
 * owners, and builds a list of table entries to show to the user.
 * Concrete subclasses overriding {@link #getComponentsToShow(ITeamRepository, SubMonitor)}
 * can gather the components to show.  {@link #doneFetching(Collection)}
 * can be overridden to do something with the results. 
 */
public abstract class ComponentListUIJob extends Job{

    private final ITeamRepository repository;
    final Collection<ScmDeferredElementListSelectionDialog.IComponentTableEntry> toShow = new ArrayList<ScmDeferredElementListSelectionDialog.IComponentTableEntry>();

    public ComponentListUIJob(ITeamRepository repository) {
        super(Messages.ComponentListUIJob_JOB_NAME);
        this.repository = repository;
    }
    
    @Override
    protected IStatus run(IProgressMonitor progress) {
        // Five units of work: one each for the handles, the component fetch, the owner query, the
        // owner fetch and the loaded-component scan.
        SubMonitor monitor = SubMonitor.convert(progress, Messages.ComponentListUIJob_COMPONENT_QUERY, 5);
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
        try {
            List<IComponentHandle> allComponentHandles = getComponentsToShow(repository, monitor.newChild(1));
            List<IComponent> allComponents =  repository.itemManager().fetchCompleteItems(allComponentHandles, 0, monitor.newChild(1));
            final List<IAuditable> owners;
            // With no components, the owner query is skipped. The loop below then runs zero times.
            if (allComponentHandles.isEmpty()) {
                owners = Collections.emptyList();
            } else {
                monitor.subTask(Messages.ComponentListUIJob_FINDING_OWNERS);
                List<IAuditableHandle> ownerHandles = workspaceManager.findOwnersForComponents(allComponents, monitor.newChild(1));
                owners = repository.itemManager().fetchCompleteItems(ownerHandles, 0, monitor.newChild(1));
            }
            
            // Find which are currently loaded.
            monitor.subTask(Messages.ComponentListUIJob_FINDING_LOADED);
            Set<UUID> loadedComponentUuids;
            try {
                // If loaded components cannot be determined, every entry is shown as not loaded
                // rather than failing the job.
                loadedComponentUuids = determineLoadedComponents(monitor.newChild(1));
            } catch (FileSystemException e) {
                // failing to ascertain this is not fatal
                LoggingHelper.log(FileSystemStatusUtil.getStatusFor(e));
                loadedComponentUuids = Collections.emptySet();
            }
            
            // toShow is reused across runs and is rebuilt from scratch each time.
            toShow.clear();
            for (int i = 0; i < allComponents.size(); i++) {
                IComponent comp = allComponents.get(i);
                // Owners are read by the same index as allComponents, so the two lists must line
                // up one to one. A shorter owner list throws IndexOutOfBoundsException.
                IAuditable owner = owners.get(i);
                String ownerName;
                boolean isPersonal = false;
                // Only a contributor owner marks the entry as personal. Any other owner type,
                // including null, shows the unknown-owner name.
                if (owner instanceof IContributor) {
                    ownerName = ((IContributor)owner).getName();
                    isPersonal = true;
                } else if (owner instanceof IProcessArea) {
                    ownerName = ((IProcessArea)owner).getName();
                } else {
                    ownerName = Messages.ComponentListUIJob_UNKNOWN_OWNER; 
                }
                ComponentTableEntry cde = new ComponentTableEntry(comp, ownerName, loadedComponentUuids.contains(comp.getItemId()), isPersonal);
                toShow.add(cde);
            }
            
            // now show strings, that are no longer components but were in the past, and got wiped.
            for (String s : getStringsToShow()) {
                // Names of components that no longer exist are appended after all real components.
                toShow.add(new StringTableEntry(s));
            }
            
        } catch (TeamRepositoryException x) {
            StatusUtil.log(this, x);
            toShow.clear();
            // On a repository error, the whole list becomes a single message entry, so
            // doneFetching still receives something to show.
            toShow.add(new StringTableEntry(Messages.ComponentScopeDefinitionBlock_5));
        }
        
        // doneFetching is reached on success and after a TeamRepositoryException. Errors are
        // logged rather than returned, so the job always reports OK.
        doneFetching(toShow);
        
        return Status.OK_STATUS;
    }
    
    /**
     * @param monitor
     * @return the components to show, this can have as many components as allowed.
     * @throws TeamRepositoryException 
     */
    public abstract List<IComponentHandle> getComponentsToShow(ITeamRepository repository, SubMonitor monitor) throws TeamRepositoryException;
    
    /**
     * @return the strings (not IComponents) to show as "gone components" - these are
     * in the process aspect but correspond to components that do not exist.
     * @throws TeamRepositoryException 
     */
    public abstract List<String> getStringsToShow() throws TeamRepositoryException;
    
    /**
     * Called just before this job exits
     * @param items
     */
    public abstract void doneFetching(Collection<ScmDeferredElementListSelectionDialog.IComponentTableEntry> items);
    
    /**
     * Find a set of all the components that are loaded in any registered sandbox.
     * @param monitor
     * @return a set of all components.
     * @throws FileSystemException 
     */
    protected HashSet<UUID> determineLoadedComponents(SubMonitor monitor) throws FileSystemException {
        // One work unit per sandbox. With no sandboxes, the result is an empty set. A failure in
        // any one sandbox aborts the whole scan.
        Collection<ISandbox> sandboxes = SharingManager.getInstance().getRegisteredSandboxes();
        monitor.setWorkRemaining(sandboxes.size());
        HashSet<UUID> toReturn = new HashSet<UUID>();
        for (ISandbox sandbox : sandboxes) {
            Collection<LoadedConfigurationDescriptor> configs = sandbox.allLoadedConfigurations(monitor.newChild(1));
            for (LoadedConfigurationDescriptor config : configs) {
                toReturn.add(config.componentHandle.getItemId());
            }
        }
        return toReturn;
    }
}
