package com.ibm.team.filesystem.client.util;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Helpers for reading the file system of a connection's configurations.
 */
public class ConnectionUtil {

	/**
	 * Finds where the given versionables stand in a configuration. One request asks the
	 * configuration for the ancestors of all of them; each gets the absolute path from the root
	 * of the configuration's component, or an unresolved path when it is not in the
	 * configuration. An empty collection asks nothing and gives an empty map.
	 * 
	 * @param config the configuration to look in
	 * @param verIds the versionables to find
	 * @param monitor the progress monitor, or <code>null</code>
	 * @return the path of each versionable, keyed by its id
	 */
	public static Map<ItemId<IVersionable>, VersionablePath> resolvePaths(IConfiguration config,
			Collection<ItemId<IVersionable>> verIds, IProgressMonitor monitor) throws TeamRepositoryException {
		Map<ItemId<IVersionable>, VersionablePath> result = new HashMap<ItemId<IVersionable>, VersionablePath>();
		if (verIds.isEmpty()) {
			return result;
		}
		List<ItemId<IVersionable>> ids = new ArrayList<ItemId<IVersionable>>(verIds);
		List<IVersionableHandle> handles = new ArrayList<IVersionableHandle>(ids.size());
		for (ItemId<IVersionable> verId : ids) {
			handles.add((IVersionableHandle) verId.toHandle());
		}
		// The configuration answers with one report per handle, in the order asked.
		List<?> reports = config.locateAncestors(handles, monitor);
		ItemId<IComponent> component = ItemId.create(config.component());
		for (int i = 0; i < ids.size(); i++) {
			ItemId<IVersionable> verId = ids.get(i);
			IAncestorReport report = (IAncestorReport) reports.get(i);
			if (report.getNameItemPairs().isEmpty()) {
				result.put(verId, VersionablePath.getUnresolvedPath(SiloedItemId.create(verId, component)));
			} else {
				result.put(verId, VersionablePath.create(report, component));
			}
		}
		return result;
	}
}
