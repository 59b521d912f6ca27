/*
 * Fetches, in the background, the owner and read scope of each component in a watched set and
 * keeps the results current. When a component wrapper is added, the function registers one
 * listener for component owner and visibility changes with that repository's workspace manager,
 * and the listener marks the affected component dirty. doFetch delegates to fetchComponentDetails,
 * which groups wrappers by repository. For each repository it retrieves the components, their
 * owners and their read scopes in four steps, then pairs them into ComponentDetails.
 */
package com.ibm.team.internal.filesystem.ui.views.search.component;

import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.ContributorFunction;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.SlowFunction;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * This class retrieves owner and scope info for components. It uses generic listeners on the
 * component owner and visibility properties to mark changed components dirty.
 */
public final class ComponentDetailsFunction extends SlowFunction<ComponentWrapper, ComponentDetails> {

    /**
     * The same listener instance is registered for both properties, so the add and remove calls
     * must pass this exact object.
     */
    private IListener listener = new IListener() {
		@SuppressWarnings("unchecked")
		public void handleEvents(List events) {
            for (Object event : events) {
                if (event instanceof PropertyChangeEvent) {
                    PropertyChangeEvent propertyChange = (PropertyChangeEvent) event;
                    // The event's object is read as the changed IComponent and its data as that
                    // component's repository. A new wrapper built from the two is marked dirty.
                    if (propertyChange.getProperty().equals("component_owner")
                            || propertyChange.getProperty().equals("component_visibility")) {
                        IComponent component = (IComponent) propertyChange.getObject();
                        ComponentWrapper changed = new ComponentWrapper((ITeamRepository) propertyChange.getData(), component);
                        markDirty(changed);
                    }
                }
            }
        }
    };

    public ComponentDetailsFunction(ISetWithListeners domain, IOperationRunner runner) {
        // Display.getCurrent() is null off the UI thread, so construct this on the UI thread to
        // pass a real display.
        super(domain, runner, Display.getCurrent(), true);
    }

    @Override
    protected void elementAdded(ComponentWrapper wrapper) {
        // Registers with the wrapper's repository before the base class handles the new element.
        IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(wrapper.getRepository());
        mgr.addGenericListener("component_owner", listener);
        mgr.addGenericListener("component_visibility", listener);
        super.elementAdded(wrapper);
    }

    @Override
    protected void elementRemoved(ComponentWrapper wrapper) {
        IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(wrapper.getRepository());
        mgr.removeGenericListener("component_owner", listener);
        mgr.removeGenericListener("component_visibility", listener);
        super.elementRemoved(wrapper);
    }

    private static Map<ITeamRepository, List<ComponentWrapper>> findRepo(Collection<ComponentWrapper> toFetch) {
        Map<ITeamRepository, List<ComponentWrapper>> sorted = new HashMap<ITeamRepository, List<ComponentWrapper>>();
        for (ComponentWrapper componentWrapper: toFetch) {
            // Null wrappers are skipped. Within each repository, the lists keep input order.
            if (componentWrapper != null) {
                List<ComponentWrapper> cwList = sorted.get(componentWrapper.getRepository());
                if (cwList == null) {
                    cwList = new ArrayList<ComponentWrapper>();
                    sorted.put(componentWrapper.getRepository(), cwList);
                }
                cwList.add(componentWrapper);
            }
        }
        return sorted;
    }

    public static Map<ComponentWrapper, ComponentDetails> fetchComponentDetails(Collection<ComponentWrapper> toFetch, IProgressMonitor monitor)
        throws TeamRepositoryException {
        Map<ComponentWrapper, ComponentDetails> result = NewCollection.hashMap();

        // An empty request returns an empty map without touching any repository.
        if (toFetch.isEmpty()) {
            return result;
        }

        Map<ITeamRepository, List<ComponentWrapper>> repos = findRepo(toFetch);
        Iterator<ITeamRepository> repoIterator = repos.keySet().iterator();
        while (repoIterator.hasNext()) {
            ITeamRepository repo = repoIterator.next();

            IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(repo);

            List<IComponent> components = new ArrayList<IComponent>();
            // Wrappers are indexed by component item id so that results can be matched back by id.
            // The later lists follow the retrieved components, not the request order.
            Map<UUID, ComponentWrapper> componentWrappers = new HashMap<UUID, ComponentWrapper>();
            for (ComponentWrapper next: repos.get(repo)) {
                IComponent component = next.getComponent();
                components.add(component);
                componentWrappers.put(component.getItemId(), next);
            }

            // Each repository converts the same monitor to 100 ticks, split into four children of
            // 25: fetch components, find owners, fetch owners, find read scopes.
            SubMonitor progress = SubMonitor.convert(monitor, 100);

            components = repo.itemManager().fetchCompleteItemsPermissionAware(components,
                1,
                progress.newChild(25)).getRetrievedItems();
            // If no component was retrieved, this repository adds nothing to the result.
            if (!components.isEmpty()) {
                List<IAuditableHandle> findOwnersForComponents = mgr.findOwnersForComponents(components, progress.newChild(25));
                List<IAuditable> owners = repo.itemManager().fetchCompleteItems(findOwnersForComponents, 0,
                    progress.newChild(25));

                List<IReadScope> findVisibilityForComponents = mgr.findReadScopeForComponents(components, progress.newChild(25));

                // The owner and scope lists are indexed in step with the retrieved components, so
                // entry j of each belongs to component j. ContributorFunction.fromOwner turns the
                // owner item into a wrapper.
                for (int j = 0; j < components.size(); j++) {
                    IReadScope viz = findVisibilityForComponents.get(j);
                    AbstractWrapper wrapper = ContributorFunction.fromOwner(owners.get(j), repo);
                    ComponentDetails details = new ComponentDetails(viz, wrapper);
                    result.put(componentWrappers.get(components.get(j).getItemId()), details);
                }
            }
        }

        return result;
    }

    @Override
    protected Map<ComponentWrapper, ComponentDetails> doFetch(Collection<ComponentWrapper> toFetch, IProgressMonitor monitor) throws OperationFailedException {
        try {
            return fetchComponentDetails(toFetch, monitor);
        } catch (TeamRepositoryException e) {
            // Repository failures are rethrown as OperationFailedException carrying a status built
            // from the original exception.
            throw new OperationFailedException(StatusUtil.newStatus(ComponentDetailsFunction.class, e));
        }
    }

    @Override
    protected ComponentDetails getDefaultValue() {
        // null is the default value, so readers of this function must handle a missing
        // ComponentDetails.
        return null;
    }

    @Override
    protected String getOperationName() {
        return Messages.ComponentOwnerFunction_0;
    }
}
