/*
 * Declares the per-component view of repository content that the snapshot classes implement, plus
 * the path resolution inherited from IPathResolver. Each component maps to one namespace and one
 * item context. compareTo produces a SnapshotSyncReport against another snapshot. Change listeners
 * can be attached and detached.
 */
package com.ibm.team.filesystem.client.internal.snapshot;

import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.utils.IChangeListener;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISnapshot extends IPathResolver {
	
	Set<ItemNamespace> getNamespaces(IProgressMonitor monitor) throws TeamRepositoryException;
	/**
	 * BaselineSnapshot and NamespaceSetContext both return an empty namespace, not null, for a
	 * component they do not hold.
	 */
	ItemNamespace getNamespaceFor(ItemId<IComponent> component, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Keyed by component id; the implementations shown build one entry per namespace they hold.
	 */
	Map<ItemId<IComponent>, IItemContext> getContexts(IProgressMonitor monitor) throws TeamRepositoryException;
	IItemContext getContextFor(ItemId<IComponent> component, IProgressMonitor monitor) throws TeamRepositoryException;
	
	SnapshotSyncReport compareTo(ISnapshot other, IProgressMonitor monitor) throws TeamRepositoryException;
	
	
	String getName();
	ITeamRepository getRepository();
	
	/**
	 * In NamespaceSetContext this fetches and refreshes each namespace's item context in turn.
	 */
	void refresh(IProgressMonitor monitor) throws TeamRepositoryException;
	
	void addChangeListener(IChangeListener listener);
	void removeChangeListener(IChangeListener listener);

}
