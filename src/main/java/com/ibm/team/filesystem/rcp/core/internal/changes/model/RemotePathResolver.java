/*
 * Resolves the paths of versionable items through a remote workspace or baseline connection. Items
 * are first grouped by component, then each group is resolved in one call against that component's
 * configuration. The results are keyed again by component-siloed ids.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A path resolver implementation for a remote connection (i.e. workspace connection or baseline connection)
 */
public class RemotePathResolver implements IPathResolver {
	private IConnection connection;
	
    public RemotePathResolver(IConnection connection) {
        this.connection = connection;
    }
    
    public Map<SiloedItemId<IVersionable>, VersionablePath> resolve(Collection<SiloedItemId<IVersionable>> unresolved, IProgressMonitor monitor) throws TeamRepositoryException {
    		// Grouping by component means each configuration is looked up once. For example, three
    		// ids, two in component A and one in B, give two resolvePaths calls. Empty input gives
    		// an empty map and no calls.
    		Map<IComponentHandle, List<ItemId<IVersionable>>> cpVerMap = new HashMap<IComponentHandle, List<ItemId<IVersionable>>>();
    		for(SiloedItemId<IVersionable> siloedItemId : unresolved) {
    			IComponentHandle cpHandle = siloedItemId.getComponentHandle();
    			// The component silo is dropped here because the paths are resolved within a
    			// single component's configuration.
    			ItemId<IVersionable> verId = ItemId.create(siloedItemId.toHandle());
    			List<ItemId<IVersionable>> verIds = cpVerMap.get(cpHandle);
    			if (verIds == null) {
    				verIds = new LinkedList<ItemId<IVersionable>>();
    				cpVerMap.put(cpHandle, verIds);
    			}
    			verIds.add(verId);
    		}

    		Map<SiloedItemId<IVersionable>, VersionablePath> toReturn = new HashMap<SiloedItemId<IVersionable>, VersionablePath>();
    		for(Map.Entry<IComponentHandle, List<ItemId<IVersionable>>> entry : cpVerMap.entrySet()) {
    			IComponentHandle cpHandle = entry.getKey();
    			List<ItemId<IVersionable>> verIds = entry.getValue();
    			IConfiguration config = null;
    			// A workspace connection has a configuration for each component. A baseline
    			// connection has one configuration whatever the component. Any other connection
    			// type leaves config null, and the null is passed on to resolvePaths.
    			if (connection instanceof IWorkspaceConnection) {
    				config = ((IWorkspaceConnection) connection).configuration(cpHandle);
    			} else if (connection instanceof IBaselineConnection) {
    				config = ((IBaselineConnection) connection).configuration();
    			}
    			Map<ItemId<IVersionable>, VersionablePath> verIdPaths = ConnectionUtil.resolvePaths(config, verIds, null);
    			ItemId<IComponent> cpId = ItemId.create(cpHandle);
    			for(Map.Entry<ItemId<IVersionable>, VersionablePath> pEntry : verIdPaths.entrySet()) {
    				// The key is siloed again with its group's component, so it matches the form
    				// of the input ids. Ids that resolvePaths leaves out of its result are absent
    				// from the returned map.
    				SiloedItemId<IVersionable> siloedVer = SiloedItemId.create(pEntry.getKey(), cpId);
    				toReturn.put(siloedVer, pEntry.getValue());
    			}
    		}
    		    		
        return toReturn;
    }
}
