/*
 * Resolves paths of versionables in one workspace. Requested items are grouped by component, the
 * SCM service is asked once per component to locate their ancestors in that workspace's
 * configuration, and each ancestor report becomes a VersionablePath keyed by item and component.
 * Equality and hash code depend only on the workspace, so resolvers holding different service
 * objects still compare equal.
 */
package com.ibm.team.filesystem.service.internal.rest;

import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This implementation of a path resolver is associated with a
 * single workspace.  It will locate the ancestors of a versionable to
 * resolve the paths.
 */
public class ScmWorkspacePathResolver implements IPathResolver {
	private ItemId<IWorkspace> workspace;
	private IScmService scmService;
	
	public ScmWorkspacePathResolver(ItemId<IWorkspace> workspace, IScmService scmService) {
		this.workspace = workspace;
		this.scmService = scmService;
	}
	
	public Map<SiloedItemId<IVersionable>, VersionablePath> resolve(Collection<SiloedItemId<IVersionable>> unresolved, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkspaceHandle wsHandle = (IWorkspaceHandle) workspace.toHandle();
		
		// Grouping by component lets one query cover all items of that component; for example,
		// five items spread over two components lead to two service calls.
		Map<ItemId<IComponent>, List<ItemId<IVersionable>>> toFetch = new HashMap<ItemId<IComponent>, List<ItemId<IVersionable>>>();
		for (SiloedItemId<IVersionable> next : unresolved) {
			CollectionUtil.addToMapOfLists(toFetch, next.getComponent(), next.getItemId());
		}
		
		Map<SiloedItemId<IVersionable>, VersionablePath> result = new HashMap<SiloedItemId<IVersionable>, VersionablePath>();
		for (Map.Entry<ItemId<IComponent>, List<ItemId<IVersionable>>> next : toFetch.entrySet()) {

			List<IVersionableHandle> handles = ItemLists.idsToHandles(next.getValue());
			IVersionableHandle[] handleArray = handles.toArray(new IVersionableHandle[handles.size()]);

			IComponentHandle component = (IComponentHandle) next.getKey().toHandle();
			
			// The reports are read by index below, so report i is taken to describe
			// handleArray[i]; the monitor given to resolve is not passed on here.
			IAncestorReport[] ancestorReports = scmService.configurationLocateAncestors(ServiceConfigurationProvider.FACTORY.create(wsHandle, component), handleArray, null, null);
			for (int i = 0; i < ancestorReports.length; i++) {
				IAncestorReport nextReport = ancestorReports[i];
				IVersionableHandle nextHandle = handleArray[i];
				// The key is rebuilt from the handle and the component of the current group,
				// pairing each path with the item and component it was asked for.
				SiloedItemId<IVersionable> item = SiloedItemId.create(nextHandle, component);
				result.put(item, VersionablePath.create(nextReport, next.getKey()));
			}
		}	
		return result;
	}

	/**
	 * Only the workspace is hashed, which matches the fields compared in equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((workspace == null) ? 0 : workspace.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ScmWorkspacePathResolver other = (ScmWorkspacePathResolver) obj;
		// A null workspace equals only another resolver whose workspace is also null.
		if (workspace == null) {
			if (other.workspace != null)
				return false;
		} else if (!workspace.equals(other.workspace))
			return false;
		return true;
	}
	
	
}
