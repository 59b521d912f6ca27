/*
 * Builds a snapshot from a fixed set of item namespaces on one repository. The create factories
 * fetch an item context up front only when the set holds exactly one namespace, and that context
 * then supplies the default name. Lookups by component walk the set, asking each namespace for its
 * component id or context. When nothing matches, they fall back to an empty namespace. refresh
 * visits the same contexts and refreshes each one.
 */
package com.ibm.team.filesystem.client.internal.snapshot;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.EmptyNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class NamespaceSetContext extends AbstractSnapshot {

	private Set<ItemNamespace> namespaces;
	private ITeamRepository repo;
	/**
	 * Non-null only when the set held exactly one namespace at creation; getName() falls back to
	 * its name.
	 */
	private IItemContext onlyContext;
	private String name;
	
	private NamespaceSetContext(ITeamRepository repo, Set<ItemNamespace> namespaces, String name, IItemContext onlyContext) {
		this.namespaces = namespaces;
		this.onlyContext = onlyContext;
		this.repo = repo;
		this.name = name;
		// A repository is required because it is used to build empty namespaces for components not
		// in the set.
		if (repo == null) throw new IllegalArgumentException();
	}
	
	
	/**
	 * Linear search that returns the first namespace whose fetched component id equals the
	 * argument, fetching ids one namespace at a time until a match is found.
	 */
	public ItemNamespace getNamespaceFor(ItemId<IComponent> component, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, namespaces.size());
		for (ItemNamespace next : namespaces) {
			ItemId<IComponent> nextComponent = next.fetchComponentId(progress.newChild(10));
			if (nextComponent.equals(component)) {
				return next;
			}
		}
		return EmptyNamespace.create(repo, component);
	}


	public ITeamRepository getRepository() {
		return repo;
	}
	
	public String getName() {
		// Name resolution order: the explicit name, then the single context's name, then a fixed
		// message.
		if (name != null) return name;
		if (onlyContext != null) return onlyContext.getName();
		return Messages.NamespaceSetContext_0; 
	}
	
	/**
	 * Without a name, getName() uses the single namespace's context name, or the fixed message
	 * when the set holds zero or several namespaces.
	 */
	public static NamespaceSetContext create(ITeamRepository repo, Set<ItemNamespace> namespace, IProgressMonitor monitor) throws TeamRepositoryException {
		IItemContext context = null;
		if (namespace.size() == 1) {
			context = namespace.iterator().next().getContext(monitor);
		}
		return new NamespaceSetContext(repo, namespace, null, context);
	}
	
	public static NamespaceSetContext create(ITeamRepository repo, Set<ItemNamespace> namespace, String name, IProgressMonitor monitor) throws TeamRepositoryException {
		IItemContext context = null;
		if (namespace.size() == 1) {
			context = namespace.iterator().next().getContext(monitor);
		}
		return new NamespaceSetContext(repo, namespace, name, context);
	}

	public Map<ItemId<IComponent>, IItemContext> getContexts(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, namespaces.size());
		Map<ItemId<IComponent>, IItemContext> result = NewCollection.hashMap();
		for (ItemNamespace next : namespaces) {
			IItemContext nextContext = next.getContext(progress.newChild(1));
			// Keyed by each context's component. If two namespaces report the same component, the
			// later one in iteration order replaces the earlier one in the HashMap.
			result.put(nextContext.getComponent(), nextContext);
		}
		return result;
	}
	
	public Set<ItemNamespace> getNamespaces(IProgressMonitor monitor) throws TeamRepositoryException {
		return namespaces;
	}


	@Override
	public void refresh(IProgressMonitor monitor) throws TeamRepositoryException {
		// Two ticks per namespace, one for fetching its context and one for refreshing it; an
		// empty set does nothing.
		SubMonitor progress = SubMonitor.convert(monitor, namespaces.size() * 2);
		for (ItemNamespace next : namespaces) {
			IItemContext nextContext = next.getContext(progress.newChild(1));
			nextContext.refresh(progress.newChild(1));
		}
	}
}
