/*
 * Looks up the owner of each component in a watched set, in batches. Adding a wrapper registers a
 * listener for component owner changes with that repository's workspace manager, and removing one
 * unregisters it. The listener marks a changed component dirty. getContributors asks the workspace
 * manager for the owners of a whole batch and maps each wrapper to a locator of its owner.
 */
package com.ibm.team.internal.filesystem.ui.views.search.component;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.views.history.ContributorFunction;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Caches the owner of a component
 */
public final class ComponentOwnerFunction extends ContributorFunction<ComponentWrapper> {

    /**
     * One shared listener instance, so removal passes the same object that was added.
     */
    private IListener listener = new IListener() {
		@SuppressWarnings("unchecked")
		public void handleEvents(List events) {
            for (Object event : events) {
                if (event instanceof PropertyChangeEvent) {
                    PropertyChangeEvent propertyChange = (PropertyChangeEvent) event;
                    if (propertyChange.getProperty().equals("component_owner")) { //$NON-NLS-1$
                        IComponent component = (IComponent) propertyChange.getObject();
                        // The event's data is taken as the repository and its object as the
                        // component, giving a wrapper to mark dirty.
                        ComponentWrapper changed = new ComponentWrapper((ITeamRepository) propertyChange.getData(), component);
                        markDirty(changed);
                    }
                }
            }
        }
    };

    public ComponentOwnerFunction(ISetWithListeners domain, IOperationRunner runner) {
        super(domain, runner);
    }

    @Override
    protected void elementAdded(ComponentWrapper wrapper) {
        IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(wrapper.getRepository());
        mgr.addGenericListener("component_owner", listener);
        super.elementAdded(wrapper);
    }

    @Override
    protected void elementRemoved(ComponentWrapper wrapper) {
        IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(wrapper.getRepository());
        mgr.removeGenericListener("component_owner", listener);
        super.elementRemoved(wrapper);
    }

    @Override
    protected boolean shouldBatch() {
        // Batching is on, and lookups go through getContributors.
        return true;
    }

    @Override
    protected ItemLocator getContributor(ComponentWrapper wrapper) throws TeamRepositoryException {
        // The single-wrapper lookup is not supported and always throws IllegalArgumentException.
        throw new IllegalArgumentException();
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected Map<ComponentWrapper, ItemLocator<IAuditable>> getContributors(Collection<ComponentWrapper> element, IProgressMonitor monitor) throws TeamRepositoryException {
        // The repository comes from the first wrapper, so the batch must be non-empty and every
        // wrapper must belong to that repository.
        ITeamRepository repository = element.iterator().next().getRepository();
        IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(repository);
        List<IComponentHandle> components = new ArrayList<IComponentHandle>(element.size());
        // Wrappers are copied in iteration order alongside the handles, so their positions line up
        // with the returned owner list.
        List<ComponentWrapper> componentWrappers = new ArrayList<ComponentWrapper>();
        for(ComponentWrapper componentWrapper: element) {
            components.add(componentWrapper.getComponent());
            componentWrappers.add(componentWrapper);
        }
        List<IAuditableHandle> findOwnersForComponents = mgr.findOwnersForComponents(components, monitor);
        Map<ComponentWrapper, ItemLocator<IAuditable>> locators = new HashMap<ComponentWrapper, ItemLocator<IAuditable>>();
        int i = 0;
        // Owner i belongs to wrapper i. For example, wrappers [A, B] with owners [O1, O2] map A to
        // O1 and B to O2.
        for(IAuditableHandle owner: findOwnersForComponents) {
            locators.put(componentWrappers.get(i++), new ItemLocator(repository, owner));
        }
        return locators;
    }

}
