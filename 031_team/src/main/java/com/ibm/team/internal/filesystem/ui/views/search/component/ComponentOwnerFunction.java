/*
 * Supplies, for a set of component wrappers, the owner of each component, and reacts when an owner
 * changes. As each wrapper enters the domain set, one shared listener is registered with that
 * wrapper's repository workspace manager for the component-owner property. When an owner-change
 * event arrives, the affected component is wrapped again and passed to markDirty. Owners are
 * fetched in batches: getContributors asks the manager for all owners in one call and pairs the
 * results with the wrappers by position.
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

public final class ComponentOwnerFunction extends ContributorFunction<ComponentWrapper> {
	/**
	 * One listener object is shared across all repositories, so the same instance is registered in
	 * elementAdded and removed in elementRemoved; events that are not property changes of the
	 * component-owner property are ignored.
	 */
	private IListener listener = new IListener() {
		public void handleEvents(List events) {
			for (Object event : events) {
				if (event instanceof PropertyChangeEvent) {
					PropertyChangeEvent propertyChange = (PropertyChangeEvent)event;
					if (propertyChange.getProperty().equals("component_owner")) { //$NON-NLS-1$
						IComponent component = (IComponent) propertyChange.getObject();
						// The event carries no wrapper, so a new one is built from the event's
						// data, taken as the repository, and its object, taken as the component.
						ComponentWrapper changed = new ComponentWrapper((ITeamRepository) propertyChange.getData(), component);
						markDirty(changed);
					}
				}
			}
			
		}
	};

	public ComponentOwnerFunction(ISetWithListeners domain,	IOperationRunner runner) {
		super(domain, runner);
	}

	protected void elementAdded(ComponentWrapper wrapper) {
		IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(wrapper.getRepository());
		// Registration happens before the superclass is told of the element; the matching removal
		// is in elementRemoved.
		mgr.addGenericListener("component_owner", listener); //$NON-NLS-1$
		super.elementAdded(wrapper);
	}
	
	protected void elementRemoved(ComponentWrapper wrapper) {
		IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(wrapper.getRepository());
		mgr.removeGenericListener("component_owner", listener); //$NON-NLS-1$
		super.elementRemoved(wrapper);
	}
	
	protected boolean shouldBatch() {
		return true;
	}
	
	protected ItemLocator getContributor(ComponentWrapper wrapper) throws TeamRepositoryException {
		// Single-element lookup always throws; owners for this function are obtained only through
		// the batched getContributors.
		throw new IllegalArgumentException();
	}
	
	protected Map<ComponentWrapper, ItemLocator<IAuditable>> getContributors(Collection<ComponentWrapper> element, IProgressMonitor monitor)
			throws TeamRepositoryException {
	    // An empty batch returns an empty map at once, which also keeps the first-element read
	    // below from failing on an empty collection.
	    if (element.size() == 0) {
            return new HashMap<ComponentWrapper, ItemLocator<IAuditable>>();
        }
	    
		// The repository is read from the first wrapper only, so every wrapper in one batch is
		// expected to belong to that repository.
		ITeamRepository repository = element.iterator().next().getRepository();
		IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(repository);

	    List<IComponentHandle> components = new ArrayList<IComponentHandle>(element.size());
		// Wrappers are copied in the same iteration order as their handles, so index i in both
		// lists refers to the same component.
		List<ComponentWrapper> componentWrappers = new ArrayList<ComponentWrapper>();
		for (ComponentWrapper componentWrapper : element) {
		    components.add(componentWrapper.getComponent());
		    componentWrappers.add(componentWrapper);
		}
		
		List<IAuditableHandle> findOwnersForComponents = mgr.findOwnersForComponents(components, monitor);
		Map<ComponentWrapper, ItemLocator<IAuditable>> locators = new HashMap<ComponentWrapper, ItemLocator<IAuditable>>();
		int i = 0;
		// Owners are matched to wrappers by position: with wrappers [w0, w1] and owners [o0, o1],
		// w0 maps to o0 and w1 to o1. This relies on the manager returning owners in request
		// order, and wrappers past the end of the result get no entry.
		for (IAuditableHandle owner : findOwnersForComponents) {
		    locators.put(componentWrappers.get(i++), new ItemLocator<IAuditable>(repository, owner));
		}
		return locators;
	}
}
