/*
 * Looks up the visibility (read scope) of components shown in a search result, as one column's
 * value per component. The base function supplies the components to fetch; getReadScopes answers
 * each batch with a single server call. An owner or visibility change reported by the workspace
 * manager marks that component dirty, so its scope is fetched again. Each added element registers
 * the listener with its repository's workspace manager, and each removed element unregisters it.
 */
package com.ibm.team.internal.filesystem.ui.views.search.component;

import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.ReadScopeFunction;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class ComponentReadScopeFunction extends ReadScopeFunction<ComponentWrapper> {

	/**
	 * Reacts only to property change events whose property is the component owner or visibility;
	 * any other event is ignored. The event's data is cast to the repository and paired with the
	 * component. The dirty key is therefore a newly built wrapper, not the instance held in the
	 * domain.
	 */
	private IListener fListener = new IListener() {
		@Override
		public void handleEvents(List events) {
			for (Object event : events) {
				if (event instanceof PropertyChangeEvent) {
					PropertyChangeEvent propertyChange = (PropertyChangeEvent) event;
					if (!("component_owner".equals(propertyChange.getProperty()) || "component_visibility" //$NON-NLS-1$ //$NON-NLS-2$
									.equals(propertyChange.getProperty()))) {
						continue;
					}
					IComponent component = (IComponent) propertyChange.getObject();
					ComponentWrapper changed = new ComponentWrapper((ITeamRepository) propertyChange.getData(), component);
					markDirty(changed);
				}
			}
		}
	};

	public ComponentReadScopeFunction(ISetWithListeners<ComponentWrapper> domain, IOperationRunner runner) {
		super(domain, runner);
	}
	
	/**
	 * Subscribes to owner and visibility changes in the element's repository before the base class
	 * handles the new element.
	 */
	@Override
	protected void elementAdded(ComponentWrapper wrapper) {
		IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(wrapper.getRepository());
		mgr.addGenericListener("component_owner", fListener); //$NON-NLS-1$
        mgr.addGenericListener("component_visibility", fListener); //$NON-NLS-1$
        super.elementAdded(wrapper);
	}

	/**
	 * Unsubscribes the same two topics in the element's repository, then lets the base class drop
	 * the element.
	 */
	@Override
	protected void elementRemoved(ComponentWrapper wrapper) {
		IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(wrapper.getRepository());
		mgr.removeGenericListener("component_owner", fListener); //$NON-NLS-1$
		mgr.removeGenericListener("component_visibility", fListener); //$NON-NLS-1$
		super.elementRemoved(wrapper);
	}

	/**
	 * An empty batch returns at once, so the server is not called and no repository needs to be
	 * picked.
	 */
	@Override
	protected Map<ComponentWrapper, IReadScope> getReadScopes(Collection<ComponentWrapper> toFetch, IProgressMonitor monitor) throws TeamRepositoryException {
		if (toFetch.isEmpty()) {
			return Collections.emptyMap();
		}
		// The repository of the first wrapper is used for the whole batch.
		ITeamRepository repository = toFetch.iterator().next().getRepository();
		IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(repository);
		List<IComponentHandle> components = new ArrayList<IComponentHandle>(toFetch.size());
		for (ComponentWrapper componentWrapper : toFetch) {
			components.add(componentWrapper.getComponent());
		}
		List<IReadScope> scopes = mgr.findReadScopeForComponents(components, monitor);
		Map<ComponentWrapper, IReadScope> results = NewCollection.hashMap();
		Iterator<ComponentWrapper> componentIterator = toFetch.iterator();
		Iterator<IReadScope> scopeIterator = scopes.iterator();
		// Components and returned scopes are paired by position in iteration order. If one list is
		// shorter, the extra entries on the other side get no map entry. For example, three
		// components and two scopes give two entries.
		while (componentIterator.hasNext() && scopeIterator.hasNext()) {
			results.put(componentIterator.next(), scopeIterator.next());
		}
		return results;
	}

}
