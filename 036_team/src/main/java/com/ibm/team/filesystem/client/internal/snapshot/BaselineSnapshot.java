/*
 * Presents a single baseline as a snapshot by wrapping one IBaselineConnection and delegating
 * every query to it. The constructor is private, so instances come from the static create method,
 * which asks the repository's workspace manager for the connection. The snapshot covers exactly
 * one component, the baseline's own. getContexts and getNamespaces each return a one-element
 * collection. getNamespaceFor gives the baseline namespace for that component and an empty
 * namespace for any other.
 */
package com.ibm.team.filesystem.client.internal.snapshot;

import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.EmptyNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.internal.filesystem.ui.configuration.BaselineContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class BaselineSnapshot extends ContextSnapshot {

	/**
	 * Set once by the constructor; every method reads the repository, name, context handle,
	 * component and baseline through this connection.
	 */
	private IBaselineConnection connection;

	private BaselineSnapshot(IBaselineConnection connection) {
		this.connection = connection;
	}

	public ITeamRepository getRepository() {
		return connection.teamRepository();
	}

	public String getName() {
		return connection.getName();
	}

	@Override
	public IContextHandle getContextHandle() {
		return connection.getContextHandle();
	}
	
	@Override
	public ItemNamespace getNamespaceFor(ItemId<IComponent> component, IProgressMonitor monitor) throws TeamRepositoryException {
		// Only the baseline's own component has content. Any other component id, compared by
		// equals, falls through to an empty namespace built for that id.
		if (component.equals(ItemUtil.getComponent(connection.getComponent()))) {
			return BaselineNamespace.create(connection.teamRepository(), connection.getBaseline());
		}
		return EmptyNamespace.create(connection.teamRepository(), component);
	}

	@Override
	public Map<ItemId<IComponent>, IItemContext> getContexts(IProgressMonitor monitor) throws TeamRepositoryException {
		// The map always holds exactly one entry, keyed by the connection's component, and
		// Collections.singletonMap makes it immutable.
		return Collections.singletonMap(ConnectionUtil.getComponent(connection), (IItemContext) new BaselineContext(connection));
	}
	
	@Override
	public Set<ItemNamespace> getNamespaces(IProgressMonitor monitor) throws TeamRepositoryException {
		// Unlike getNamespaceFor, this builds the namespace from the connection itself rather than
		// from the repository and baseline.
		return Collections.singleton((ItemNamespace)BaselineNamespace.create(connection));
	}

	public static ISnapshot create(ItemLocator<IBaseline> id, IProgressMonitor monitor) throws TeamRepositoryException {
		// All 100 ticks go to fetching the baseline connection, which is the only work done here.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(id.getRepository());
		// The locator's handle is cast to IBaselineHandle, matching the ItemLocator<IBaseline>
		// type of id.
		return new BaselineSnapshot(mgr.getBaselineConnection((IBaselineHandle)id.toHandle(), progress.newChild(100)));
	}
}
